package com.welnelor.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Constants;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetAllAddresses;

import java.util.ArrayList;

/**
 * The customer's profile: name and email (tap for all details) and the delivery addresses. A tap
 * on an address edits it and Add creates one, both in AddNewAddressDialog. Opened with
 * fromDelivery set, the screen was reached to add an address before ordering (or, with
 * fromServiceRequest, before a service request): the add form opens at once, and a save goes on
 * to that screen.
 */
public class CustomerProfileFrag extends Fragment implements View.OnClickListener, IAddressApiRequest,
        AddNewAddressDialog.IAddNewAddressDialog, AddNewAddressDialog.OnDialogBtnClicked {

    /**
     * Read by AddNewAddressDialog after a save, to choose between the order and the service
     * request screen.
     */
    public static boolean isFromServiceRequest;
    private static CustomerProfileFrag instance;
    private boolean isFromDelivery = false;
    private boolean isAddFormShown = false;
    private Customer customer;
    private AddressDao addressDao;
    private ArrayList<Address> addressArrayList = new ArrayList<>();
    private AddressAdapter addressAdapter;
    private RecyclerView rvAddress;
    private TextView tvName, tvEmail, tvNoAddress;
    private LinearLayout llProfileInfo;
    private Button btnAddAddress;
    private ProgressDialog dialog;
    private InternetConnection iConnect;

    public CustomerProfileFrag() {
    }

    public CustomerProfileFrag(boolean fromDelivery, boolean fromServiceRequest) {
        this.isFromDelivery = fromDelivery;
        isFromServiceRequest = fromServiceRequest;
    }

    /**
     * The profile screen whose view exists, or null.
     */
    public static CustomerProfileFrag getInstance() {
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
        // A value no drawer guard uses, so every drawer row works from this screen.
        Constants.CURRENT_FRAGMENT = 10;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_profile_frag, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.account_profile));
        instance = this;
        init(view);
        // Stored addresses show at once; the server's list replaces them when it arrives.
        refreshAddresses();
        if (iConnect.isConnectingToInternet()) {
            new GetAllAddresses(getActivity(), this, dialog, true).GetAllAddressesApi();
        } else {
            Utils.showAlertDialogForInternet(getActivity());
        }
        return view;
    }

    private void init(View view) {
        tvName = (TextView) view.findViewById(R.id.tv_profile_name);
        tvEmail = (TextView) view.findViewById(R.id.tv_profile_email);
        llProfileInfo = (LinearLayout) view.findViewById(R.id.ll_profile_info);
        tvNoAddress = (TextView) view.findViewById(R.id.tv_profile_no_address);
        btnAddAddress = (Button) view.findViewById(R.id.btn_profile_add_address);
        rvAddress = (RecyclerView) view.findViewById(R.id.rv_profile_address);
        rvAddress.setLayoutManager(new LinearLayoutManager(getActivity()));
        addressDao = new AddressDao(getActivity());
        customer = new CustomerDao(getActivity()).getCustomer();
        dialog = new ProgressDialog(getActivity());
        iConnect = new InternetConnection(getActivity());
        // One adapter for the screen: the list is refilled in place, as the adapter registers a
        // receiver each time one is built.
        addressAdapter = new AddressAdapter(getActivity(), addressArrayList, true, null);
        rvAddress.setAdapter(addressAdapter);
        if (customer != null) {
            tvName.setText(customer.getName());
            tvEmail.setText(customer.getEmail());
        }
        llProfileInfo.setOnClickListener(this);
        btnAddAddress.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Takes the adapter off the list, which unregisters its receiver.
        rvAddress.setAdapter(null);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == llProfileInfo.getId()) {
            HomeActivity homeActivity = HomeActivity.getInstance();
            homeActivity.customerInfo = new CustomerInfo(homeActivity, new CustomerDao(getActivity()).getCustomer());
        } else if (v.getId() == btnAddAddress.getId()) {
            openAddressDialog(0, null);
        }
    }

    private void refreshAddresses() {
        addressArrayList.clear();
        addressArrayList.addAll(addressDao.getAddress());
        addressAdapter.notifyDataSetChanged();
        tvNoAddress.setVisibility(addressArrayList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the address form: addressId 0 adds a new address. The "OpenEditDialog" argument is
     * handed on as the dialog's openFromOrder, and the company's tank kind from the settings.
     */
    private void openAddressDialog(int addressId, Address address) {
        String title = addressId > 0 ? getString(R.string.account_edit_address) : getString(R.string.account_add_address);
        String openFromOrder = getArguments() != null ? getArguments().getString("OpenEditDialog", "") : "";
        String fuelTankCylinder = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("fuelCylindeTank_", "");
        new AddNewAddressDialog(getActivity(), this, title, addressId, openFromOrder, fuelTankCylinder, address, this, isFromDelivery);
    }

    @Override
    public void onAddressReceived(String response) {
        if (getActivity() == null) {
            return;
        }
        if (response.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
            Utils.showLogoutSameLoginDialog(getActivity());
            return;
        }
        refreshAddresses();
        if (isFromDelivery && !isAddFormShown) {
            isAddFormShown = true;
            openAddressDialog(0, null);
        }
    }

    /**
     * Called by AddressAdapter when a row is tapped; with edit set, that address opens in the
     * form.
     */
    public void getAddressId(int addressId, int position, boolean edit) {
        if (edit) {
            openAddressDialog(addressId, addressDao.getAddressFromId(addressId));
        }
    }

    /**
     * Called when AddNewAddressDialog is cancelled. A customer who came to add an address before
     * ordering and still has none goes back where they came from.
     */
    public void getCancelCallBack() {
        if (isFromDelivery && addressArrayList.size() == 0 && getActivity() != null) {
            Utils.onBackPressed(getActivity());
        }
    }

    /**
     * Called after a fuel-tank address was saved; the dialog has already stored it.
     */
    public void addNewAddress(Address address, boolean isUpdate) {
        refreshAddresses();
    }

    /**
     * Called after a cylinder address was saved; the dialog has already stored it.
     */
    public void addNewAddressForCylinder(Address address, boolean isUpdate) {
        refreshAddresses();
    }

    @Override
    public void onNewAddress(int addressId) {
        refreshAddresses();
    }

    @Override
    public void onAddressSaved() {
        Utils.navigateFrag(getActivity(), new DeliveryFrag());
    }

    @Override
    public void onAddressSavedFromService() {
        // ServiceRequestFrag offers its address choice only while the screen value is 4.
        Constants.CURRENT_FRAGMENT = 4;
        Utils.navigateFrag(getActivity(), new ServiceRequestFrag());
    }
}
