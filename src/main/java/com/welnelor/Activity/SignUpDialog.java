/*
 * Runs a full-screen sign-up dialog with two forms. One takes an existing customer's email or
 * phone. The other takes a new customer's account details, billing address, delivery address and
 * fuel tanks, and the same form can update an address for an account passed in as JSON. Creating
 * the dialog starts two requests: company settings, and address plus vehicle data. Both replies
 * come back through onReceived, which tells them apart by text in the body. The settings reply
 * loads zip rules and tank rows through setData, and the data reply fills the state, county, city
 * and address type spinners. signUp validates the form, builds a JSON body and posts it, and
 * onReceived then reads the server's message to open verification or login. The parallel fuelTypes
 * and fuelTypesId lists, tankSizes and the isPrevious flags on preTempFuel are shared by most
 * methods.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Constants;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DeliveryZipDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.VehicleSizeDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Company;
import com.welnelor.Model.CountyStateData;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.NumberTanks;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Model.VehicleSize;
import com.welnelor.Utils.GenericTextWatcher;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.callback.ICountyAddressServerRequest;
import com.welnelor.callback.IServerRequest;
import com.welnelor.callback.OnCompanySettingsReceived;
import com.welnelor.dbadapter.CylinderAdapter;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetAddressVehicalData;
import com.welnelor.server.GetCompanyDetail;
import com.welnelor.server.ServerRequest;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the server, address, company-settings and cylinder-quantity callbacks, so this one
 * instance is handed to each request helper and to the cylinder adapter as the receiver of their
 * results.
 */
public class SignUpDialog extends Dialog implements IServerRequest, View.OnClickListener, ICountyAddressServerRequest, CylinderAdapter.GetQuantity, IAddressApiRequest, OnCompanySettingsReceived {

    public static String fuelCylinder = "";
    /**
     * Static, so the flag is shared by every instance; while it is true, a five-digit delivery zip
     * no longer refilters tank sizes and fuel types in the zip watcher set up by setData.
     */
    public static boolean isExitZip;
    private Context context;
    private EditText etNewName, etNewEmail, etNewPhone, etNewLocation, etExistingEmail, etNewpassword, etNewconfirmpassword, etNewZip,
            etNewStreet, etNewState, etNewCity, etSignUpStreet, etCompanyName;
    private AutoCompleteTextView etSignUpZip;
    private RadioButton rbExisting, rbNewCustomer;
    private RadioGroup rgCustomerType;
    private String verificationCustomer;
    /**
     * Holds "new", "existing" or "", and signUp picks its request from it. setData sets "" when an
     * account comes in through jobj, and that value selects the address update branch.
     */
    private String customerType = "new";
    private ArrayList<VehicleSize> vehicleSizes = new ArrayList<>();
    public String gallonLiter;
    private FuelTankDao fuelTankDao;
    private FuelTypeDao fuelTypeDao;
    private VehicleSizeDao vehicleSizeDao;
    private IServerRequest iServerRequest;
    private LinearLayout llExistingCustomer, llNewcustomer, llSignUpTank, llSignUpTankFuel;
    private IServerRequest IserverRequest;
    private android.app.ProgressDialog dialog;
    private Button mBtnSignup, mBtnCancel;
    private ProgressBar pbLoder;
    private Phonenumber.PhoneNumber phoneNumber;
    /**
     * Stays "" until the settings reply sets it; code compares it with "true" and "false", so ""
     * counts as neither and turns off zip checking and zip autocomplete.
     */
    private String zip_enabled = "", custApproved;
    private ArrayList<String> userTypeInfoList;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    private AppCompatSpinner spCity, spState, spCounty, spAddressType, spNoTank;
    private LinearLayoutCompat llMain;
    private InternetConnection iConnect;
    private Spinner spUserType, spSignUpCountry, spSignUpState, spSignUpCity;
    private String fuelTankCylinder = "";
    private ImageView ivCrossButton, ivLogo;
    /**
     * Number of tank rows to build; it starts at 1, so setData builds one row when no saved
     * address supplies a count.
     */
    private int noOfTank = 1;
    private NumberTanks numberTank;
    private ArrayList<NumberTanks> numberTanks = new ArrayList<>();
    private RecyclerView rvCylinderList;
    private Spinner spNoOfTanks;
    private FuelTypes fuelType;
    private Customer customer = null;
    private AddressDao addressDao;
    private DeliveryZipDao deliveryZipDao;
    /**
     * deliveryZipArrayList holds bare zips for autocomplete and checkZipCode, while
     * deliveryZipDivisionIdArrayList keeps each full settings entry so the zip watcher can read
     * the division after the comma.
     */
    private ArrayList<String> tankSizes = new ArrayList<>(), deliveryZipArrayList = new ArrayList<>(),
            deliveryZipDivisionIdArrayList = new ArrayList<>();
    private ArrayList<FuelTypes> FfuelTypes = new ArrayList<>();
    private ArrayList<PropaneCylinder> propaneCylinderArrayList = new ArrayList<>();
    /**
     * With addressId at 0, rows use the add_tank_fuel layout and request builders add no tank id
     * or _destroy field; values above 0 switch both to editing an existing address.
     */
    private int addressId = 0;
    private Address address;
    private ArrayList<FuelTank> fuelInfoDelivery = new ArrayList<>();
    private ArrayList<TankCylinder> tankCylinderDelivery = new ArrayList<>();
    /**
     * Parallel lists: the spinner position of a fuel name is also the index of its id in
     * fuelTypesId, and index 0 is always the "Select Fuel Type" prompt with id "0".
     */
    private ArrayList<String> fuelTypes = new ArrayList<>(), fuelTypesId = new ArrayList<>();
    private ArrayAdapter<String> fuelTypeAdapter, tankSizeAdapter, stateAdapter, countyAdapter, cityAdapter;
    private AppCompatCheckBox cbSameAsDelivery;
    private ArrayList<TankCylinder> finalTempTankCylinderDelivery = new ArrayList<>();
    /**
     * Tanks of a loaded address. Row building sets isPrevious to 1 for a tank shown in a row and 2
     * for one left out, and requestForNewCustomer sends every tank marked 2 for deletion.
     */
    private ArrayList<FuelTank> preTempFuel = new ArrayList<>();
    private CylinderAdapter cylinderAdapter;
    private RelativeLayout rlCounty, rlNoOfTanks;
    private ArrayAdapter<String> tankAdapter, adapter, fuelAdapter, userAdapter;
    /**
     * mainObject becomes the fuel_tanks_attributes map, keyed by row index as a string;
     * requestForNewCustomer replaces it on every call.
     */
    private JSONObject mainObject = new JSONObject(), cylinderObj = new JSONObject();
    /**
     * Maps a delivery zip to its division id, taken from company settings; the zip watcher uses it
     * to filter tank sizes and fuel types.
     */
    HashMap<String, Integer> zip_id_map = new HashMap<>();
    private Company company = new Company();
    private Boolean isFromSignUp = true, isExisting = true;
    private int customerId = 0;
    private ArrayList<CountyStateData> countyStateDataArrayList = new ArrayList<>();
    private ArrayList<String> stateList = new ArrayList<>(), countyList = new ArrayList<>(), cityList = new ArrayList<>(),
            addressTypeList = new ArrayList<>();
    private int divisionId = 0;
    /**
     * Rebuilds the county list for the chosen state, skipping duplicates and empty names, then
     * attaches countyListener so the city list follows. It is attached only when the user touches
     * the state spinner, so programmatic selections do not run it.
     */
    AdapterView.OnItemSelectedListener stateListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            countyList.clear();
            for (CountyStateData countyStateData : countyStateDataArrayList) {
                if (spState.getSelectedItem().toString().equalsIgnoreCase(countyStateData.getState())) {
                    if (!countyList.contains(countyStateData.getCounty()) && !TextUtils.isEmpty(countyStateData.getCounty()))
                        countyList.add(countyStateData.getCounty());
                }
            }
            // The prompt goes in after filtering so that position 0 is always the prompt text,
            // which validation compares with select_county.
            countyList.add(0, context.getString(R.string.select_county));
            countyAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, countyList);
            countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spCounty.setAdapter(countyAdapter);
            spCounty.setOnItemSelectedListener(countyListener);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    /**
     * Rebuilds the city list from entries that match both the chosen county and the chosen state,
     * with the select_city prompt kept at position 0 for validation.
     */
    AdapterView.OnItemSelectedListener countyListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            cityList.clear();
            for (CountyStateData countyStateData : countyStateDataArrayList) {
                // Cities are filtered by the chosen state and county, as counties of one name lie in
                // several states.
                if (spCounty.getSelectedItem().toString().equalsIgnoreCase(countyStateData.getCounty())
                        && spState.getSelectedItem().toString().equalsIgnoreCase(countyStateData.getState())) {
                    if (!cityList.contains(countyStateData.getCity()) && !TextUtils.isEmpty(countyStateData.getCity()))
                        cityList.add(countyStateData.getCity());
                }
            }
            cityList.add(0, context.getString(R.string.select_city));
            cityAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, cityList);
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spCity.setAdapter(cityAdapter);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    private JSONObject jobj;
    private OnCompanySettingsReceived onCompanySettingsReceived;

    /**
     * Calls show() last, so onCreate runs and both requests start as soon as the dialog is
     * constructed. A jobj holding a "customer" object puts the form into address-update mode once
     * settings arrive.
     */
    public SignUpDialog(Context context, Boolean isExistingCustomer, JSONObject jobj) {
        super(context);
        this.context = context;
        this.IserverRequest = this;
        this.isExisting = isExistingCustomer;
        this.jobj = jobj;
        this.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, as Android refuses
        // them afterwards.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sign_up);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With cancelling turned off, the back key and outside touches do not close the dialog;
        // only the Cancel button and successful replies dismiss it.
        setCancelable(false);
        initialiseVariables();
        radiobtngrp();
    }

    private void radiobtngrp() {
        // Every switch clears both forms first, so nothing typed in one form is sent by the other.
        // customerType then decides both the checks in validation and the branch in signUp.
        rgCustomerType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                clearView();
                switch (checkedId) {
                    case R.id.existing_cust:
                        llExistingCustomer.setVisibility(View.VISIBLE);
                        llNewcustomer.setVisibility(View.GONE);
                        customerType = "existing";
                        break;
                    case R.id.new_cust:
                        llNewcustomer.setVisibility(View.VISIBLE);
                        llExistingCustomer.setVisibility(View.GONE);
                        customerType = "new";
                        break;
                }
            }
        });
    }

    private void clearView() {
        etExistingEmail.setText("");
        etNewName.setText("");
        etNewEmail.setText("");
        etNewpassword.setText("");
        etNewconfirmpassword.setText("");
        etNewZip.setText("");
        etSignUpZip.setText("");
        spNoOfTanks.setSelection(0);
        cbSameAsDelivery.setChecked(false);
        etNewStreet.setText("");
        etSignUpStreet.setText("");
        etNewCity.setText("");
        etNewState.setText("");
        etNewPhone.setText("");
        spAddressType.setSelection(0);
        spUserType.setSelection(0);
        etCompanyName.setText("");
    }

    /**
     * Binds every view before the requests start, because their replies reach onReceived and
     * setData, which write into these views.
     */
    public void initialiseVariables() {
        etExistingEmail = (EditText) findViewById(R.id.et_email);
        etNewName = (EditText) findViewById(R.id.cs_et_name);
        etNewEmail = (EditText) findViewById(R.id.cs_et_email);
        etNewStreet = (EditText) findViewById(R.id.cs_et_signup_street);
        etNewState = (EditText) findViewById(R.id.cs_et_signup_state);
        etNewCity = (EditText) findViewById(R.id.cs_et_signup_city);
        etNewZip = (EditText) findViewById(R.id.cs_et_signup_zip);
        etNewPhone = (EditText) findViewById(R.id.cs_et_signup_Phone);
        etNewLocation = (EditText) findViewById(R.id.cs_et_signup_location);
        etNewpassword = (EditText) findViewById(R.id.cs_et_password);
        etNewconfirmpassword = (EditText) findViewById(R.id.cs_et_confirmpassword);
        mBtnSignup = (Button) findViewById(R.id.btn_signup);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        rgCustomerType = (RadioGroup) findViewById(R.id.radiogrp);
        rbExisting = (RadioButton) findViewById(R.id.existing_cust);
        rbNewCustomer = (RadioButton) findViewById(R.id.new_cust);
        llExistingCustomer = (LinearLayout) findViewById(R.id.layout_existing_cust);
        llNewcustomer = (LinearLayout) findViewById(R.id.layout_new_cust);
        llMain = (LinearLayoutCompat) findViewById(R.id.ll_main);
        iConnect = new InternetConnection(getContext());
        pbLoder = (ProgressBar) findViewById(R.id.pb_singup_loder);
        etSignUpZip = (AutoCompleteTextView) findViewById(R.id.et_signup_zip);
        Utils.hideSoftKeyboardDialog(SignUpDialog.this, llMain);
        spUserType = (Spinner) findViewById(R.id.sp_user_type);
        etCompanyName = (EditText) findViewById(R.id.cs_company_name);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        llSignUpTankFuel = findViewById(R.id.ll_signup_tank_fuel);
        llSignUpTank = findViewById(R.id.ll_signup_tank);
        rvCylinderList = findViewById(R.id.rv_signup_cylinder_list);
        spNoOfTanks = findViewById(R.id.sp_signup_no_of_tanks);
        etSignUpStreet = findViewById(R.id.et_signup_Street);
        spCity = findViewById(R.id.sp_signup_city);
        spState = findViewById(R.id.sp_signup_state);
        spCounty = findViewById(R.id.sp_signup_country);
        rlCounty = findViewById(R.id.rl_county);
        spAddressType = findViewById(R.id.sp_signup_address_type);
        rlNoOfTanks = findViewById(R.id.rl_signup_no_of_tanks);
        cbSameAsDelivery = findViewById(R.id.cb_same_as_delivery);
        iServerRequest = this;
        dialog = new ProgressDialog(getContext());
        sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();
        gallonLiter = sPerfs.getString("gallon_liter", "");
        onCompanySettingsReceived = this;
        // When the dialog opens for an existing customer, the radio group is hidden and the type
        // cannot be switched, so customerType stays as set here or by setData.
        if (isExisting)
            rgCustomerType.setVisibility(View.GONE);
        // Both helpers report to this dialog. The progress dialog shown here is dismissed when a
        // reply with "states" reaches onReceived, or in onAddressReceived.
        if (iConnect.isConnectingToInternet()) {
            dialog.show();
            new GetCompanyDetail(getContext(), false, this, SignUpDialog.this, true).getCompanyDetailApi();
            new GetAddressVehicalData(context, false, this, this, false).getAddressVehicalApi();

        } else {
            Utils.showAlertDialogForInternet(getContext());
        }
        Utils.hideSoftKeyboardDialog(SignUpDialog.this, llMain);
        vehicleSizeDao = new VehicleSizeDao(context);
        custApproved = sPerfs.getString("customerApproved_", "");
        verificationCustomer = sPerfs.getString("customerverification_", "");

        // Unless the settings reply has already been handled, zip_enabled is still "" here and the
        // billing zip gets a number keyboard; onReceived switches it to text when the settings say
        // "false".
        if (zip_enabled.equals("false")) {
            etNewZip.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            etNewZip.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        mBtnCancel.setOnClickListener(this);
        mBtnSignup.setOnClickListener(this);
        cbSameAsDelivery.setOnClickListener(this);


        // Must run before the user type adapter below is built, since it fills userTypeInfoList.
        addUserTypeArrayElements();

        // Only a build whose orderpropane_package string resource equals this package name gets
        // the app_logo drawable.
        if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(context.getString(R.string.orderpropane_package))) {
            ivLogo.setImageDrawable(context.getDrawable(R.drawable.app_logo));
        }
        userAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, userTypeInfoList);
        userAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spUserType.setAdapter(userAdapter);
        // Called once to match the first selection; the listener below repeats it on each later
        // change.
        setUsrType();
        etNewPhone.addTextChangedListener(new GenericTextWatcher(etNewPhone));
        spUserType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                setUsrType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Shows the company name field only for "Organization", matched ignoring case; validation and
     * requestForNewCustomer use the same test to require and send company_name.
     */
    private void setUsrType() {
        etCompanyName.setVisibility(View.GONE);
        if (spUserType.getSelectedItem().toString().equalsIgnoreCase("Organization")) {
            etCompanyName.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        // Buttons and the checkbox are told apart by view id; the sign-up path does nothing more
        // than call signUp with the current customerType.
        if (view.getId() == mBtnSignup.getId()) {
            signUp(customerType);
        } else if (view.getId() == mBtnCancel.getId()) {
            // The progress dialog is dismissed as well, since it may still be showing if the
            // replies have not arrived.
            dialog.dismiss();
            SignUpDialog.this.dismiss();
        } else if (view.getId() == cbSameAsDelivery.getId()) {
            setDeliveryAddress();
        }
    }

    /**
     * Checking the box copies the delivery street, zip and the state and city spinner choices into
     * the billing fields; unchecking clears those four billing fields. A prompt still selected in
     * a spinner is copied as its text.
     */
    private void setDeliveryAddress() {
        if (cbSameAsDelivery.isChecked()) {
            // EditText text as a string is never null, so the tests that matter are the spinner
            // selections, which are null while a spinner has no adapter or no items.
            if (etSignUpZip.getText().toString() != null && spState.getSelectedItem() != null &&
                    spCity.getSelectedItem() != null && etSignUpStreet.getText().toString() != null) {
                String zip = etSignUpZip.getText().toString(),
                        state = spState.getSelectedItem().toString(),
                        city = spCity.getSelectedItem().toString(),
                        street = etSignUpStreet.getText().toString();
                if (state != null)
                    etNewState.setText(state);
                if (city != null)
                    etNewCity.setText(city);
                if (zip != null)
                    etNewZip.setText(zip);
                if (street != null)
                    etNewStreet.setText(street);
            }
        } else {
            etNewState.setText("");
            etNewCity.setText("");
            etNewZip.setText("");
            etNewStreet.setText("");
        }
    }


    /**
     * Builds one fuel_tanks_attributes entry. For example, size "500" with fuel "3" and tank id
     * "null" gives {"tank_size":"500","fuel_type_id":"3"}. Only when addressId is above 0 and the
     * tank id is real are "id" and "_destroy" added, and a delete also drops the local row through
     * fuelTankDao.
     */
    private JSONObject getFuelTankRequest(String size, String fuelId, String tankId, boolean isDelete) {
        JSONObject fuelInfo = new JSONObject();
        try {
            fuelInfo.put("tank_size", size);
            fuelInfo.put("fuel_type_id", fuelId);
            if (addressId > 0) {
                // A null id joined with "" becomes the text "null", so both forms mean a tank the
                // server has not stored yet.
                if (tankId != null && !tankId.equalsIgnoreCase("null")) {
                    fuelInfo.put("id", tankId);
                    // _destroy is written as the number 1 for removal and as JSON false otherwise.
                    fuelInfo.put("_destroy", isDelete ? 1 : false);
                    if (isDelete) {
                        fuelTankDao.clearTableWithAddressFuelId(Integer.parseInt(tankId));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fuelInfo;
    }

    /**
     * Turns one tank row into an entry of mainObject under its row index. The fuel id comes from
     * the parallel fuelTypesId list, and no selection maps to the prompt's id 0. For example, with
     * ids ["0","4","9"] and position 2, fuelID is 9.
     */
    private void setJsonFuelAttribureObject(Spinner spnFuel, Spinner spnTank, int index, boolean isRemove) {

        int fuelID = Integer.parseInt(fuelTypesId.get(spnFuel.getSelectedItemPosition() == AdapterView.INVALID_POSITION ? 0 : spnFuel.getSelectedItemPosition()));

        String size = "";
        if (spnTank.getSelectedItem() != null) {
            size = spnTank.getSelectedItem().toString();
        } else {
            Toast.makeText(context, "Please Select tank size", Toast.LENGTH_SHORT).show();
        }
        FuelTank newfuelInfo = new FuelTank();
        // A row past the end of fuelInfoDelivery gets a new FuelTank. A row that matches a loaded
        // tank reuses that object, changing it in place, so its id is kept and sent with the
        // request.
        if (index > fuelInfoDelivery.size() - 1) {
            newfuelInfo.setFuelTypeId(fuelID);
            newfuelInfo.setTankSize(size);
        } else {
            newfuelInfo = fuelInfoDelivery.get(index);
            newfuelInfo.setFuelTypeId(fuelID);
            newfuelInfo.setTankSize(size);
        }
        // Rows still on the prompt (id 0) are left out of mainObject entirely.
        if (fuelID > 0)
            try {
                mainObject.put(String.valueOf(index), getFuelTankRequest(spnTank.getSelectedItem().toString(), newfuelInfo != null ? newfuelInfo.getFuelTypeId() + "" : "0", newfuelInfo != null ? newfuelInfo.getId() + "" : "0", isRemove));
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * Cylinder counterpart of getFuelTankRequest. "id" is added only for a positive tank id, and
     * "_destroy" is added whenever an address is being edited that has cylinder deliveries.
     */
    private JSONObject getCylinderTankRequest(String quantity, String id, String tankId, boolean isRemove) {
        JSONObject cylindenInfo = new JSONObject();
        try {
            cylindenInfo.put("quantity", quantity);
            cylindenInfo.put("propane_cylinder_id", id);
            if (addressId > 0 && tankCylinderDelivery != null && tankCylinderDelivery.size() > 0) {
                if (tankId != null && !tankId.equalsIgnoreCase("null")) {
                    if (Integer.parseInt(tankId) > 0)
                        cylindenInfo.put("id", tankId);
                }
                cylindenInfo.put("_destroy", isRemove ? 1 : false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cylindenInfo;
    }

    /**
     * Nothing is sent unless validation passes. "existing" and "new" post to their sign-up
     * endpoints, and any other value ("" after setData loads an account) sends a PUT that updates
     * the address of customerId. Both of the last two share requestForNewCustomer.
     */
    private void signUp(String customerType) {

        if (validation()) {
            if (customerType.equals("existing")) {
                new ServerRequest(context, "https://app.fuel-portal.example/api/v2/customers/existing_sign_up", ServerType.ServerRequestType.POST, requestForExistingCustomer(), IserverRequest, true, false).execute();
            } else if (customerType.equals("new")) {
                // No body (a phone number that cannot be read) means no request.
                JSONObject body = requestForNewCustomer(true);
                if (body != null)
                    new ServerRequest(context, "https://app.fuel-portal.example/api/v2/customers/sign_up", ServerType.ServerRequestType.POST, body, IserverRequest, true, false).execute();
            } else {
                String url = "https://app.fuel-portal.example/api/v2/customers/" + customerId + "/update_customer_address";
                JSONObject body = requestForNewCustomer(false);
                if (body != null)
                    new ServerRequest(context, url, ServerType.ServerRequestType.PUT, body, IserverRequest, true, true).execute();
            }
        }
    }

    /**
     * Gives {"existing_customer":"yes","customer":{"email":...,"company_id":...}}; validation only
     * requires that the single field is not blank.
     */
    private JSONObject requestForExistingCustomer() {
        JSONObject jsonObject = new JSONObject();
        JSONObject customerJson = new JSONObject();
        try {
            customerJson.put("email", etExistingEmail.getText().toString());
            customerJson.put("company_id", Constants.COMPANY_ID);
            jsonObject.put("existing_customer", "yes");
            jsonObject.put("customer", customerJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("jsonObject", "jsonObject===" + jsonObject);
        return jsonObject;
    }

    /**
     * With isCreateCustomer true, the address goes under
     * delivery_address_details.delivery_address. Otherwise it goes under
     * delivery_addresses_attributes."0", together with the division and company ids, for an
     * address update. A phone number that cannot be read gives null.
     */
    private JSONObject requestForNewCustomer(boolean isCreateCustomer) {
        // A fresh map on each call keeps rows from an earlier tap out of the new body.
        mainObject = new JSONObject();
        // Tanks marked for removal are numbered after the displayed tank rows
        int subIndex = llSignUpTank.getChildCount();
        for (int i = 0; i < llSignUpTank.getChildCount(); i++) {
            Spinner spnFuel = llSignUpTank.getChildAt(i).findViewById(R.id.sp_fuel_type);
            Spinner spnTank = llSignUpTank.getChildAt(i).findViewById(R.id.sp_tank_size);
            setJsonFuelAttribureObject(spnFuel, spnTank, i, false);
        }
        // Example: three rows give keys "0" to "2". subIndex starts at 3 and is raised before use,
        // so two tanks marked 2 go in as "4" and "5" with _destroy, and "3" stays unused.
        for (FuelTank fuelTank : preTempFuel) {
            if (!TextUtils.isEmpty(fuelTank.getId()) && !fuelTank.getId().equals("null") && fuelTank.getIsPrevious() == 2) {
                subIndex++;
                try {
                    mainObject.put("" + subIndex, getFuelTankRequest(fuelTank.getTankSize(), fuelTank != null ? fuelTank.getFuelTypeId() + "" : "0", fuelTank != null ? fuelTank.getId() + "" : "0", true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Phonenumber.PhoneNumber phoneNumber = null;
        JSONObject param = new JSONObject();
        JSONObject customerJson = new JSONObject();
        JSONObject deliveryAddressAttributesJson = new JSONObject();
        JSONObject delivery_address = new JSONObject();
        try {

            // The number is parsed with dashes removed and with the device locale's country as the
            // default region; the result is used only for its country code, and unreadable input
            // throws NumberParseException, caught below.
            if (etNewPhone.getText().toString().length() > 0) {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(context);
                String defaultRegion = context.getResources().getConfiguration().locale.getCountry();
                phoneNumber = phoneUtil.parse(etNewPhone.getText().toString().replace("-", ""), defaultRegion);
            }
            customerJson.put("email", etNewEmail.getText().toString());
            customerJson.put("name", etNewName.getText().toString());
            // The phone is sent as typed, dashes included, while country_code carries the parsed
            // calling code.
            customerJson.put("phone_number", etNewPhone.getText().toString());
            // The same length test as above guarantees phoneNumber was parsed whenever it is
            // dereferenced here.
            if (etNewPhone.getText().toString().length() > 0)
                customerJson.put("country_code", "" + phoneNumber.getCountryCode());
            customerJson.put("street", etNewStreet.getText().toString());
            customerJson.put("city", etNewCity.getText().toString());
            customerJson.put("state", etNewState.getText().toString());
            customerJson.put("zip", etNewZip.getText().toString());
            customerJson.put("location", etNewLocation.getText().toString());
            customerJson.put("password", etNewpassword.getText().toString());
            customerJson.put("confirm_password", etNewconfirmpassword.getText().toString());
            customerJson.put("company_id", Constants.COMPANY_ID);
            customerJson.put("customer_type", spUserType.getSelectedItem().toString());  // Individual/Organization
            if (spUserType.getSelectedItem().toString().equalsIgnoreCase("Organization"))
                customerJson.put("company_name", etCompanyName.getText().toString()); // Company Name
            param.put("existing_customer", "no");

            // The delivery address comes from the delivery widgets (street and zip fields,
            // location spinners), not from the billing fields above; street and zip are trimmed.
            delivery_address.put("street", etSignUpStreet.getText().toString().trim());
            delivery_address.put("city", spCity.getSelectedItem().toString());
            delivery_address.put("state", spState.getSelectedItem().toString());
            delivery_address.put("county", spCounty.getSelectedItem().toString());
            delivery_address.put("zip_code", etSignUpZip.getText().toString().trim());
            delivery_address.put("address_type", spAddressType.getSelectedItem().toString());
            delivery_address.put("fuel_tanks_attributes", mainObject);
            if (isCreateCustomer) { // While New Customer SignUp
                deliveryAddressAttributesJson.put("delivery_address", delivery_address);
                customerJson.put("delivery_address_details", deliveryAddressAttributesJson);
            } else {  // While Create New Address
                customerJson.put("division_id", divisionId);
                delivery_address.put("division_id", divisionId);
                delivery_address.put("company_id", Constants.COMPANY_ID);
                deliveryAddressAttributesJson.put("0", delivery_address);
                customerJson.put("delivery_addresses_attributes", deliveryAddressAttributesJson);
                param.put("company_id", Constants.COMPANY_ID);
            }
            param.put("customer", customerJson);

        } catch (NumberParseException e) {
            // The number is refused as the validation refuses a short one, and null is returned.
            Utils.showToast(context, "Please enter correct phone number");
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Runs checks in order, and the first failure shows a toast and returns false. Existing
     * customers need only a non-blank email or phone. All other types, including the "" update
     * mode, get the full new-customer checks, ending with the zip and tank rows.
     */
    public boolean validation() {

        if (!customerType.equals("existing")) {

            if (etNewName.getText().toString().trim().length() == 0) {
                Utils.showToast(context, context.getString(R.string.first_last_name_validation));
                return false;
            } else if (etNewEmail.getText().toString().trim().length() == 0 &&
                    etNewPhone.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter email/phone number");
                return false;
            } else if (etNewEmail.getText().toString().trim().length() > 0 && !Utils.isValidEmail(etNewEmail.getText().toString().trim())) {
                Utils.showToast(context, "Please enter correct email");
                return false;
            } else if (etNewPhone.getText().toString().trim().length() > 0 && etNewPhone.getText().toString().trim().length() < 12) {
                Utils.showToast(context, "Please enter correct phone number");
                return false;
            } else if (etNewStreet.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter Street");
                return false;
            } else if (etNewCity.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter City");
                return false;
            } else if (etNewState.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter State");
                return false;
            } else if (etNewZip.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter Zip");
                return false;
            } else if (etNewpassword.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter password");
                return false;
            } else if (etNewpassword.length() <= 5) {
                Utils.showToast(context, "Password must be 6 or more character long");
                return false;
            } else if (!etNewpassword.getText().toString().equals(etNewconfirmpassword.getText().toString())) {
                Utils.showToast(context, "Password does not match");
                return false;
            } else if (spUserType.getSelectedItemId() == -1) {
                Utils.showToast(context, "Please select user type");
                return false;
            } else if (spUserType.getSelectedItem().toString().equalsIgnoreCase("Organization") && etCompanyName.getText().toString().trim().length() == 0) {
                Utils.showToast(context, "Please enter company name");
                return false;
            } else if (spAddressType.getSelectedItemPosition() == AdapterView.INVALID_POSITION || spAddressType.getSelectedItem().toString().equalsIgnoreCase("Select Address Type")) {
                Utils.showToast(context, "Please select address type");
                return false;
            } else if (TextUtils.isEmpty(etSignUpStreet.getText().toString().trim())) {
                Utils.showToast(context, "Please fill street address");
                return false;
            } else if (TextUtils.isEmpty(etNewStreet.getText().toString().trim())) {
                Utils.showToast(context, "Please select street for Delivery Address");
                return false;
            } else if (TextUtils.isEmpty(etNewCity.getText().toString().trim())) {
                Utils.showToast(context, "Please select city for Delivery Address");
                return false;
            } else if (TextUtils.isEmpty(etNewState.getText().toString().trim())) {
                Utils.showToast(context, "Please select state for Delivery Address");
                return false;
            } else if (TextUtils.isEmpty(etNewZip.getText().toString().trim())) {
                Utils.showToast(context, "Please select zip for Delivery Address");
                return false;
            } else if (spState.getSelectedItem().toString().equalsIgnoreCase(context.getString(R.string.select_state))) {
                Utils.showToast(context, "Please select State for Delivery Address");
                return false;
            } else if (spCounty.getSelectedItem().toString().equalsIgnoreCase(context.getString(R.string.select_county))) {
                Utils.showToast(context, "Please select County for Delivery Address");
                return false;
            } else if (spCity.getSelectedItem().toString().equalsIgnoreCase(context.getString(R.string.select_city))) {
                Utils.showToast(context, "Please select City for Delivery Address");
                return false;
            } else if (TextUtils.isEmpty(etSignUpZip.getText().toString().trim())) {
                Utils.showToast(context, "Please fill Zip for Delivery Address");
                return false;
            } else {
                // With zip checking on, the zip must match a settings zip exactly; checkZipCode
                // shows its own dialog, so no toast is added.
                if (zip_enabled.equals("true") && !checkZipCode(etSignUpZip.getText().toString()))
                    return false;
                // Both lists are filled only by the zip watcher after a five-digit zip passes
                // checkZipCode, so they are empty until then.
                if (fuelTypes.size() <= 0 || tankSizes.size() <= 0) {
                    Utils.showToast(context, "Please select fuel type/tank size");
                    return false;
                } else {
                    for (int i = 0; i < llSignUpTank.getChildCount(); i++) {
                        Spinner spinner = llSignUpTank.getChildAt(i).findViewById(R.id.sp_tank_size);
                        Spinner spinnerFuelType = llSignUpTank.getChildAt(i).findViewById(R.id.sp_fuel_type);
                        // Position 0 holds the prompt in both row spinners: "Select Fuel Type"
                        // from addValueInFuelType and select_tank_size from sortTankSize.
                        if (spinnerFuelType.getSelectedItemPosition() == 0) {
                            Utils.showToast(context, "Please select fuel type");
                            return false;
                        }
                        if (spinner.getSelectedItemPosition() == 0) {
                            Utils.showToast(context, "Please select tank size");
                            return false;
                        }
                    }
                    return true;
                }
            }
        } else {
            if (TextUtils.isEmpty(etExistingEmail.getText().toString().trim())) {
                Utils.showToast(context, "Please enter email/phone number");
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Receives every reply: address data, company settings and sign-up results. Data replies are
     * told apart by substrings of the raw body, then every reply, data ones included, goes on to
     * the message routing below. Any exception, such as a missing array, ends in a "Something went
     * wrong" toast.
     */
    @Override
    public void onReceived(String resp) {
        try {
            if (!TextUtils.isEmpty(resp)) {
                Log.i("Data=======>", resp);
                JSONObject responseJson = new JSONObject(resp);
                JSONObject jsonObject = responseJson.optJSONObject("data");
                // A plain substring test on the whole body, so any reply whose text contains
                // "states" takes this branch.
                if (resp.contains("states")) {
                    dialog.dismiss();
                    JSONArray statesArray = jsonObject.optJSONArray("states");
                    countyStateDataArrayList = Parsing.getCountyStateData(context, statesArray, isFromSignUp);
                    // The text test finds "address_type" inside "address_types", so the array read
                    // below is present whenever this branch is taken for a well-formed reply.
                    if (resp.contains("address_type")) {
                        JSONArray addrType = jsonObject.optJSONArray("address_types");
                        for (int i = 0; i < addrType.length(); i++) {
                            JSONObject addrsType = addrType.optJSONObject(i);
                            addressTypeList.add(addrsType.optString("address_type"));
                        }

                        // Address Type Adapters
                        setAddressTypeAdaters();
                        // Prefilled tank rows need address, which setData loads from the settings
                        // reply; if this reply arrives first, address is null and only the
                        // location and type spinners are filled.
                        setAddressDetail();
                    }
                    if (resp.contains("vehicle_tanks")) {
                        JSONArray vehShipArr = jsonObject.optJSONArray("vehicle_tanks");
                        // Vehicle sizes are appended to the tank size list by sortTankSize
                        // whenever a zip is accepted.
                        vehicleSizes = Parsing.getVehicleSizeSignUpData(context, vehShipArr, isFromSignUp);
                    }
                } else if (resp.contains("company_setting")) {
                    company = Parsing.getCompanyDetail(resp);
                    // Entries are read as "zip,division": "12345,6" adds "12345" to the zip list
                    // and keeps the whole entry for division lookup. An entry without a comma is
                    // kept only in the division list.
                    ArrayList<String> deliveryZips = company.getDelivery_location();
                    if (deliveryZips != null && deliveryZips.size() > 0) {
                        for (int i = 0; i < deliveryZips.size(); i++) {
                            String deliveryLocation = deliveryZips.get(i);
                            deliveryZipDivisionIdArrayList.add(deliveryLocation);
                            if (deliveryLocation.contains(",")) {
                                String[] splitZip = deliveryLocation.split(",");
                                deliveryZipArrayList.add(splitZip[0]);
                            }
                        }
                    }
                    zip_enabled = company.getZip_enabled();
                    // Now that the settings are known, the billing zip takes text when zip checking is off.
                    if (zip_enabled.equals("false"))
                        etNewZip.setInputType(InputType.TYPE_CLASS_TEXT);
                    zip_id_map = company.getHashMap();
                    // setData runs only after the zip lists, zip_enabled and zip_id_map are set,
                    // since it reads all three.
                    setData();
                }
                // This local jobj shadows the field; the field keeps the account passed to the
                // constructor.
                JSONObject jobj = new JSONObject(resp);
                String message = "";
                // Read again from the radio button so the Verification dialog gets the customer's
                // latest choice.
                isExisting = rbExisting.isChecked();
                if (jobj.optString("message").length() > 0) {
                    message = jobj.optString("message");
                    Utils.showLongToast(context, message);
                }
                // Each success branch dismisses this dialog and then constructs the next one; the
                // branches test substrings of the server message in this order.
                if (message.contains("Verification code has been sent")) {
                    SignUpDialog.this.dismiss();
                    String email = jobj.optString("email");
                    Verification verification = new Verification(context, customerType, email, isExisting);
                } else if (message.contains("Verification code is sent on email or phone number")) {
                    SignUpDialog.this.dismiss();
                    HomeFrag homeFrag = new HomeFrag();
                    JSONObject jsonCust = null;
                    // The customer object is read from "cutsomer" when that key is present,
                    // otherwise from "customer".
                    if (jobj.has("cutsomer"))
                        jsonCust = jobj.optJSONObject("cutsomer");
                    else
                        jsonCust = jobj.optJSONObject("customer");
                    String email = jsonCust.optString("email");
                    String phone_number = jsonCust.optString("phone_number");
                    // An email, when present, replaces the phone as the identifier passed on to
                    // Verification.
                    if (email.length() > 0)
                        phone_number = email;
                    Verification verification = new Verification(context, customerType, phone_number, isExisting);
                } else if (message.contains("Your account has been successfully created. Please login.")) {
                    SignUpDialog.this.dismiss();
                    HomeFrag homeFrag = new HomeFrag();
                    JSONObject jsonCust = null;
                    if (jobj.has("cutsomer"))
                        jsonCust = jobj.optJSONObject("cutsomer");
                    else
                        jsonCust = jobj.optJSONObject("customer");
                    String email = jsonCust.optString("email");
                    String phone_number = jsonCust.optString("phone_number");
                    if (email.length() > 0)
                        phone_number = email;
                    // Verification opens only when verification_code is true; false or a missing
                    // key goes to login.
                    if (jobj.has("verification_code")) {
                        if (jobj.optBoolean("verification_code")) {
                            Verification verification = new Verification(context, customerType, phone_number, isExisting);
                        } else {
                            LoginDialog loginDialog = new LoginDialog(context);
                        }
                    } else {
                        LoginDialog loginDialog = new LoginDialog(context);
                    }
                } else if (customerType.equals("existing") && message.contains("Email or Phone number does not exist. Please register as a New Customer")) {
                    rbNewCustomer.setChecked(true);
                } else if (message.contains("Your account registration is being validated and can login shortly.")) {
                    SignUpDialog.this.dismiss();
                    LoginDialog loginDialog = new LoginDialog(context);
                } else if (message.contains("Account updated. Please login to your account")) {
                    SignUpDialog.this.dismiss();
                    LoginDialog loginDialog = new LoginDialog(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAddressReceived(String addresses) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs once the settings reply is handled. It loads an account passed in through jobj, opens
     * the local DAOs, sets zip autocomplete, loads the saved address and its tanks, then builds
     * noOfTank rows and registers the listeners for zip, tank count and location spinners.
     */
    private void setData() {
        // Customer Account
        if (jobj != null) {
            // The access token from jobj goes to Utils.putAcessToken before the account fields are
            // filled.
            Utils.putAcessToken(jobj.optString("access_token"), context);
            JSONObject jcustomer = jobj.optJSONObject("customer");
            if (jcustomer != null) {
                // Clearing customerType puts signUp on the address update branch for customerId.
                customerType = "";
                customerId = jcustomer.optInt("id");
                etNewName.setText(jcustomer.optString("name"));
                etNewEmail.setText(jcustomer.optString("email"));
                etNewStreet.setText(jcustomer.optString("street"));
                etNewState.setText(jcustomer.optString("state"));
                etNewCity.setText(jcustomer.optString("city"));
                etNewZip.setText(jcustomer.optString("zip"));
                // optString gives the text "null" for a JSON null, which is replaced by an empty
                // field here.
                String phoneNumber = !jcustomer.optString("phone_number").equalsIgnoreCase("null") && jcustomer.optString("phone_number") != null ? jcustomer.optString("phone_number") : "";
                etNewPhone.setText(phoneNumber);
            }
        }
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A "both" setting is treated as "FuelTank", so the fuel tank rows are shown instead of
        // the cylinder list.
        if (fuelTankCylinder.equalsIgnoreCase("both")) {
            fuelTankCylinder = "FuelTank";
        }
        Log.e("zip_enabled", "zip_enabled=====" + zip_enabled);
        customer = new CustomerDao(context).getCustomer();
        addressDao = new AddressDao(context);
        deliveryZipDao = new DeliveryZipDao(context);
        // Suggestions come from the settings zips only when zip checking is on; a threshold of 1
        // shows them from the first character typed.
        if (zip_enabled.equals("true")) {
            adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, deliveryZipArrayList);
            etSignUpZip.setThreshold(1);
            etSignUpZip.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        fuelTypeDao = new FuelTypeDao(getContext());
        propaneCylinderArrayList = new PropaneCylinderDao(context).getPropaneCylinder();
        // The address's fuel tanks are appended to fuelInfoDelivery, while its cylinders are taken
        // only when addressId is above 0.
        address = addressDao.getAddressFromId(addressId);

        if (address != null) {
            fuelInfoDelivery.addAll(address.getFuelTypesArrayList());
            if (addressId > 0) {
                tankCylinderDelivery = address.getTankCylinderArrayList();
            }
        }

        fuelTypeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, fuelTypes);
        fuelTypeAdapter.setDropDownViewResource(R.layout.spinner_item);
        // "CylinderTank" hides the fuel tank section and binds the cylinder list instead.
        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
            llSignUpTankFuel.setVisibility(View.GONE);
            setCylinderAdapter();
        } else {
            llSignUpTankFuel.setVisibility(View.VISIBLE);
        }
        setAdaters();
        llSignUpTank.removeAllViews();
        // Flags are reset to 0 so only tanks placed in the rows built below end up as 1.
        for (FuelTank fuelTank : preTempFuel) {
            fuelTank.setIsPrevious(0);
        }
        // Row i reads numberTanks.get(i); setAddressDetail sizes that list to the tank count
        // options, so noOfTank must not exceed it when the list is not empty.
        for (int i = 0; i < noOfTank; i++) {
            if (numberTanks.size() > 0)
                numberTank = numberTanks.get(i);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflatedLayout;
            if (addressId > 0)
                inflatedLayout = inflater.inflate(R.layout.edit_tank, null, false);
            else
                inflatedLayout = inflater.inflate(R.layout.add_tank_fuel, null, false);
            llSignUpTank.addView(inflatedLayout);

            RelativeLayout rlFuelType = llSignUpTank.getChildAt(i).findViewById(R.id.rl_fuel_type);
            Spinner spnFuel = llSignUpTank.getChildAt(i).findViewById(R.id.sp_fuel_type);
            RelativeLayout rlTanks = llSignUpTank.getChildAt(i).findViewById(R.id.rl_tank_size);
            Spinner spnTank = llSignUpTank.getChildAt(i).findViewById(R.id.sp_tank_size);
            if (tankSizes.size() > 0) {
                tankSizeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, tankSizes);
                tankSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnTank.setAdapter(tankSizeAdapter);
            }
            fuelAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, fuelTypes);
            fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnFuel.setAdapter(fuelAdapter);
            if (fuelTypes.size() == 1) {
                spnFuel.setEnabled(false);
            }
            rlTanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spnTank.performClick();
                }
            });
            rlFuelType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spnFuel.performClick();
                }
            });
            // The row's NumberTanks is stored as the tag so each listener updates that row's
            // model; rebuilt rows restore their choices from it.
            spnFuel.setTag(numberTank);
            spnFuel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The selected position is looked up in the parallel id list, and no selection
                    // maps to the prompt's id 0.
                    int fuelTypeId = Integer.parseInt(fuelTypesId.get(position == AdapterView.INVALID_POSITION ? 0 : position));
                    if ((NumberTanks) spnFuel.getTag() != null)
                        ((NumberTanks) spnFuel.getTag()).setFuelTypes(fuelTypeId);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spnTank.setTag(numberTank);
            spnTank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String tanksize = spnTank.getSelectedItem().toString();
                    if ((NumberTanks) spnTank.getTag() != null)
                        ((NumberTanks) spnTank.getTag()).setTankSize(tanksize);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spnFuel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSignUpStreet.getWindowToken(), 0);
                    return false;
                }
            });
            spnTank.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSignUpStreet.getWindowToken(), 0);
                    return false;
                }
            });
            // Choices are restored in this order: the row's NumberTanks first, then any previous
            // tank for the same row, which overrides them.
            if (numberTank != null && numberTank.getFuelTypes() > 0) {
                fuelType = fuelTypeDao.getFuelTypes(numberTank.getFuelTypes());
                spnFuel.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
            }
            if (numberTank != null && !TextUtils.isEmpty(numberTank.getTankSize())) {
                spnTank.setSelection(tankSizes.indexOf(numberTank.getTankSize()));
            }
            if (preTempFuel.size() > 0) {
                // True when a previous tank exists for row i. With two previous tanks and one row,
                // tank 0 is flagged 1 and tank 1 stays 0, and the loop below flags it 2 for
                // deletion.
                if (preTempFuel.size() >= i + 1) {
                    preTempFuel.get(i).setIsPrevious(1);
                    spnTank.setSelection(tankSizes.indexOf(preTempFuel.get(i).getTankSize()));
                    fuelType = fuelTypeDao.getFuelTypes(preTempFuel.get(i).getFuelTypeId());
                    spnFuel.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
                }
            }
        }
        // Any previous tank not placed in a row is flagged 2, which requestForNewCustomer sends
        // with _destroy.
        for (FuelTank fuelTank : preTempFuel) {
            if (fuelTank.getIsPrevious() != 1) {
                fuelTank.setIsPrevious(2);
            }
        }
        // Filtering happens only at exactly five characters, with zip checking on and isExitZip
        // false. The zip is checked, its division is found, and tank sizes and fuel types are
        // narrowed to that division. Every edit, filtered or not, resets the tank count and
        // rebuilds the rows.
        etSignUpZip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (zip_enabled != null) {
                    if (zip_enabled.equals("true")) {
                        if (s.length() == 5) {
                            if (!isExitZip) {
                                // Sizes are cleared before the zip check, so a rejected zip leaves
                                // the tank spinners empty.
                                tankSizes.clear();
                                if (checkZipCode(s.toString())) {
                                    for (String zipDivision : deliveryZipDivisionIdArrayList) {
                                        // contains matches the zip anywhere in an entry, and when
                                        // several entries match, the last one sets divisionId.
                                        if (zipDivision.contains(s.toString())) {
                                            String[] splitData = zipDivision.split(",");
                                            divisionId = Integer.parseInt(splitData[1]);
                                        }
                                    }
                                    Log.i("division_id====>", "" + divisionId);

                                    if (company.getPropane_tank_size() != null) {
                                        if (company.getPropane_tank_size().size() > 0) {
                                            for (int i = 0; i < company.getPropane_tank_size().size(); i++) {
                                                if (company.getPropane_tank_size() != null) {
                                                    if (company.getPropane_tank_size().size() > 0) {
                                                        String tanksize = company.getPropane_tank_size().get(i);
                                                        if (tanksize.contains(",")) {
                                                            String[] splitData = tanksize.split(",");
                                                            // Keeps only company sizes written as
                                                            // "size,division" whose division equals the zip's
                                                            // mapped division; for example "500 gal,6" is kept
                                                            // as "500 gal" when the zip maps to 6.
                                                            if (zip_id_map.get(s.toString()) == Integer.parseInt(splitData[1]))
                                                                tankSizes.add(splitData[0]);
                                                        }
                                                    }
                                                }
                                            }
                                            // Adds vehicle sizes and the prompt, and orders the
                                            // list; the rows get fresh adapters over tankSizes
                                            // when inflateLayout runs below.
                                            sortTankSize(tankSizes);
                                            tankSizeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, tankSizes);
                                        }
                                    }
                                    FfuelTypes.clear();
                                    // Fuel types for the zip's division come from the local
                                    // database, and addValueInFuelType rebuilds the parallel name
                                    // and id lists from them.
                                    FfuelTypes.addAll(fuelTypeDao.getFuelTypesByDivisionId(zip_id_map.get(s.toString())));
                                    addValueInFuelType();
                                }
                            }
                        }
                    }
                }
                // Position 0 of the tank count options is parsed as a number by inflateLayout, so
                // the No_Tanks_Delivery entries must be integers.
                spNoOfTanks.setSelection(0);
                inflateLayout();
            }

        });

        rlNoOfTanks.setOnClickListener(this);
        spNoOfTanks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                inflateLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spNoOfTanks.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSignUpStreet.getWindowToken(), 0);
                return false;
            }
        });
        spState.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Location listeners are attached only when the user touches a spinner, so the
                // programmatic selections in setStateCountyCityItems do not rebuild the lists and
                // lose a prefilled county or city.
                spState.setOnItemSelectedListener(stateListener);
                return false;
            }
        });
        spCounty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spCounty.setOnItemSelectedListener(countyListener);
                return false;
            }
        });
    }

    /**
     * Fills the location spinners, then, for a loaded address, fills street and zip. It creates
     * one NumberTanks per tank count option, sets the count to the number of tanks (two tanks
     * select the "2" entry), builds an edit row per tank, and copies each tank into preTempFuel.
     */
    private void setAddressDetail() {
        setStateCountyCityItems();
        if (address != null) {
            numberTanks = new ArrayList<>();
            int count = Arrays.asList(context.getResources().getStringArray(R.array.No_Tanks_Delivery)).size();
            for (int i = 0; i < count; i++) {
                numberTanks.add(new NumberTanks());
            }
            System.out.println("notanks==>" + numberTanks.size());
            etSignUpStreet.setText(address.getStreet());
            etSignUpZip.setText(address.getZip());
            spNoOfTanks.setSelection(Arrays.asList(context.getResources().getStringArray(R.array.No_Tanks_Delivery)).indexOf(fuelInfoDelivery != null ? fuelInfoDelivery.size() + "" : 0));
            preTempFuel = new ArrayList<>();
            llSignUpTank.removeAllViews();
            if (fuelInfoDelivery != null)
                for (int i = 0; i < fuelInfoDelivery.size(); i++) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View inflatedLayout = inflater.inflate(R.layout.edit_tank, null, false);
                    llSignUpTank.addView(inflatedLayout);
                    RelativeLayout rlFuelType = llSignUpTank.getChildAt(i).findViewById(R.id.rl_fuel_type);
                    Spinner spnFuel = llSignUpTank.getChildAt(i).findViewById(R.id.sp_fuel_type);
                    RelativeLayout rlTanks = llSignUpTank.getChildAt(i).findViewById(R.id.rl_tank_size);
                    Spinner spnTank = llSignUpTank.getChildAt(i).findViewById(R.id.sp_tank_size);
                    ImageView ivRemove = llSignUpTank.getChildAt(i).findViewById(R.id.iv_remove);
                    fuelAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, fuelTypes);
                    fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnFuel.setAdapter(fuelAdapter);
                    tankSizeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, tankSizes);
                    tankSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnTank.setAdapter(tankSizeAdapter);
                    rlTanks.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            spnTank.performClick();
                        }
                    });
                    rlFuelType.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            spnFuel.performClick();
                        }
                    });
                    // A saved size or fuel missing from the current lists selects position 1, the
                    // first real option after the prompt.
                    if (tankSizes.indexOf(fuelInfoDelivery.get(i).getTankSize()) == -1) {
                        spnTank.setSelection(1);
                    } else {
                        spnTank.setSelection(tankSizes.indexOf(fuelInfoDelivery.get(i).getTankSize()));
                    }
                    if (fuelTypes.indexOf(fuelInfoDelivery.get(i).getFuelTypeName() != null ? fuelInfoDelivery.get(i).getFuelTypeName() : "") == -1) {
                        spnFuel.setSelection(1);
                    } else {
                        spnFuel.setSelection(fuelTypes.indexOf(fuelInfoDelivery.get(i).getFuelTypeName()));
                    }
                    fuelType = fuelTypeDao.getFuelTypes(fuelInfoDelivery.get(i).getFuelTypeId());
                    // Stores the selected size in the row's NumberTanks so a later rebuild
                    // restores it.
                    numberTanks.get(i).setTankSize(spnTank.getSelectedItem().toString());
                    preTempFuel.add(fuelInfoDelivery.get(i));
                }
            // The row count now equals the number of saved tanks, so later rebuilds keep one row
            // per tank.
            noOfTank = preTempFuel.size();
            if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
                setCylinderAdapter();
            }
        }
    }

    /**
     * Builds the state list without duplicates, sorted, with the prompt at position 0. Counties
     * and cities are then seeded from entries that match element 0 of the list before them, which
     * is the prompt at that point. The saved address's choices are selected by text.
     */
    private void setStateCountyCityItems() {
        if (countyStateDataArrayList.size() > 0 && countyStateDataArrayList != null) {
            for (int i = 0; i < countyStateDataArrayList.size(); i++) {
                if (!stateList.contains(countyStateDataArrayList.get(i).getState()))
                    stateList.add(countyStateDataArrayList.get(i).getState());
            }
        }

        Collections.sort(stateList);

        stateList.add(0, context.getString(R.string.select_state));

        if (stateList.size() > 0) {
            for (int i = 0; i < countyStateDataArrayList.size(); i++) {
                if (stateList.get(0).equalsIgnoreCase(countyStateDataArrayList.get(i).getState()))
                    countyList.add(countyStateDataArrayList.get(i).getCounty());
            }
        }
        Collections.sort(countyList);
        countyList.add(0, context.getString(R.string.select_county));


        if (countyList.size() > 0) {
            for (int i = 0; i < countyStateDataArrayList.size(); i++) {
                if (countyList.get(0).equalsIgnoreCase(countyStateDataArrayList.get(i).getCounty()))
                    cityList.add(countyStateDataArrayList.get(i).getCity());
            }
        }
        Collections.sort(cityList);
        cityList.add(0, context.getString(R.string.select_city));

        stateAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, stateList);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spState.setAdapter(stateAdapter);

        countyAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, countyList);
        countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCounty.setAdapter(countyAdapter);

        cityAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCity.setAdapter(cityAdapter);
        spState.setSelection(stateList.indexOf(address != null ? address.getState() : ""));
        spCounty.setSelection(countyList.indexOf(address != null ? address.getCounty() : ""));
        spCity.setSelection(cityList.indexOf(address != null ? address.getCity() : ""));
        // Listeners are cleared after the programmatic selections; the touch listeners registered
        // in setData attach them again.
        spState.setOnItemSelectedListener(null);
        spCounty.setOnItemSelectedListener(null);
    }

    /**
     * Sorts the types and adds a prompt only when there is more than one, so a single type is
     * preselected; the saved address's type is selected by its text.
     */
    private void setAddressTypeAdaters() {
        Collections.sort(addressTypeList);
        if (addressTypeList.size() > 1)
            addressTypeList.add(0, "Select Address Type");
        ArrayAdapter addrType = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, addressTypeList);
        addrType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAddressType.setAdapter(addrType);
        spAddressType.setSelection(addressTypeList.indexOf(address != null ? address.getAddressType() : ""));

    }

    /**
     * Rebuilds the tank rows for the count chosen in spNoOfTanks. It reuses the row setup of
     * setData, except that touching a tank spinner first warns when no delivery zip has been
     * entered, because the sizes come from the zip.
     */
    private void inflateLayout() {
        noOfTank = Integer.parseInt(spNoOfTanks.getSelectedItem().toString());
        llSignUpTank.removeAllViews();
        // Flags are reset so that after this rebuild, tanks in rows are 1 and all others are 2 for
        // deletion.
        for (FuelTank fuelTank : preTempFuel) {
            fuelTank.setIsPrevious(0);
        }
        for (int i = 0; i < noOfTank; i++) {
            if (numberTanks.size() > 0)
                numberTank = numberTanks.get(i);

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflatedLayout;
            if (addressId > 0)
                inflatedLayout = inflater.inflate(R.layout.edit_tank, null, false);
            else
                inflatedLayout = inflater.inflate(R.layout.add_tank_fuel, null, false);

            llSignUpTank.addView(inflatedLayout);

            final RelativeLayout rlFuelType = llSignUpTank.getChildAt(i).findViewById(R.id.rl_fuel_type);
            final Spinner spnFuel = llSignUpTank.getChildAt(i).findViewById(R.id.sp_fuel_type);
            final RelativeLayout rlTanks = llSignUpTank.getChildAt(i).findViewById(R.id.rl_tank_size);
            final Spinner spnTank = llSignUpTank.getChildAt(i).findViewById(R.id.sp_tank_size);

            fuelAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, fuelTypes);
            fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnFuel.setAdapter(fuelAdapter);

            tankSizeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, tankSizes);
            tankSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spnTank.setAdapter(tankSizeAdapter);

            rlTanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spnTank.performClick();
                }
            });

            rlFuelType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spnFuel.performClick();
                }
            });

            spnFuel.setTag(numberTank);
            spnFuel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int fuelTypeId = Integer.parseInt(fuelTypesId.get(position == AdapterView.INVALID_POSITION ? 0 : position));
                    if ((NumberTanks) spnFuel.getTag() != null)
                        ((NumberTanks) spnFuel.getTag()).setFuelTypes(fuelTypeId);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spnTank.setTag(numberTank);
            spnTank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String tanksize = spnTank.getSelectedItem().toString();
                    if ((NumberTanks) spnTank.getTag() != null)
                        ((NumberTanks) spnTank.getTag()).setTankSize(tanksize);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spnFuel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSignUpStreet.getWindowToken(), 0);
                    return false;
                }
            });

            spnTank.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (etSignUpZip.getText().toString().isEmpty() || etSignUpZip.getText().toString().length() == 0)
                        Toast.makeText(getContext(), "Please select zip code first", Toast.LENGTH_SHORT).show();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSignUpStreet.getWindowToken(), 0);
                    return false;
                }
            });

            if (numberTank != null && numberTank.getFuelTypes() > 0) {
                fuelType = fuelTypeDao.getFuelTypes(numberTank.getFuelTypes());
                spnFuel.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
            }
            if (numberTank != null && !TextUtils.isEmpty(numberTank.getTankSize())) {
                spnTank.setSelection(tankSizes.indexOf(numberTank.getTankSize()));
            }
            if (preTempFuel.size() > 0) {
                if (preTempFuel.size() >= i + 1) {
                    preTempFuel.get(i).setIsPrevious(1);
                    spnTank.setSelection(tankSizes.indexOf(preTempFuel.get(i).getTankSize()));
                    fuelType = fuelTypeDao.getFuelTypes(preTempFuel.get(i).getFuelTypeId());
                    spnFuel.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
                }
            }
        }
        for (FuelTank fuelTank : preTempFuel) {
            if (fuelTank.getIsPrevious() != 1) {
                fuelTank.setIsPrevious(2);
            }
        }
    }

    /**
     * Appends the vehicle sizes and drops the prompt. Items starting with a digit are sorted by
     * number, the others alphabetically ignoring case, and the prompt goes back in first. For
     * example, "250 gal", "Tote", "1,000 gal" and "100 gal" become prompt, "100 gal", "250 gal",
     * "1,000 gal", "Tote".
     */
    private void sortTankSize(ArrayList<String> list) {
        if (vehicleSizes.size() > 0) {
            for (VehicleSize vcSize : vehicleSizes) {
                list.add(list.size(), vcSize.getName());
            }
        }
        ArrayList<String> tempTankSize = new ArrayList<>();
        ArrayList<String> tempTankSizeStr = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).equalsIgnoreCase(context.getString(R.string.select_tank_size))) {
                if (TextUtils.isDigitsOnly(list.get(i).substring(0, 1))) {
                    tempTankSize.add(list.get(i));
                } else {
                    tempTankSizeStr.add(list.get(i));
                }
            }
        }

        Collections.sort(tempTankSizeStr, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        Collections.sort(tempTankSize, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Everything but digits and dots is stripped before parsing, so "1,000 gal"
                // becomes 1000.0, and an item with no digits left compares as 0.
                return Float.compare(Float.parseFloat(!TextUtils.isEmpty(lhs.replaceAll("[^\\d.]", "")) ? lhs.replaceAll("[^\\d.]", "") : "0"),
                        Float.parseFloat(!TextUtils.isEmpty(rhs.replaceAll("[^\\d.]", "")) ? rhs.replaceAll("[^\\d.]", "") : "0"));
            }
        });
        list.clear();
        list.add(context.getString(R.string.select_tank_size));
        list.addAll(tempTankSize);
        list.addAll(tempTankSizeStr);

    }


    /**
     * Needs an exact match in the bare zip list. On a miss it shows a dialog that cannot be
     * cancelled and returns false at once; OK clears the zip, which runs the zip watcher again,
     * and puts focus back on the field.
     */
    private boolean checkZipCode(String name) {
        if (!deliveryZipArrayList.contains(name)) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.service_area)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            etSignUpZip.setText("");
                            etSignUpZip.requestFocus();
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }


    /**
     * The tank count options come from the No_Tanks_Delivery array, the same one setAddressDetail
     * uses to size numberTanks.
     */
    private void setAdaters() {
        tankAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, Arrays.asList(context.getResources().getStringArray(R.array.No_Tanks_Delivery)));
        tankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spNoOfTanks.setAdapter(tankAdapter);
    }

    /**
     * Sets every cylinder's quantity to "1" before binding. The adapter reports changes back
     * through getQuanityValue and getRemove.
     */
    private void setCylinderAdapter() {
        rvCylinderList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        for (int i = 0; i < propaneCylinderArrayList.size(); i++) {
            propaneCylinderArrayList.get(i).setQuantity("1");
        }
        cylinderAdapter = new CylinderAdapter(context, address, 0, propaneCylinderArrayList, false, false, this);
        rvCylinderList.setAdapter(cylinderAdapter);
    }

    /**
     * Both branches add the same prompt, so index 0 is always "Select Fuel Type" with id "0". For
     * example, fuels (4,"A") and (9,"B") give names [prompt,"A","B"] and ids ["0","4","9"].
     */
    private void addValueInFuelType() {
        fuelTypes.clear();
        fuelTypesId.clear();
        if (FfuelTypes.size() > 0) {
            fuelTypes.add(0, "Select Fuel Type");
            fuelTypesId.add(0, "0");
        } else {
            fuelTypes.add(0, "Select Fuel Type");
            fuelTypesId.add(0, "0");
        }
        for (int i = 0; i < FfuelTypes.size(); i++) {
            fuelTypes.add(FfuelTypes.get(i).getName());
            fuelTypesId.add(String.valueOf(FfuelTypes.get(i).getId()));
        }
    }

    /**
     * User types are cached in preferences as a count under "custinfo" and the items under
     * "custinfo_0" and up. The first run writes "Individual" and "Organization" with a synchronous
     * commit, and later runs read them back; a missing item key gives a null entry.
     */
    private void addUserTypeArrayElements() {
        sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();
        int size = sPerfs.getInt("custinfo", 0);

        if (size == 0) {
            userTypeInfoList = new ArrayList<String>();
            userTypeInfoList.add("Individual");
            userTypeInfoList.add("Organization");

            for (int j = 0; j < userTypeInfoList.size(); j++) {
                sEdit.putString("custinfo_" + j, userTypeInfoList.get(j));
            }
            sEdit.putInt("custinfo", userTypeInfoList.size());
            sEdit.commit();
        } else {
            userTypeInfoList = new ArrayList<String>();
            for (int k = 0; k < size; k++) {
                userTypeInfoList.add(sPerfs.getString("custinfo_" + k, null));
            }
        }
    }

    /**
     * Left empty: the settings reply is handled in onReceived, where its body contains
     * "company_setting".
     */
    @Override
    public void settingsReceived(String sResponse) {

    }

    /**
     * Sets the quantity at the adapter position; it acts only when the list has items, and pos
     * must lie within it.
     */
    @Override
    public void getQuanityValue(String itemCount, int pos, int id) {
        if (finalTempTankCylinderDelivery != null && finalTempTankCylinderDelivery.size() > 0)
            finalTempTankCylinderDelivery.get(pos).setQuantity(itemCount);
    }

    /**
     * Applies the flag to every entry whose id matches, whatever the position passed in.
     */
    @Override
    public void getRemove(boolean isRemove, int pos, int id) {
        if (finalTempTankCylinderDelivery != null && finalTempTankCylinderDelivery.size() > 0) {
            for (int i = 0; i < finalTempTankCylinderDelivery.size(); i++) {
                if (id == finalTempTankCylinderDelivery.get(i).getId())
                    finalTempTankCylinderDelivery.get(i).setRemove(isRemove);
            }
        }
    }
}
