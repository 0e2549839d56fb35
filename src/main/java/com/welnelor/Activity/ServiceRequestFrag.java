/*
 * Collects a service request (address, issue, phone and email) and posts it to the server. When
 * the view is created, the address comes from AddressDao: a single stored address is selected
 * directly; otherwise AddressDialog opens and calls back into onAddressSelect, addNewAddress or
 * finishServiceFragment. Submitting requires a selected address and valid fields, builds a
 * ServiceRequest, and sends it through ServerRequest with this fragment as the callback.
 * onReceived shows the server's message in a dialog whose OK button replaces this screen with
 * HomeFrag.
 */
package com.welnelor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welnelor.Constants;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DivisionDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.ServiceRequest;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.orderpropane.R;
import com.welnelor.server.CreateRequest;
import com.welnelor.server.ServerRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ServiceRequestFrag extends Fragment implements AddressDialog.iAddressDialog, View.OnClickListener, IServerRequest {

    private InternetConnection icCheck;
    private Customer customer;
    private IServerRequest iServerRequest;
    private CustomerDao customerDao;
    private AddressDao addressDao;
    private Button btn_contact_submit;
    private EditText etIssue, etPhone, etEmail, etAddress;
    private DivisionDao divisionDao;
    private Address address;

    public ServiceRequestFrag() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers this fragment with the home activity on each resume and marks the current
        // screen as 4.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_request, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.service_request));
        iServerRequest = this;
        init(view);
        ArrayList<Address> addressList = addressDao.getAddress();
        // Exactly one stored address is applied at once; with zero or several addresses the user
        // picks one, or adds one, through AddressDialog.
        if (addressList.size() == 1) {
            onAddressSelect(addressList.get(0).getId());
        } else {
            // onCreateView runs before this fragment's onResume, so this reads the value set by
            // whichever screen last resumed; the dialog opens only when that value is 4.
            if (Constants.CURRENT_FRAGMENT == 4) {
                if (icCheck.isConnectingToInternet()) {
                    new AddressDialog(getActivity(), this, "service");
                } else {
                    Utils.showAlertDialogForInternet(getActivity());
                }
            }
        }
        return view;
    }

    private void init(View view) {
        customerDao = new CustomerDao(getActivity());
        addressDao = new AddressDao(getActivity());
        customer = customerDao.getCustomer();
        etAddress = (EditText) view.findViewById(R.id.etAddress);
        btn_contact_submit = (Button) view.findViewById(R.id.btn_contact_submit);
        etIssue = (EditText) view.findViewById(R.id.etIssue);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        btn_contact_submit.setOnClickListener(this);
        divisionDao = new DivisionDao(getActivity());
        icCheck = new InternetConnection(getActivity());
        Utils.setWatcher(etPhone);
        // Only the email is prefilled here; phone and address are filled when an address is
        // selected.
        if (customer != null) {
            etEmail.setText(customer.getEmail());
        }
    }

    @Override
    public void onAddressSelect(int id) {
        // The chosen address is kept in the field that onClick checks; if the id matches nothing,
        // address becomes null and submit shows the not-available alert.
        address = new AddressDao(getActivity()).getAddressFromId(id);
        if (address != null) {
            Customer currentCustomer = customerDao.getCustomer();
            address = addressDao.getAddressFromId(id);

            if (currentCustomer != null) {
                // Each non-empty part except zip is followed by ", ", so street "1 Main St", city
                // "Springfield", state "IL" and zip "62701" give "1 Main St, Springfield, IL,
                // 62701".
                String street = "", city = "", state = "", zip = "";

                if (!TextUtils.isEmpty(address.getStreet())) {
                    street = address.getStreet();
                    street = street + ", ";
                }
                if (!TextUtils.isEmpty(address.getCity())) {
                    city = address.getCity();
                    city = city + ", ";
                }
                if (!TextUtils.isEmpty(address.getState())) {
                    state = address.getState();
                    state = state + ", ";
                }
                if (!TextUtils.isEmpty(address.getZip())) {
                    zip = address.getZip();
                }

                etAddress.setText(street + city + state + zip);

                // Overwrites whatever phone the user typed with the stored customer number each
                // time an address is chosen.
                etPhone.setText(currentCustomer.getPhoneNumber());
            }
        }
    }

    @Override
    public void finishServiceFragment(String status) {
        // Only the status "finish" (any case) acts; commitNow swaps in HomeFrag synchronously.
        if (status.equalsIgnoreCase("finish")) {
            HomeFrag home = new HomeFrag();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, home).commitNow();
        }
    }

    @Override
    public void addNewAddress() {
        Utils.navigateFrag(getActivity(), new CustomerProfileFrag(true, true));
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == btn_contact_submit.getId()) {
            // Without a selected address the form is not validated or sent.
            if (address == null) {
                Utils.showAlert(getActivity(), getString(R.string.this_service_request_address_is_not_available));
            } else {
                if (checkValidations()) {
                    // All text is trimmed, and the address id is sent alongside the displayed
                    // address text.
                    ServiceRequest request = new ServiceRequest(address.getId(), etAddress.getText().toString().trim(), etIssue.getText().toString().trim(), etEmail.getText().toString().trim(), etPhone.getText().toString().trim());
                    callsubmitApi(request);
                }
            }
        }
    }

    private boolean checkValidations() {
        // Checks run in a fixed order and stop at the first failure, so only one toast shows.
        // Emptiness checks use the raw text and format checks use trimmed text: a phone of three
        // spaces passes the empty check but fails isValidMobile.
        boolean result = true;
        if (TextUtils.isEmpty(etAddress.getText().toString())) {
            result = false;
            Toast.makeText(getActivity(), getString(R.string.address_validation), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(etPhone.getText().toString())) {
            result = false;
            Toast.makeText(getActivity(), getString(R.string.phone_number_required), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(etEmail.getText().toString())) {
            result = false;
            Toast.makeText(getActivity(), getString(R.string.email_required), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(etIssue.getText().toString())) {
            result = false;
            Toast.makeText(getActivity(), getString(R.string.answer_required), Toast.LENGTH_SHORT).show();
        } else if (!isValidMobile(etPhone.getText().toString().trim())) {
            result = false;
            Toast.makeText(getActivity(), getString(R.string.valid_phone_number_required), Toast.LENGTH_SHORT).show();
        } else if (!isValidEmail(etEmail.getText().toString().trim())) {
            result = false;
            Toast.makeText(getActivity(), getString(R.string.valid_email_required), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    private boolean isValidMobile(String phone) {
        // Uses Android's PHONE pattern, which accepts digits with common separators such as
        // spaces, dashes and parentheses.
        return !TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches();
    }

    public boolean isValidEmail(String email_id) {
        return !TextUtils.isEmpty(email_id) && android.util.Patterns.EMAIL_ADDRESS.matcher(email_id).matches();
    }

    private void callsubmitApi(ServiceRequest request) {
        // POSTs the body built by CreateRequest; the reply comes back through iServerRequest to
        // onReceived.
        new ServerRequest(getActivity(), "https://app.fuelorders.example//api/v2/service_requests", ServerType.ServerRequestType.POST, CreateRequest.getRequestForServiceRequest(getActivity(), request), iServerRequest, true, true).execute();
    }

    @Override
    public void onReceived(String response) {
        try {
            // A null or empty reply is ignored with no feedback.
            if (response != null && !response.equalsIgnoreCase("")) {
                if (response.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
                    Utils.showLogoutSameLoginDialog(getActivity());
                } else {
                    // The first JSON value is inspected so that only an object reply is parsed;
                    // anything else is ignored, and parse errors are only logged.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jsonObj = new JSONObject(response);
                        // Feedback appears only when the object has a "message" key.
                        if (jsonObj.has("message")) {
                            showAlert(jsonObj.optString("message"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("ExceptionContact", "==>" + e.getMessage());
        }

    }

    private void showAlert(String msg) {
        // The dialog cannot be cancelled, so OK is the only way out, and it always replaces this
        // screen with HomeFrag.
        new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        HomeFrag home = new HomeFrag();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, home).commitNow();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
