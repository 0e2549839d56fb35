/*
 * Lets the user pick a delivery or service address, or go on to add a new one, and reports the
 * choice back through the iAddressDialog callback. The constructor shows the dialog at once, and
 * onCreate builds the views and starts the GetAllAddresses request. The request answers through
 * onAddressReceived, which either ends the session or reloads the addresses from AddressDao and
 * hands them to setData. setData chooses which list and buttons appear from the "from" mode and
 * the number of addresses, and the click handler dismisses the dialog before each callback it
 * makes.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.dbadapter.MultipleAddressAdapter;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetAllAddresses;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AddressDialog extends Dialog implements View.OnClickListener, IAddressApiRequest {
    private Button btnOk, btnAdd, btnNew;
    private SharedPreferences sPref;
    private AddressDao addressDao;
    private ProgressDialog dialog;
    private MultipleAddressAdapter addressAdapter;
    private TextView tvNoAddress;
    private Context context;
    private Customer customer;
    private CustomerDao customerDao;
    private ArrayList<Address> addressArrayList = new ArrayList<>();
    private ArrayList<Address> addressArrayListNew = new ArrayList<>();
    private RecyclerView rvAddress;
    /**
     * Stays 0 until sendOrderAddressId or the single-address case sets it, and the OK button
     * accepts only a value above 0.
     */
    private int addressId;
    private ImageView iv_cancelAddressDialog;
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private SharedPreferences.Editor sEdit;
    iAddressDialog addressDialog;
    private String dateValue, text;
    private String from;

    /**
     * Calling show() here runs onCreate, so constructing the dialog is enough to open it and start
     * loading addresses.
     */
    public AddressDialog(Context context, iAddressDialog addressDialog, String from) {
        super(context);
        this.context = context;
        this.addressDialog = addressDialog;
        this.from = from;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.multiple_address_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancel turned off, the back key and outside taps cannot close the dialog, so each
        // exit goes through onClick or setData and reaches the callback.
        setCancelable(false);
        sPref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.getInstance());
        sEdit = sPref.edit();
        initView();
    }

    private void initView() {
        tvNoAddress = findViewById(R.id.tv_no_Address);
        iv_cancelAddressDialog = findViewById(R.id.iv_cancelAddress);
        rvAddress = findViewById(R.id.rv_delivery_Address);
        rvAddress.setLayoutManager(new LinearLayoutManager(getContext()));
        btnOk = findViewById(R.id.btn_select_address);
        btnAdd = findViewById(R.id.btn_add_address);
        btnNew = findViewById(R.id.btn_new_address);
        addressDao = new AddressDao(getContext());
        customerDao = new CustomerDao(context);
        customer = customerDao.getCustomer();
        dialog = new ProgressDialog(context);
        // The dialog passes itself as the IAddressApiRequest, so the loaded list reaches setData
        // only by way of onAddressReceived.
        new GetAllAddresses(getContext(), this, dialog, true).GetAllAddressesApi();
        btnAdd.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnNew.setOnClickListener(this);
        iv_cancelAddressDialog.setOnClickListener(this);
        Calendar calendar = Calendar.getInstance();
    }

    private void setData() {
        // In service mode only addresses flagged isServiceAddress are listed and New is hidden;
        // there is no automatic pick here. For example, three stored addresses with one service
        // address show a one-row list with OK.
        if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase("service")) {
            btnNew.setVisibility(View.GONE);
            for (int i = 0; i < addressArrayList.size(); i++) {
                Address address = addressArrayList.get(i);
                if (address.isServiceAddress()) {
                    addressArrayListNew.add(address);
                }
            }
            if (addressArrayListNew.size() > 0) {
                rvAddress.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
                btnOk.setVisibility(View.VISIBLE);
            } else {
                tvNoAddress.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.VISIBLE);
                btnOk.setVisibility(View.GONE);
            }
            addressAdapter = new MultipleAddressAdapter(getContext(), addressArrayListNew, this);
            rvAddress.setAdapter(addressAdapter);
        } else {
            btnNew.setVisibility(View.VISIBLE);
            // Outside service mode, two or more addresses show the list with OK, exactly one is
            // picked without asking, and none shows the empty text with Add.
            if (addressArrayList.size() > 1) {
                rvAddress.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
                btnOk.setVisibility(View.VISIBLE);
            } else if (addressArrayList.size() == 1) {
                // A single address is selected right away, and the dialog closes as on OK.
                addressId = addressArrayList.get(0).getId();
                dismiss();
                addressDialog.onAddressSelect(addressId);
            } else {
                tvNoAddress.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.VISIBLE);
                btnOk.setVisibility(View.GONE);
            }
            // The adapter is attached even after the single-address case has already dismissed the
            // dialog.
            addressAdapter = new MultipleAddressAdapter(getContext(), addressArrayList, this);
            rvAddress.setAdapter(addressAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        // Add and New behave alike: they dismiss, send finishServiceFragment("finish"), then call
        // addNewAddress, in that order.
        if (view.getId() == btnAdd.getId()) {
            dismiss();
            addressDialog.finishServiceFragment( "finish");
            addressDialog.addNewAddress();
        } else if (view.getId() == btnOk.getId()) {
            // Without a positive id the dialog stays open and shows the address_validation
            // message.
            if(addressId>0){
                dismiss();
                addressDialog.onAddressSelect(addressId);
            } else {
                Toast.makeText(context,context.getResources().getString(R.string.address_validation), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == btnNew.getId()) {
            dismiss();
            addressDialog.finishServiceFragment("finish");
            addressDialog.addNewAddress();
        } else if (view.getId() == iv_cancelAddressDialog.getId()) {
            // In both modes, closing with the cancel icon sends finishServiceFragment("finish")
            // and no address.
            dismiss();
            if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase("service")) {
                addressDialog.finishServiceFragment( "finish");
            } else {
                addressDialog.finishServiceFragment( "finish");
            }
        }
    }

    @Override
    public void onAddressReceived(String responseMessage) {
        // A response equal to the unprocess_entity string closes this dialog and opens the logout
        // dialog in place of the list.
        if (responseMessage.equalsIgnoreCase(context.getString(R.string.unprocess_entity))) {
            dismiss();
            Utils.showLogoutSameLoginDialog(context);
        } else {
            // If no customer is stored, neither the list nor the buttons are updated.
            if (customer != null) {
                addressArrayList = addressDao.getAddress();
                setData();
            }
        }
    }

    /**
     * Records the id picked in the list so that a later press of OK can pass it to
     * onAddressSelect.
     */
    public void sendOrderAddressId(int orderAddressid){
        this.addressId = orderAddressid;

    }

    /**
     * The host implements this to receive a chosen id, a request to add an address, or a finish
     * status.
     */
    public interface iAddressDialog {
        void onAddressSelect(int id);
        void addNewAddress();
        void finishServiceFragment(String status);
    }
}
