/*
 * Shows a contact screen built from locally stored company, customer and division records, and
 * sends a contact request to the server. addQuestions runs first and loads two question lists from
 * default preferences. initView then fills the views, with the first division as the main address
 * and the rest behind the other-locations link. The radio group swaps which question list the
 * spinner shows, and the spinner listener keeps selectedItem current. On submit, checkValidations
 * gates callsubmitApi, which posts a ContactDetail with this fragment as callback. onReceived then
 * shows the server's message in a dialog that returns to HomeFrag.
 */
package com.welnelor.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welnelor.Constants;
import com.welnelor.Dao.CompanyDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DivisionDao;
import com.welnelor.Model.Company;
import com.welnelor.Model.ContactDetail;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Division;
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

public class ContactUsFrag extends Fragment implements View.OnClickListener, IServerRequest {

    private Button btn_contact_submit;
    private EditText etPhone, tvPhone;
    private EditText etEmail;
    private TextView tvAddress, tvName;
    private ContactDetail contactDetailObj;
    private IServerRequest iServerRequest;
    private CompanyDao comDao;
    private LinearLayout llEmail;
    private RadioButton existing_cust;
    private RadioButton new_cust;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    private ArrayList<String> existingCustomerQuesList;
    private ArrayList<String> newCustomerQuesList;
    /**
     * Written only by the spinner listener, so it stays null until the spinner reports a
     * selection.
     */
    private String selectedItem;
    /**
     * The radio listener sets this and existingCustomer together. Only existingCustomer goes into
     * the submitted ContactDetail.
     */
    private String customerType = "existing";
    private boolean existingCustomer = true;
    private RadioGroup radiogrp;
    private Spinner spinnerQuestions;
    private EditText etAnswer;
    Company company;
    private TextView tvOtherLocations;
    private CustomerDao customerDao;
    private Customer customer;
    private ArrayList<Division> divisionList = new ArrayList<>();
    /**
     * initView points this at the same list object as divisionList once the first division is
     * removed.
     */
    ArrayList<Division> updatedDivisionList = new ArrayList<>();
    private DivisionDao divisionDao;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final static int REQUEST_PHONE_CALL = 1;

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment with the HomeActivity singleton on every resume, so the activity
        // reaches whichever fragment is currently showing.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 5;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_us, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.contact_us));
        iServerRequest = this;

        // Default shared preferences are the source of the stored question lists.
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = sPerfs.edit();

        // Must run before initView, because initView builds the spinner adapter from
        // existingCustomerQuesList, which stays null until addQuestions creates it.
        addQuestions();
        comDao = new CompanyDao(getActivity());
        // Asks for the call permission when the view is created, if it is not already granted, so
        // that later taps on the phone field can dial.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_PHONE_CALL);
        }
        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void initView(View view) {
        customerDao = new CustomerDao(getActivity());
        // Either lookup may return null. Each use below is guarded, and the views keep their
        // layout defaults when a record is missing.
        company = comDao.getCompanyDetails();
        customer = customerDao.getCustomer();

        etPhone = (EditText) view.findViewById(R.id.etPhone);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        tvName = (TextView) view.findViewById(R.id.tv_company_name);
        tvOtherLocations = (TextView) view.findViewById(R.id.tv_other_locations);
        llEmail = (LinearLayout) view.findViewById(R.id.ll_email);
        radiogrp = (RadioGroup) view.findViewById(R.id.radiogrp);
        existing_cust = (RadioButton) view.findViewById(R.id.existing_cust);
        new_cust = (RadioButton) view.findViewById(R.id.new_cust);
        spinnerQuestions = (Spinner) view.findViewById(R.id.spinnerQuestions);
        etAnswer = (EditText) view.findViewById(R.id.etAnswer);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        btn_contact_submit = (Button) view.findViewById(R.id.btn_contact_submit);
        tvPhone = (EditText) view.findViewById(R.id.tv_phone);
        btn_contact_submit.setOnClickListener(this);
        tvOtherLocations.setOnClickListener(this);
        tvPhone.setOnClickListener(this);

        Utils.setWatcher(etPhone);
        Utils.setWatcher(tvPhone);

        divisionDao = new DivisionDao(getActivity());
        // Divisions are loaded only when a customer is stored. Otherwise divisionList stays the
        // empty list from its initializer, and the address and phone fields are left unfilled.
        if (customer != null) {
            divisionList = divisionDao.getDivisionDetails();
            if (divisionList != null && divisionList.size() > 0) {
                // The other-locations link is shown only when there is at least one division
                // beyond the first.
                if (divisionList.size() > 1)
                    tvOtherLocations.setVisibility(View.VISIBLE);

                // Each part is trimmed, and a null or empty value becomes "". A missing part
                // therefore leaves an empty gap between commas.
                String phoneNo = !TextUtils.isEmpty(divisionList.get(0).getPhoneNumber()) ? divisionList.get(0).getPhoneNumber().trim() : "";
                String city = !TextUtils.isEmpty(divisionList.get(0).getCity()) ? divisionList.get(0).getCity().trim() : "";
                String street = !TextUtils.isEmpty(divisionList.get(0).getStreetAddress()) ? divisionList.get(0).getStreetAddress().trim() : "";
                String state = !TextUtils.isEmpty(divisionList.get(0).getState()) ? divisionList.get(0).getState().trim() : "";

                // For example, street "12 Main St", city "Springfield" and state "IL" give "12
                // Main St, Springfield, IL". With no street the text starts with ", ".
                tvAddress.setText((street + ", " + city + ", " + state));
                tvPhone.setText(phoneNo);
            }

            // Pre-fills the contact fields with the stored customer's phone and email, which the
            // user can still edit before submitting.
            etPhone.setText(customer.getPhoneNumber());
            etEmail.setText(customer.getEmail());
        }

        if (company != null)
            tvName.setText(company.getName());

        llEmail.setOnClickListener(this);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, existingCustomerQuesList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerQuestions.setAdapter(spinnerArrayAdapter);
        spinnerQuestions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the displayed text of the chosen question, which is what ContactDetail
                // receives on submit.
                selectedItem = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedItem = parent.getItemAtPosition(0).toString();
            }
        });

        // The two radio ids map to the two customer types. Any other id changes nothing beyond the
        // reset done by clearView.
        radiogrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Clears the answer and selects the first question before the list changes, so an
                // answer typed for one question list does not carry over to the other.
                clearView();

                switch (checkedId) {
                    case R.id.existing_cust:
                        customerType = "existing";
                        existingCustomer = true;
                        changeSpinnerQuestions(existingCustomerQuesList);
                        break;

                    case R.id.new_cust:
                        customerType = "new";
                        existingCustomer = false;
                        changeSpinnerQuestions(newCustomerQuesList);
                        break;
                }
            }
        });

        // Sets a fresh adapter with the existing-customer list, which matches the radio group's
        // starting state of customerType "existing".
        changeSpinnerQuestions(existingCustomerQuesList);
        // the first division is shown above; the rest are the other locations
        if (divisionList != null && divisionList.size() > 0)
            divisionList.remove(0);
        // updatedDivisionList and divisionList now name one list, so later changes to either are
        // seen through both.
        updatedDivisionList = divisionList;
    }

    private void clearView() {
        // Empties the answer field and returns the spinner to its first question.
        etAnswer.getText().clear();
        spinnerQuestions.setSelection(0);
    }

    /**
     * Builds a new adapter on each call instead of changing the old one's data, so the spinner
     * shows exactly the given list.
     */
    private void changeSpinnerQuestions(ArrayList<String> questionList) {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, questionList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerQuestions.setAdapter(spinnerArrayAdapter);
    }

    @Override
    public void onClick(View v) {
        // Compares view ids to route one listener shared by the submit button, the email row, the
        // other-locations link and the division phone field.
        if (v.getId() == etPhone.getId()) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + etPhone.getText().toString()));
            startActivity(intent);
        } else if (v.getId() == llEmail.getId()) {
            // With no company stored there is no address to write to, so the tap does nothing.
            if (company != null) {
                // Opens a mail app addressed to the stored company email with a fixed subject
                // line, letting the user pick among email apps.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + company.getEmail()));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Customer Request");
                startActivity(Intent.createChooser(intent, "Chooser Title"));
            }
        } else if (v.getId() == btn_contact_submit.getId()) {
            if (checkValidations()) {
                // Fields are trimmed here; checkValidations tests the answer trimmed as well.
                callsubmitApi(new ContactDetail(selectedItem, etAnswer.getText().toString().trim(), etEmail.getText().toString().trim(), etPhone.getText().toString().trim(), existingCustomer));
            }
        } else if (v.getId() == tvOtherLocations.getId()) {
            // Passes only the divisions after the first, since the first is already shown on this
            // screen.
            new OtherLocationDialog(getActivity(), updatedDivisionList);
        } else if (v.getId() == tvPhone.getId()) {
            // Dials the division number shown in tvPhone, not the customer's own number in
            // etPhone.
            Utils.callCompany(getActivity(), tvPhone.getText().toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the call-permission request code is handled. On a grant it dials the division
        // number; a denial or empty result does nothing.
        switch (requestCode) {
            case REQUEST_PHONE_CALL: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.callCompany(getActivity(), tvPhone.getText().toString());
                }
                return;
            }
        }
    }

    /**
     * All three fields are checked for emptiness before any format check. The first failure shows
     * one toast and stops, so the user sees one message at a time. A whitespace-only answer counts
     * as empty.
     */
    private boolean checkValidations() {
        if (TextUtils.isEmpty(etEmail.getText().toString())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.email_required), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(etPhone.getText().toString())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.phone_number_required), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(etAnswer.getText().toString().trim())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.answer_required), Toast.LENGTH_SHORT).show();
            return false;
        } else if ((!isValidMobile(etPhone.getText().toString().trim()))) {
            Toast.makeText(getActivity(), getResources().getString(R.string.valid_phone_number_required), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!isValidEmail(etEmail.getText().toString().trim())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.valid_email_required), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //validating mobile number
    private boolean isValidMobile(String phone) {
        // Returns false on empty input before the pattern is tried, so an empty string never
        // counts as a valid number.
        return !TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches();
    }

    public boolean isValidEmail(String target) {
        return (!TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    private void callsubmitApi(ContactDetail contactDetail) {
        // The field keeps the last submitted detail after the call.
        contactDetailObj = contactDetail;

        // Sends a POST built by CreateRequest. Since iServerRequest is this fragment, the reply
        // comes back through onReceived.
        new ServerRequest(getActivity(), "https://app.fuelorders.example/api/v2/contact_details", ServerType.ServerRequestType.POST,
                CreateRequest.getRequestForContacts(getActivity(), contactDetailObj), iServerRequest, true, true).execute();
    }

    @Override
    public void onReceived(String response) {

        try {
            // A null or empty response is ignored with no message to the user.
            if (response != null && !response.equalsIgnoreCase("")) {
                // A response equal to the unprocess_entity string resource is treated as a session
                // problem and shows the logout dialog instead of being parsed.
                if (response.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
                    Utils.showLogoutSameLoginDialog(getActivity());
                } else {
                    // JSONTokener reads only the first value to find the top-level type. Arrays
                    // and plain values are ignored, and only a JSON object is parsed fully.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jObjectData = new JSONObject(response);

                        // An object without a "message" key shows nothing. Bad JSON throws
                        // JSONException, which is only logged.
                        if (jObjectData.has("message")) {
                            showAlert(jObjectData.optString("message"));
                        }
                    }
                }
            }
        } catch (JSONException je) {
            Log.e("ExceptionContact", "==>" + je.getMessage());
        }
    }

    private void showAlert(String message) {
        // The dialog cannot be dismissed by back or an outside tap, so OK is the only way out.
        // That makes every shown message end in the navigation below.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Clears the back stack before opening HomeFrag, so back does not return
                        // to this contact screen.
                        Utils.clearBackStackFragment(getActivity().getSupportFragmentManager());
                        Utils.navigateFrag(getActivity(), new HomeFrag());
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void addQuestions() {
        existingCustomerQuesList = new ArrayList<>();
        newCustomerQuesList = new ArrayList<>();

        sPerfs = PreferenceManager.getDefaultSharedPreferences(getContext());
        sEdit = sPerfs.edit();

        // Each list is stored as a count under the base key plus one string per index. A count of
        // 3 reads keys "existingCustQuestion_0", "_1" and "_2". A missing count gives 0 and an
        // empty list.
        int ExistingQuestionSize = sPerfs.getInt("existingCustQuestion", 0);
        int NewQuestionSize = sPerfs.getInt("newCustQuestion", 0);

        for (int i = 0; i < ExistingQuestionSize; i++) {
            // A missing indexed entry adds null to the list rather than being skipped, so the list
            // length always equals the stored count.
            existingCustomerQuesList.add(sPerfs.getString("existingCustQuestion" + "_" + i, null));
        }

        for (int i = 0; i < NewQuestionSize; i++) {
            newCustomerQuesList.add(sPerfs.getString("newCustQuestion" + "_" + i, null));
        }
    }

}
