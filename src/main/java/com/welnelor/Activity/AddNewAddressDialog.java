/*
 * Shows and runs a dialog for adding or editing a customer's delivery address, including its fuel
 * tanks or propane cylinders, then sends it to the server. Building the dialog calls show(), so
 * onCreate and initView run at once; initView asks for vehicle sizes and state/county data, and
 * that reply arrives in onAddressReceived, which calls setData to fill every list and build the
 * tank rows. Save runs checkValidation (and checkZipCode when zip checking is on), then apiCall
 * builds mainObject and cylinderObj and sends a PUT or POST whose reply comes back through
 * onReceived. Tank sizes, the paired fuel name/id lists and the preTempFuel flags are shared by
 * the row builders, the zip watcher and the save path.
 */
package com.welnelor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Constants;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CountyStateDataDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DeliveryZipDao;
import com.welnelor.Dao.DivisionDao;
import com.welnelor.Dao.DivisionSettingDao;
import com.welnelor.Dao.FuelTankDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.VehicleSizeDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Division;
import com.welnelor.Model.DivisionSettings;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.NumberTanks;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Model.VehicleSize;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.ICountyAddressServerRequest;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.dbadapter.CylinderAdapter;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetAddressType;
import com.welnelor.server.GetStateCounty;
import com.welnelor.server.GetVehicleSize;
import com.welnelor.server.ServerRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewAddressDialog extends Dialog implements OnClickListener, IServerRequest, CylinderAdapter.GetQuantity, ICountyAddressServerRequest {

    /**
     * Set to the dialog's fuelTankCylinder mode after each successful save, so other screens can
     * read which kind of address was saved last.
     */
    public static String fuelCylinder = "";
    /**
     * While true, typing a five-character zip skips the division lookup that replaces tank sizes
     * and fuel types.
     */
    public static boolean isExitZip = false;
    ArrayAdapter<String> fuelAdapter;
    ArrayAdapter<String> tankSizeAdapter;
    ArrayAdapter<String> tankAdapter;
    ArrayAdapter<String> stateAdapter;
    ArrayAdapter<String> countyAdapter;
    ArrayAdapter<String> cityAdapter;
    /**
     * Attached only when the user touches the state spinner and removed again at the end of
     * setStateCountyCityItems, so selections set in code don't trigger it; a real pick reloads the
     * counties for that state, with the placeholder first.
     */
    OnItemSelectedListener stateListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Counties come from the local store that onAddressReceived filled from the server
            // reply.
            countyList = countyStateDataDao.getCountyByState(spState.getSelectedItem().toString());
            countyList.add(0, context.getString(R.string.select_county));
            countyAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, countyList);
            countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spCounty.setAdapter(countyAdapter);
            // Wires the county listener here so that picking a county from the new list reloads
            // its cities.
            spCounty.setOnItemSelectedListener(countyListener);

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    /**
     * Rebuilds the city list from both the chosen state and county, with the "select city"
     * placeholder at index 0 so checkValidation can spot an empty choice.
     */
    OnItemSelectedListener countyListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            cityList = countyStateDataDao.getCityByCounty(spState.getSelectedItem().toString(), spCounty.getSelectedItem().toString());
            cityList.add(0, context.getString(R.string.select_city));
            cityAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, cityList);
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spCity.setAdapter(cityAdapter);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    private ArrayAdapter<String> adapter;
    private Context context;
    /**
     * One model per tank-count option when editing (filled in setAddressDetail); each tank row's
     * spinners take the model at their row index as their tag and write picks back into it.
     */
    private ArrayList<NumberTanks> numberTanks = new ArrayList<>();
    public String gallonLiter;
    private Spinner spNoOfTanks;
    private LinearLayout llTank;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    private ArrayList<String> tankSizes = new ArrayList<>();
    private NumberTanks numberTank;
    private AddressDao addressDao;
    private Address address;
    private AppCompatSpinner spAddressType, spState, spCity, spCounty, spNoTank;
    private FuelTankDao fuelTankDao;
    /**
     * Tanks that were on the saved address, each flagged by the row builders with isPrevious: 0
     * while rows are rebuilt, 1 if a row now shows it, 2 if no row does; apiCall sends every
     * flag-2 tank for removal.
     */
    private ArrayList<FuelTank> preTempFuel = new ArrayList<>();
    /**
     * The fuel tanks saved on the address being edited; setJsonFuelAttribureObject reuses them by
     * row index so their ids go into the request.
     */
    private ArrayList<FuelTank> fuelInfoDelivery = new ArrayList<>();
    private RecyclerView rvCylinderList;
    private ArrayList<TankCylinder> finalTempTankCylinderDelivery = new ArrayList<>();
    private ArrayList<TankCylinder> tankCylinderDelivery = new ArrayList<>();
    private CylinderAdapter cylinderAdapter;
    /**
     * The fuel types from the local store, replaced with a division's own list when a served zip
     * is typed; addValueInFuelType turns them into the two lists below.
     */
    private ArrayList<FuelTypes> FfuelTypes = new ArrayList<>();
    private ArrayList<String> fuelTypes = new ArrayList<>();
    /**
     * Kept the same length and order as fuelTypes, so a fuel spinner position maps straight to a
     * fuel type id.
     */
    private ArrayList<String> fuelTypesId = new ArrayList<>();
    private FuelTypes fuelType;
    private ArrayAdapter<String> fuelTypeAdapter;
    private DivisionSettingDao divisionSettingDao;
    private InternetConnection iConnect;
    private DivisionSettings divisionSettings;
    private FuelTypeDao fuelTypeDao;
    private ArrayList<String> countyList = new ArrayList<>();
    private ArrayList<String> stateList = new ArrayList<>();
    private ArrayList<String> cityList = new ArrayList<>();
    /**
     * Zero for a new address; above zero it selects edit mode, the edit_tank row layout, the
     * update label and a PUT request.
     */
    private int addressId;
    private TextView tvState;
    private ProgressBar pbLoder;
    private EditText etStreet;
    /**
     * Starts at 1, so setData shows one tank row before any count is chosen.
     */
    private int noOfTank = 1;
    private LinearLayout llTankFuel;
    private IServerRequest iServerRequest;
    private ArrayList<PropaneCylinder> propaneCylinderArrayList = new ArrayList<>();
    private String title;
    private Button btnSave, btnCancel;
    private Customer customer = null;
    private LinearLayout llMain;
    private EditText etSubAccount;
    /**
     * Fuel-tank part of the request, keyed by "0", "1", and so on; apiCall recreates it on every
     * save.
     */
    private JSONObject mainObject = new JSONObject();
    private TextView tvTitle;

    private RelativeLayout rlCity, rlState;
    private LinearLayout rlCounty;
    private RelativeLayout rlNoOfTanks;
    private CountyStateDataDao countyStateDataDao;
    private ArrayList<String> addressTypeList = new ArrayList<>();
    /**
     * Cylinder part of the request, keyed by index like mainObject.
     */
    private JSONObject cylinderObj = new JSONObject();
    private DeliveryZipDao deliveryZipDao;
    private ProgressDialog progressDialog;
    /**
     * Zip suggestions for the zip field, one entry per zip taken from every division's delivery
     * locations.
     */
    private ArrayList<String> deliveryZipArrayList = new ArrayList<>();
    /**
     * The text "true" turns on zip checking; any other value, including the empty default, turns
     * it off.
     */
    private String zip_enabled = "";
    private TextView tvZip;
    private AutoCompleteTextView etZip;
    /**
     * The "CylinderTank" value shows the cylinder list and hides the tank rows; "both" becomes
     * "FuelTank" in setData, and other values keep the tank rows.
     */
    private String fuelTankCylinder = "";
    private ArrayList<FuelTank> finalFuelTankList = new ArrayList<>();
    private VehicleSizeDao vehicleSizeDao;
    private ArrayList<VehicleSize> vehicleSizes = new ArrayList<>();
    private DivisionDao divisionDao;
    /**
     * Set by the zip watcher from the typed zip; getJsonRequestAddress adds its id as division_id
     * only when one was found.
     */
    private Division division;
    private ImageView ivCancel;
    private OnDialogBtnClicked onDialogBtnClicked;
    /**
     * Only when true does a successful save call onDialogBtnClicked.
     */
    private boolean isFromDelivery = false;
    private String openFromOrder;

    /**
     * Stores the arguments and creates the tank and vehicle DAOs before show(), because show()
     * runs onCreate and the setup that follows relies on them.
     */
    public AddNewAddressDialog(Context context, IAddNewAddressDialog IAddNewAddressDialog, String title,
                               int addressId, String openFromOrder, String fuelTankCylinderLower,
                               Address address, OnDialogBtnClicked onDialogBtnClicked) {
        super(context);
        this.context = context;
        this.title = title;
        this.address = address;
        this.addressId = addressId;
        // The dialog handles its own server replies in onReceived.
        this.iServerRequest = this;
        this.fuelTankCylinder = fuelTankCylinderLower;
        this.openFromOrder = openFromOrder;
        fuelTankDao = new FuelTankDao(context);
        vehicleSizeDao = new VehicleSizeDao(context);
        this.onDialogBtnClicked = onDialogBtnClicked;
        show();
    }

    /**
     * Same setup as the other constructor, but also records whether the dialog was opened from a
     * delivery flow, which controls the callbacks after a save.
     */
    public AddNewAddressDialog(Context context, IAddNewAddressDialog IAddNewAddressDialog, String title, int addressId,
                               String openFromOrder, String fuelTankCylinderLower, Address address,
                               OnDialogBtnClicked onDialogBtnClicked, boolean isFromDelivery) {
        super(context);
        this.context = context;
        this.title = title;
        this.address = address;
        this.addressId = addressId;
        this.iServerRequest = this;
        this.fuelTankCylinder = fuelTankCylinderLower;
        this.openFromOrder = openFromOrder;
        fuelTankDao = new FuelTankDao(context);
        vehicleSizeDao = new VehicleSizeDao(context);
        this.onDialogBtnClicked = onDialogBtnClicked;
        this.isFromDelivery = isFromDelivery;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_address);
        // A transparent window background plus the full-width, wrap-height layout params makes the
        // dialog span the screen width without the default frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        // Back and outside touches can't close it; only the cancel button or icon can.
        setCancelable(false);
        initView();
    }

    /**
     * Finds the views and starts both network fetches. Without a connection only the alert is
     * shown, and setData never runs because it waits for the state/county reply.
     */
    private void initView() {
        ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llTank = (LinearLayout) findViewById(R.id.ll_tank);
        spNoTank = ((AppCompatSpinner) findViewById(R.id.spTankList));
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnSave = (Button) findViewById(R.id.btn_save);
        etStreet = (EditText) findViewById(R.id.et_Street);
        spCity = ((AppCompatSpinner) findViewById(R.id.sp_city));
        spState = ((AppCompatSpinner) findViewById(R.id.sp_state));
        spCounty = ((AppCompatSpinner) findViewById(R.id.sp_county));
        spAddressType = ((AppCompatSpinner) findViewById(R.id.sp_address_type));
        pbLoder = (ProgressBar) findViewById(R.id.pb_loder);
        etZip = (AutoCompleteTextView) findViewById(R.id.et_zip);
        etSubAccount = (EditText) findViewById(R.id.et_subaccount);
        llMain = (LinearLayout) findViewById(R.id.ll_main_address);
        rvCylinderList = (RecyclerView) findViewById(R.id.rv_cylinder_list);
        llTankFuel = (LinearLayout) findViewById(R.id.ll_tank_fuel);
        rlNoOfTanks = (RelativeLayout) findViewById(R.id.rl_no_of_tanks);
        rlState = (RelativeLayout) findViewById(R.id.rl_state);
        rlCounty = (LinearLayout) findViewById(R.id.rl_county);
        tvZip = (TextView) findViewById(R.id.tv_zip);
        tvState = (TextView) findViewById(R.id.tv_state);
        rlCity = (RelativeLayout) findViewById(R.id.rl_city);
        iConnect = new InternetConnection(getContext());
        spNoOfTanks = ((Spinner) findViewById(R.id.sp_no_of_tanks));
        // The loader stays visible until onAddressReceived or onReceived hides it.
        pbLoder.setVisibility(View.VISIBLE);
        if (iConnect.isConnectingToInternet()) {
            new GetVehicleSize(context, false).GetVehicleApi();
            // Passing this routes the reply to onAddressReceived, which then builds the form.
            new GetStateCounty(context, this).getStateCountyApi();
        } else {
            Utils.showAlertDialogForInternet(getContext());
        }
        Utils.hideSoftKeyboardDialog(this, llMain);
        divisionSettingDao = new DivisionSettingDao(context);
        divisionDao = new DivisionDao(context);
    }

    /**
     * Fills the form after the state/county data has arrived: it reads settings, picks the zip
     * suggestions or the default tank sizes, loads fuel types and the saved address, builds the
     * first tank rows and wires every listener. It ends with setAddressDetail, which overwrites
     * the rows with the saved address's tanks.
     */
    private void setData() {
        // Vehicle size names are added to tankSizes by sortTankSize, so they must be loaded before
        // any tank list is sorted.
        vehicleSizes.addAll(vehicleSizeDao.getVehicleSize());
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getContext());
        gallonLiter = sPerfs.getString("gallon_liter", "");
        zip_enabled = sPerfs.getString("zip_enabled_", "");

        if (fuelTankCylinder.equalsIgnoreCase("both")) {
            fuelTankCylinder = "FuelTank";
        }
        Log.e("zip_enabled", "zip_enabled=====" + zip_enabled);
        tvTitle.setText(title);
        btnSave.setText(addressId > 0 ? context.getResources().getString(R.string.update_address) : context.getResources().getString(R.string.save_address));
        customer = new CustomerDao(context).getCustomer();
        addressDao = new AddressDao(context);
        deliveryZipDao = new DeliveryZipDao(context);
        countyStateDataDao = new CountyStateDataDao(context);
        setTintDarkDrawable(btnSave);
        setTintDarkDrawable(btnCancel);
        if (zip_enabled.equals("true")) {
            // Splits every division's comma-joined delivery locations into single zips; for
            // divisions "11111,22222" and "33333" the builder holds "11111,22222,33333," and split
            // gives three entries, since the trailing empty piece is dropped.
            if (deliveryZipArrayList != null && deliveryZipArrayList.size() > 0) {
                deliveryZipArrayList.clear();
            }
            ArrayList<Division> divisionList = divisionDao.getDivisionDetails();
            StringBuilder sb = new StringBuilder();
            for (Division division : divisionList) {
                sb.append(division.getDeliveryLocations()).append(",");
            }
            for (String deliveryZip : sb.toString().split(",")) {
                if (deliveryZip.contains(","))
                    deliveryZip.replace(",", "");
                deliveryZipArrayList.add(deliveryZip);
            }
            adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, deliveryZipArrayList);
            // A threshold of 1 shows matching zips after the first typed character.
            etZip.setThreshold(1);
            etZip.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // With zip checking off no division gives the tank sizes, so the default list is used.
            addTankSize();
        }

        fuelTypeDao = new FuelTypeDao(getContext());
        FfuelTypes = fuelTypeDao.getFuelTypes();
        pbLoder.setVisibility(View.VISIBLE);
        // The address types come back later through onReceived, which fills and sorts the address
        // type spinner.
        new GetAddressType(context, this).getAddressTypeApi();
        propaneCylinderArrayList = new PropaneCylinderDao(context).getPropaneCylinder();
        // Replaces the address given to the constructor with the stored record for addressId.
        address = addressDao.getAddressFromId(addressId);
        if (address != null) {
            fuelInfoDelivery.addAll(address.getFuelTypesArrayList());
            if (addressId > 0) {
                // Cylinder records are kept only when editing; apiCall uses them to send each
                // cylinder's id and removal flag.
                tankCylinderDelivery = address.getTankCylinderArrayList();
            }
        }
        addValueInFuelType();//fuel types
        fuelTypeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, fuelTypes);
        fuelTypeAdapter.setDropDownViewResource(R.layout.spinner_item);
        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
            llTankFuel.setVisibility(View.GONE);
            // In cylinder mode the tank rows are hidden and the cylinder list is shown.
            setCylinderAdapter();
        } else {
            llTankFuel.setVisibility(View.VISIBLE);
        }
        setAdaters();
        // Builds noOfTank rows the same way inflateLayout does; see there for how selections and
        // preTempFuel flags are set.
        llTank.removeAllViews();
        for (FuelTank fuelTank : preTempFuel) {
            fuelTank.setIsPrevious(0);
        }
        for (int i = 0; i < noOfTank; i++) {
            if (numberTanks.size() > 0) {
                numberTank = numberTanks.get(i);
            }
            View addviewfuel = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (addressId > 0) {
                addviewfuel = inflater.inflate(R.layout.edit_tank, null, false);
            } else {
                addviewfuel = inflater.inflate(R.layout.add_tank_fuel, null, false);
            }
            llTank.addView(addviewfuel);

            // Each row is read back through getChildAt(i) right after it is added, so row i's
            // spinners always belong to tank i.
            final RelativeLayout rlFuelTypes = (RelativeLayout) llTank.getChildAt(i).findViewById(R.id.rl_fuel_type);
            final Spinner spnFuel = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_fuel_type);

            final RelativeLayout rlTankSize = (RelativeLayout) llTank.getChildAt(i).findViewById(R.id.rl_tank_size);
            final Spinner spnTank = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_tank_size);
            // With zip checking on, tankSizes stays empty until a served zip is typed, so the size
            // spinner gets no adapter yet.
            if (tankSizes.size() > 0) {
                tankSizeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, tankSizes);
                tankSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnTank.setAdapter(tankSizeAdapter);
            }
            fuelAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, fuelTypes);
            fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnFuel.setAdapter(fuelAdapter);
            // With a single fuel type addValueInFuelType adds no placeholder, so that type is the
            // only choice and the spinner is locked.
            if (fuelTypes.size() == 1) {
                spnFuel.setEnabled(false);
            }
            rlTankSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spnTank.performClick();
                }
            });
            rlFuelTypes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spnFuel.performClick();
                }
            });
            // The row's model rides on the spinner as its tag; while numberTanks is empty the tag
            // is null and picks aren't recorded.
            spnFuel.setTag(numberTank);
            spnFuel.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the position through the paired id list; with ids ["0","3","5"] picking
                    // position 2 stores fuel type 5, and an invalid position falls back to index
                    // 0.
                    int fuelTypeId = Integer.parseInt(fuelTypesId.get(position == AdapterView.INVALID_POSITION ? 0 : position));
                    NumberTanks rowModel = (NumberTanks) spnFuel.getTag();
                    if (rowModel != null)
                        rowModel.setFuelTypes(fuelTypeId);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spnTank.setTag(numberTank);
            spnTank.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String tankSize = spnTank.getSelectedItem().toString();
                    NumberTanks rowModel = (NumberTanks) spnTank.getTag();
                    if (rowModel != null)
                        rowModel.setTankSize(tankSize);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Hides the keyboard opened by the street field; returning false lets the spinner
            // still open.
            spnFuel.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(etStreet.getWindowToken(), 0);
                    return false;
                }
            });
            spnTank.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(etStreet.getWindowToken(), 0);
                    return false;
                }
            });
            // The row model's saved choices are applied first, then the saved tank for the same
            // row, if any, overrides them and is marked as shown (flag 1).
            if (numberTank != null && numberTank.getFuelTypes() > 0) {
                fuelType = fuelTypeDao.getFuelTypes(numberTank.getFuelTypes());
                spnFuel.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
            }
            if (numberTank != null && !TextUtils.isEmpty(numberTank.getTankSize()))
                spnTank.setSelection(tankSizes.indexOf(numberTank.getTankSize()));

            if (preTempFuel.size() > 0 && preTempFuel.size() >= i + 1) {
                preTempFuel.get(i).setIsPrevious(1);
                spnTank.setSelection(tankSizes.indexOf(preTempFuel.get(i).getTankSize()));
                fuelType = fuelTypeDao.getFuelTypes(preTempFuel.get(i).getFuelTypeId());
                spnFuel.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
            }
        }
        // Saved tanks with no row, for example the third of three when two rows are shown, get
        // flag 2 so apiCall sends them for removal.
        for (FuelTank fuelTank : preTempFuel) {
            if (fuelTank.getIsPrevious() != 1) {
                fuelTank.setIsPrevious(2);
            }
        }
        etZip.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With zip checking on, clearing the zip empties the tank sizes, so the rows
                // rebuilt below have no sizes to pick.
                if (editable.length() == 0 && zip_enabled.equals("true")) {
                    tankSizes.clear();
                }
                // A full five-character zip with zip checking on looks up the division that serves
                // it; an unserved zip shows the service-area alert and leaves tank sizes and fuel
                // types as they were.
                if (zip_enabled.equals("true") && editable.length() == 5 && !isExitZip) {
                    if (checkZipCode()) {
                        division = divisionDao.getDivisionDetailsByZipCode(editable.toString());
                        if (division != null && division.getId() > 0) {
                            if (divisionSettingDao.getDivisionCompanySettings(division.getId(),
                                    Constants.PROPANE_TANK_SIZE) != null) {
                                // The division's tank-size setting is a comma-separated list; it
                                // replaces tankSizes and then goes through sortTankSize, which
                                // adds vehicle sizes and the placeholder.
                                String[] tankSize = divisionSettingDao.getDivisionCompanySettings(division.getId(),
                                        Constants.PROPANE_TANK_SIZE).getGetDropDownValue().split(",");
                                if (tankSize.length > 0) {
                                    tankSizes.clear();
                                }
                                for (int i = 0; i < tankSize.length; i++) {
                                    tankSizes.add(tankSize[i]);
                                }
                                sortTankSize(tankSizes);
                                tankSizeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, tankSizes);
                            }
                            // Fuel choices are narrowed to those the division offers, and the
                            // paired name/id lists are rebuilt from them.
                            FfuelTypes.clear();
                            FfuelTypes.addAll(fuelTypeDao.getFuelTypesByDivisionId(division.getId()));
                            addValueInFuelType();
                        }
                    }

                }
                // After any edit to the zip, the tank count goes back to the first option and the
                // rows are rebuilt with the current sizes and fuel types.
                spNoOfTanks.setSelection(0);
                inflateLayout();
            }

        });
        rlNoOfTanks.setOnClickListener(this);
        spNoOfTanks.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                inflateLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spNoOfTanks.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(etStreet.getWindowToken(), 0);
                return false;
            }
        });
        // The state and county listeners are attached only on touch, so setSelection calls made in
        // code don't reload the lists below them.
        spState.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spState.setOnItemSelectedListener(stateListener);
                return false;
            }
        });
        spCounty.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spCounty.setOnItemSelectedListener(countyListener);
                return false;
            }
        });
        ivCancel.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Runs last so the saved address values land on spinners whose adapters already exist.
        setAddressDetail();
    }

    /**
     * Rebuilds the tank rows for the count picked in spNoOfTanks; the option text must parse as an
     * integer. Each row gets fresh fuel and size adapters, and row i is seeded from numberTanks[i]
     * and then from the saved tank i, which marks that tank as shown. Saved tanks with no row
     * afterwards get flag 2, the removal marker apiCall reads.
     */
    private void inflateLayout() {
        noOfTank = Integer.parseInt(spNoOfTanks.getSelectedItem().toString());
        llTank.removeAllViews();
        // Clearing every flag first means only the tanks shown by this rebuild end up with flag 1.
        for (FuelTank fuelTank : preTempFuel) {
            fuelTank.setIsPrevious(0);
        }
        for (int i = 0; i < noOfTank; i++) {
            // numberTank is only updated while numberTanks has models; otherwise every row shares
            // the last value, which starts as null.
            if (numberTanks.size() > 0) {
                numberTank = numberTanks.get(i);
            }
            View addviewfuel = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (addressId > 0) {
                addviewfuel = inflater.inflate(R.layout.edit_tank, null, false);
            } else {
                addviewfuel = inflater.inflate(R.layout.add_tank_fuel, null, false);
            }
            llTank.addView(addviewfuel);
            final RelativeLayout rlFuelTypes = (RelativeLayout) llTank.getChildAt(i).findViewById(R.id.rl_fuel_type);
            final Spinner spnFuel = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_fuel_type);

            final RelativeLayout rlTankSize = (RelativeLayout) llTank.getChildAt(i).findViewById(R.id.rl_tank_size);
            final Spinner spnTank = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_tank_size);
            fuelAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, fuelTypes);
            fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnFuel.setAdapter(fuelAdapter);

            tankSizeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, tankSizes);
            tankSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnTank.setAdapter(tankSizeAdapter);

            rlTankSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spnTank.performClick();
                }
            });
            rlFuelTypes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spnFuel.performClick();
                }
            });

            spnFuel.setTag(numberTank);
            spnFuel.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int fuelTypeId = Integer.parseInt(fuelTypesId.get(position == AdapterView.INVALID_POSITION ? 0 : position));
                    NumberTanks rowModel = (NumberTanks) spnFuel.getTag();
                    if (rowModel != null)
                        rowModel.setFuelTypes(fuelTypeId);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spnTank.setTag(numberTank);
            spnTank.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String tankSize = spnTank.getSelectedItem().toString();
                    NumberTanks rowModel = (NumberTanks) spnTank.getTag();
                    if (rowModel != null)
                        rowModel.setTankSize(tankSize);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spnFuel.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(etStreet.getWindowToken(), 0);
                    return false;
                }
            });
            spnTank.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only warns when no zip is entered; the size list still opens.
                    if (etZip.getText().toString().isEmpty() || etZip.getText().toString().length() == 0) {
                        Toast.makeText(getContext(), "Please select zip code first", Toast.LENGTH_SHORT).show();
                    }
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(etStreet.getWindowToken(), 0);
                    return false;
                }
            });
            if (numberTank != null && numberTank.getFuelTypes() > 0) {
                fuelType = fuelTypeDao.getFuelTypes(numberTank.getFuelTypes());
                spnFuel.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
            }
            if (numberTank != null && !TextUtils.isEmpty(numberTank.getTankSize()))
                spnTank.setSelection(tankSizes.indexOf(numberTank.getTankSize()));


            // preTempFuel.size() >= i + 1 checks that a saved tank exists at this row index before
            // it is applied.
            if (preTempFuel.size() > 0 && preTempFuel.size() >= i + 1) {
                preTempFuel.get(i).setIsPrevious(1);
                spnTank.setSelection(tankSizes.indexOf(preTempFuel.get(i).getTankSize()));
                fuelType = fuelTypeDao.getFuelTypes(preTempFuel.get(i).getFuelTypeId());
                spnFuel.setSelection(fuelTypes.indexOf(fuelType != null ? fuelType.getName() : ""));
            }
        }
        for (FuelTank fuelTank : preTempFuel) {
            if (fuelTank.getIsPrevious() != 1) {
                fuelTank.setIsPrevious(2);
            }
        }
    }

    /**
     * Rebuilds preTempFuel from the rows on screen, one FuelTank per row holding the shown size
     * and the fuel type id found by name within the current division; division must be set or the
     * id lookup throws.
     */
    private void getPreviousTankFuelValues() {
        preTempFuel = new ArrayList<>();
        for (int i = 0; i < llTank.getChildCount(); i++) {
            RelativeLayout rlFuelTypes = (RelativeLayout) llTank.getChildAt(i).findViewById(R.id.rl_fuel_type);

            final Spinner spnFuel = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_fuel_type);

            final RelativeLayout rlTankSize = (RelativeLayout) llTank.getChildAt(i).findViewById(R.id.rl_tank_size);
            final Spinner spnTank = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_tank_size);
            FuelTank fuelTank = new FuelTank();
            fuelTank.setTankSize(spnTank.getSelectedItem().toString());
            FuelTypes selectedFuelType = fuelTypeDao.getFuelTypeIdByDivisionId(spnFuel.getSelectedItem().toString(), division.getId());
            fuelTank.setFuelTypeId(selectedFuelType != null ? selectedFuelType.getId() : 0);
            preTempFuel.add(fuelTank);
        }
    }

    /**
     * The tank-count options come from a string array resource; inflateLayout parses the chosen
     * option's text as the row count.
     */
    private void setAdaters() {
        List<String> list = Arrays.asList(context.getResources().getStringArray(R.array.No_Tanks_Delivery));
        tankAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, list);
        tankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spNoOfTanks.setAdapter(tankAdapter);
    }

    /**
     * Runs once from setStateCountyCityItems (the list may still be empty then) and again when the
     * address types arrive, each time selecting the saved address's type if it is in the list.
     */
    private void setAddressTypeAdaters() {
        Collections.sort(addressTypeList);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, addressTypeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAddressType.setAdapter(adapter);
        spAddressType.setSelection(addressTypeList.indexOf(address != null ? address.getAddressType() : ""));
    }

    /**
     * Every catalogue cylinder's quantity is set to "1" before the list is shown; quantity and
     * removal changes come back through getQuanityValue and getRemove.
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
     * DrawableCompat.wrap gives a drawable that setTint can colour on older platform versions too;
     * the wrapped drawable must be set back as the background for the tint to show.
     */
    private void setTintDarkDrawable(Button mButton) {
        {
            Drawable wrapDrawable = DrawableCompat.wrap(mButton.getBackground());
            DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(R.color.app_theme_main));
            mButton.setBackground(wrapDrawable);
        }
    }

    /**
     * Adds one fuel-tank entry to mainObject under key index, built from the row's fuel and size
     * spinners. A row index within fuelInfoDelivery reuses and updates that saved tank so its id
     * is sent; a higher index gets a new FuelTank. Rows whose fuel id is 0 (the placeholder) add
     * nothing.
     */
    private void setJsonFuelAttribureObject(Spinner fuelSpinner, Spinner tankSpinner, int index, boolean isRemove) {
        // An invalid spinner position falls back to index 0, the placeholder id "0" when more than
        // one fuel type exists.
        int fuelTypeId = Integer.parseInt(fuelTypesId.get(fuelSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION ? 0 : fuelSpinner.getSelectedItemPosition()));
        String tankSize = tankSpinner.getSelectedItem().toString();
        FuelTank fuelTank = new FuelTank();

        if (index > fuelInfoDelivery.size() - 1) {
            fuelTank.setFuelTypeId(fuelTypeId);
            fuelTank.setTankSize(tankSize);
        } else {
            fuelTank = fuelInfoDelivery.get(index);
            fuelTank.setFuelTypeId(fuelTypeId);
            fuelTank.setTankSize(tankSize);
        }
        if (fuelTypeId > 0) {
            try {
                mainObject.put("" + index, getFuelTankRequest(tankSpinner.getSelectedItem().toString(),
                        fuelTank != null ? "" + fuelTank.getFuelTypeId() : "0", fuelTank != null
                                ? "" + fuelTank.getId() : "0", isRemove));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the form for a saved address. numberTanks gets one empty model per tank-count option.
     * With zip checking on, the zip is kept only if it appears in the delivery-zip suggestions.
     */
    private void setAddressDetail() {
        // The state, county, city and address-type spinners are set up even for a new address,
        // where each starts on its placeholder.
        setStateCountyCityItems();
        if (address != null) {
            numberTanks = new ArrayList<>();
            List<String> list = Arrays.asList(context.getResources().getStringArray(R.array.No_Tanks_Delivery));
            for (int i = 0; i < list.size(); i++) {
                numberTanks.add(new NumberTanks());
            }
            System.out.println("notanks==>" + numberTanks.size());
            etSubAccount.setText(address.getSubAccountNo());
            etStreet.setText(address.getStreet());
            // A saved zip outside the delivery-zip list is cleared so the user must pick a served
            // one.
            if (!zip_enabled.equals("true") || deliveryZipArrayList.contains(address.getZip())) {
                etZip.setText(address.getZip());
            } else {
                etZip.setText("");
            }
            spNoOfTanks.setSelection(list.indexOf(fuelInfoDelivery != null ? fuelInfoDelivery.size() + "" : 0));
            preTempFuel = new ArrayList<>();
            llTank.removeAllViews();
            if (fuelInfoDelivery != null) {
                for (int i = 0; i < fuelInfoDelivery.size(); i++) {
                    View addviewfuel = null;
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Saved tanks always use the edit_tank layout, one row per tank.
                    addviewfuel = inflater.inflate(R.layout.edit_tank, null, false);
                    llTank.addView(addviewfuel);
                    final RelativeLayout rlFuelTypes = (RelativeLayout) llTank.getChildAt(i).findViewById(R.id.rl_fuel_type);
                    final Spinner spnFuel = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_fuel_type);

                    final RelativeLayout rlTankSize = (RelativeLayout) llTank.getChildAt(i).findViewById(R.id.rl_tank_size);
                    final Spinner spnTank = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_tank_size);
                    final ImageView removeIcon = (ImageView) llTank.getChildAt(i).findViewById(R.id.iv_remove);

                    fuelAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, fuelTypes);
                    fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnFuel.setAdapter(fuelAdapter);
                    tankSizeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, tankSizes);
                    tankSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnTank.setAdapter(tankSizeAdapter);
                    rlTankSize.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            spnTank.performClick();
                        }
                    });
                    rlFuelTypes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            spnFuel.performClick();
                        }
                    });

                    // When the saved size or fuel is missing from the current list, position 1 is
                    // chosen, the first real entry after the placeholder.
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
                    if (spnTank.getSelectedItem() != null)
                        numberTanks.get(i).setTankSize(spnTank.getSelectedItem().toString());
                    // Each saved tank is kept in preTempFuel so later rebuilds in inflateLayout
                    // can flag the tanks that lose their rows for removal.
                    preTempFuel.add(fuelInfoDelivery.get(i));
                }
            }
            // Keeps noOfTank equal to the number of saved tank rows just built.
            noOfTank = preTempFuel.size();
            if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
                setCylinderAdapter();
            }
        }
    }

    /**
     * Fills the state, county and city spinners and selects the saved values. When editing, an
     * unknown state falls back to the first state's counties, and an unknown county to the first
     * county's cities. For a new address each list is sorted and then gets its placeholder at
     * index 0, the value checkValidation rejects.
     */
    private void setStateCountyCityItems() {
        if (address != null) {
            stateList = countyStateDataDao.getStates();
            Collections.sort(stateList);
            countyList = countyStateDataDao.getCountyByState(address.getState());
            if (countyList.size() == 0 && stateList.size() > 0) {
                countyList = countyStateDataDao.getCountyByState(stateList.get(0));
            }
            Collections.sort(countyList);
            cityList = countyStateDataDao.getCityByCounty(address.getState(), address.getCounty());
            if (cityList.size() == 0 && countyList.size() > 0) {
                cityList = countyStateDataDao.getCityByCounty(countyList.get(0));
            }
            Collections.sort(cityList);
        } else {
            stateList = countyStateDataDao.getStates();
            Collections.sort(stateList);
            stateList.add(0, context.getString(R.string.select_state));
            if (stateList.size() > 0) {
                countyList = countyStateDataDao.getCountyByState(stateList.get(0));
            }
            Collections.sort(countyList);
            countyList.add(0, context.getString(R.string.select_county));
            if (countyList.size() > 0) {
                cityList = countyStateDataDao.getCityByCounty(countyList.get(0));
            }
            Collections.sort(cityList);
            cityList.add(0, context.getString(R.string.select_city));
        }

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

        setAddressTypeAdaters();
        // Detaching the listeners here means the selections above don't reload the counties or
        // cities; they come back when the user touches a spinner.
        spState.setOnItemSelectedListener(null);
        spCounty.setOnItemSelectedListener(null);
    }

    /**
     * Builds one tank entry with size and fuel type id; id and _destroy are added only when
     * editing an address and the id isn't "null", which is what "" + id gives for a null id.
     * _destroy is 1 for a removal, which also deletes the tank from the local table, and false
     * otherwise.
     */
    private JSONObject getFuelTankRequest(String tankSize, String fuelTypeId, String id, boolean isRemove) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tank_size", tankSize);
            obj.put("fuel_type_id", fuelTypeId);
            if (addressId > 0 && id != null && !id.equalsIgnoreCase("null")) {
                obj.put("id", id);
                obj.put("_destroy", isRemove ? (Object) 1 : (Object) (false));
                if (isRemove) {
                    fuelTankDao.clearTableWithAddressFuelId(Integer.parseInt(id));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Builds one cylinder entry with quantity and catalogue id. When editing an address that has
     * saved cylinders, _destroy is always added, and the saved record id is added only if it
     * parses to a number above zero.
     */
    private JSONObject getCylinderTankRequest(String quantity, String id, String propaneId, boolean isRemove) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("quantity", quantity);
            obj.put("propane_cylinder_id", id);
            if (addressId > 0 && tankCylinderDelivery != null && tankCylinderDelivery.size() > 0) {
                if (propaneId != null && !propaneId.equalsIgnoreCase("null") && Integer.parseInt(propaneId) > 0) {
                    obj.put("id", propaneId);
                }
                obj.put("_destroy", isRemove ? (Object) 1 : (Object) (false));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Rebuilds the paired name and id lists from FfuelTypes. With two or more types a placeholder
     * goes first with id "0": types A(3) and B(5) give names [placeholder, A, B] and ids
     * ["0","3","5"]. With one type there is no placeholder, and with none both lists end up empty.
     */
    private void addValueInFuelType() {
        fuelTypes.clear();
        fuelTypesId.clear();
        if (FfuelTypes.size() > 1) {
            fuelTypes.add(0, "Select Fuel Type");
            fuelTypesId.add(0, "0");
        }
        for (int i = 0; i < FfuelTypes.size(); i++) {
            fuelTypes.add(FfuelTypes.get(i).getName());
            fuelTypesId.add(String.valueOf(FfuelTypes.get(i).getId()));
        }
    }

    /**
     * The first call saves the default sizes to preferences as TankSize_0, TankSize_1, and so on,
     * with their count under "size"; later calls read that many entries back, so the saved list is
     * reused instead of the defaults.
     */
    private void addTankSize() {
        tankSizes = new ArrayList<>();
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getContext());
        sEdit = sPerfs.edit();
        int size = sPerfs.getInt("size", 0);

        if (size == 0) {
            tankSizes = new ArrayList<>();
            tankSizes.add("Select Tank/ Cage Size");
            tankSizes.add("100");
            tankSizes.add("120");
            tankSizes.add("150");
            tankSizes.add("200");
            tankSizes.add("250");
            tankSizes.add("320");
            tankSizes.add("500");
            tankSizes.add("1,000");
            tankSizes.add("2,000");
            tankSizes.add("18,000");
            tankSizes.add("30,000");

            tankSizes.add("Unknown");
            tankSizes.add("Other");

            for (int i = 0; i < tankSizes.size(); i++) {
                sEdit.putString("TankSize_" + i, tankSizes.get(i));
            }

            sEdit.putInt("size", tankSizes.size());
            sEdit.commit();
        } else {
            tankSizes = new ArrayList<>();

            for (int i = 0; i < size; i++) {
                tankSizes.add(sPerfs.getString("TankSize_" + i, null));
            }
        }
        sortTankSize(tankSizes);
    }

    /**
     * Adds the vehicle size names, drops the placeholder, puts entries that start with a digit
     * ahead of the rest, and puts the placeholder back at index 0. ["Other", "1,000", "250",
     * "Unknown"] becomes [placeholder, "250", "1,000", "Other", "Unknown"]. Numeric entries are
     * compared by their digits and dots only, so "1,000" counts as 1000, and an entry with no
     * digits counts as 0.
     */
    private void sortTankSize(ArrayList<String> tankSize) {
        if (vehicleSizes.size() > 0) {
            for (VehicleSize vehicleSize : vehicleSizes) {
                tankSize.add(tankSize.size(), vehicleSize.getName());
            }
        }
        ArrayList<String> textTankSizes = new ArrayList<>();
        ArrayList<String> numericTankSizes = new ArrayList<>();
        for (int i = 0; i < tankSize.size(); i++) {
            if (!tankSize.get(i).equalsIgnoreCase(context.getString(R.string.select_tank_size))) {
                // An entry is split by its first character only, so "2,000" counts as numeric and
                // "Other" as text.
                if (TextUtils.isDigitsOnly(tankSize.get(i).substring(0, 1)))
                    numericTankSizes.add(tankSize.get(i));
                else
                    textTankSizes.add(tankSize.get(i));
            }

        }
        Collections.sort(textTankSizes, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        Collections.sort(numericTankSizes, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                float lhsSize = !TextUtils.isEmpty(lhs.replaceAll("[^\\d.]", "")) ? Float.parseFloat(lhs.replaceAll("[^\\d.]", "")) : 0;
                float rhsSize = !TextUtils.isEmpty(rhs.replaceAll("[^\\d.]", "")) ? Float.parseFloat(rhs.replaceAll("[^\\d.]", "")) : 0;
                return Float.compare(lhsSize, rhsSize);
            }
        });
        tankSize.clear();
        tankSize.add(context.getString(R.string.select_tank_size));
        tankSize.addAll(numericTankSizes);
        tankSize.addAll(textTankSizes);
    }

    /**
     * The cancel button also resets the address adapter's dialog flag and informs the profile
     * screen, while the close icon only dismisses. Save needs checkValidation to pass, and with
     * zip checking on checkZipCode too; since && stops at the first false, the service-area alert
     * only appears once the fields are valid.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == btnCancel.getId()) {
            dismiss();
            AddressAdapter.isFuelUpdateDialogShow = false;
            CustomerProfileFrag.getInstance().getCancelCallBack();
        } else if (v.getId() == ivCancel.getId()) {
            dismiss();
        } else if (v.getId() == btnSave.getId()) {
            if (zip_enabled.equals("true")) {
                if (checkValidation() && checkZipCode()) {
                    apiCall();
                }
            } else if (checkValidation()) {
                apiCall();
            }
        } else if (v.getId() == rlNoOfTanks.getId()) {
            spNoOfTanks.performClick();
        }
    }

    /**
     * Builds the tank or cylinder part of the request, then sends the address as a PUT to the
     * address's own path when editing, or a POST when adding. The reply goes to onReceived through
     * iServerRequest.
     */
    private void apiCall() {
        mainObject = new JSONObject();
        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
            if (addressId > 0) {
                // When editing an address with no saved cylinders, every catalogue cylinder is
                // sent with quantity "1" and the id of the saved cylinder that matches its
                // catalogue id, or "0" when none matches.
                if (tankCylinderDelivery.size() == 0) {
                    for (int i = 0; i < propaneCylinderArrayList.size(); i++) {
                        try {
                            PropaneCylinder propaneCylinder = propaneCylinderArrayList.get(i);
                            TankCylinder matchingCylinder = null;
                            ArrayList<TankCylinder> savedCylinders = address.getTankCylinderArrayList();
                            for (int j = 0; j < savedCylinders.size(); j++) {
                                if (savedCylinders.get(j).getPropaneCylinderId() == propaneCylinder.getId()) {
                                    matchingCylinder = savedCylinders.get(j);
                                    break;
                                }
                            }
                            String cylinderId = matchingCylinder != null ? matchingCylinder.getId() + "" : "0";
                            String quantity = "1";
                            propaneCylinder.setQuantity(quantity);
                            cylinderObj.put("" + i, getCylinderTankRequest(propaneCylinder.getQuantity(),
                                    propaneCylinder != null ? propaneCylinder.getId() + ""
                                            : "0", cylinderId, false));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With saved cylinders, one entry goes per saved cylinder, always with
                    // quantity 1 and its own removal flag.
                    for (int i = 0; i < tankCylinderDelivery.size(); i++) {
                        try {
                            TankCylinder tankCylinder = tankCylinderDelivery.get(i);
                            PropaneCylinder pCylinder = new PropaneCylinderDao(context).getCylinderByPropaneId(tankCylinder
                                    .getPropaneCylinderId());
                            int quantity = 1;
                            cylinderObj.put("" + i, getCylinderTankRequest(quantity + "",
                                    pCylinder != null ? pCylinder.getId() + ""
                                            : "0", tankCylinder != null
                                            ? tankCylinder.getId() + "" : "0",
                                    tankCylinder != null ? tankCylinder.isRemove() : false));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                for (int i = 0; i < propaneCylinderArrayList.size(); i++) {
                    try {
                        PropaneCylinder propaneCylinder = propaneCylinderArrayList.get(i);
                        String quantity = "1";
                        propaneCylinder.setQuantity(quantity);
                        cylinderObj.put("" + i, getCylinderTankRequest(propaneCylinder.getQuantity(),
                                propaneCylinder != null ? propaneCylinder.getId() + ""
                                        : "0", "0", false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // A new fuel-tank address also sends every catalogue cylinder with quantity "1".
            if (address == null) {
                for (int i = 0; i < propaneCylinderArrayList.size(); i++) {
                    try {
                        PropaneCylinder propaneCylinder = propaneCylinderArrayList.get(i);
                        String quantity = "1";
                        propaneCylinder.setQuantity(quantity);
                        cylinderObj.put("" + i, getCylinderTankRequest(propaneCylinder.getQuantity(),
                                propaneCylinder != null ? propaneCylinder.getId() + ""
                                        : "0", "0", false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            int i;
            // i is declared outside the loop so the removal entries after it can go on numbering
            // past the rows.
            for (i = 0; i < llTank.getChildCount(); i++) {
                final Spinner spnFuel = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_fuel_type);

                final Spinner spnTank = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_tank_size);

                setJsonFuelAttribureObject(spnFuel, spnTank, i, false);

            }
            // Tanks that were on the address before but are no longer shown are sent for removal
            for (FuelTank fuelTank : preTempFuel) {
                if (!TextUtils.isEmpty(fuelTank.getId()) && !fuelTank.getId().equals("null")
                        && fuelTank.getIsPrevious() == 2) {
                    try {
                        // i += 1 runs before the key is made, so with two rows (keys "0" and "1")
                        // the first removal goes under "3" and the next under "4".
                        mainObject.put("" + (i += 1), getFuelTankRequest(fuelTank.getTankSize(),
                                fuelTank != null ? "" + fuelTank.getFuelTypeId() : "0",
                                fuelTank != null ? "" + fuelTank.getId() : "0", true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        ServerRequest request = addressId > 0 ? new ServerRequest(context, "https://app.delivery-portal.example/api/v2/delivery_addresses/" + addressId, ServerType.ServerRequestType.PUT, getJsonRequestAddress(), iServerRequest, true, true) :
                new ServerRequest(context, "https://app.delivery-portal.example/api/v2/delivery_addresses", ServerType.ServerRequestType.POST, getJsonRequestAddress(), iServerRequest, true, true);
        request.execute();
    }

    /**
     * Passes only when the trimmed zip maps to a stored division with a nonzero id and a non-empty
     * delivery-location list; otherwise it shows the service-area alert and focuses the zip field
     * again when the alert is closed.
     */
    private boolean checkZipCode() {
        Division zipDivision = divisionDao.getDivisionDetailsByZipCode(etZip.getText().toString().trim());
        System.out.println("====>delivery");
        if (zipDivision == null ||
                zipDivision.getId() == 0 ||
                zipDivision.getDeliveryLocations().length() == 0) {
            new AlertDialog.Builder(context).setMessage(R.string.service_area).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    etZip.requestFocus();
                }
            }).show();
            return false;
        }
        return true;
    }

    /**
     * Checks, in order: an address type exists, the street is filled, state, county and city
     * aren't their placeholders, and the zip is filled; the first failure shows a toast and
     * returns false. In fuel-tank mode each row also needs a real fuel type and a tank size past
     * position 0, the placeholder slot.
     */
    private boolean checkValidation() {

        if (spAddressType.getSelectedItemPosition() ==
                AdapterView.INVALID_POSITION) {
            Utils.showToast(context, "Please select address type");
            return false;
        } else if (TextUtils.isEmpty(etStreet.getText().toString().trim())) {
            Utils.showToast(context, "Please fill street address");
            return false;
        } else if (spState.getSelectedItem().toString().equalsIgnoreCase(context.getString(R.string.select_state))) {
            Utils.showToast(context, "Please select State");
            return false;
        } else if (spCounty.getSelectedItem().toString().equalsIgnoreCase(context.getString(R.string.select_county))) {
            Utils.showToast(context, "Please select County");
            return false;
        } else if (spCity.getSelectedItem().toString().equalsIgnoreCase(context.getString(R.string.select_city))) {
            Utils.showToast(context, "Please select City");
            return false;
        } else if (TextUtils.isEmpty(etZip.getText().toString().trim())) {
            Utils.showToast(context, "Please fill Zip");
            return false;
        } else {
            if (fuelTankCylinder.equalsIgnoreCase("FuelTank")) {
                for (int i = 0; i < llTank.getChildCount(); i++) {
                    final Spinner spnTank = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_tank_size);
                    final Spinner spnFuel = (Spinner) llTank.getChildAt(i).findViewById(R.id.sp_fuel_type);
                    if (spnFuel.getSelectedItem().toString().contains("Select Fuel Type") || spnFuel.getSelectedItem().toString().isEmpty()) {
                        Utils.showToast(context, "Please select fuel type");
                        return false;
                    } else if (spnTank.getSelectedItemPosition() == 0) {
                        Utils.showToast(context, "Please select tank size");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Wraps the address fields, both attribute objects and the division id (if any) under
     * delivery_address, next to customer_id, company_id, the stored device id and order_propane.
     * customer must already be loaded by setData; any exception makes it return null.
     */
    private JSONObject getJsonRequestAddress() {
        JSONObject obj = null;
        try {
            SharedPreferences sharedpreferences = context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            obj = new JSONObject();
            JSONObject update_deling_address = new JSONObject();
            obj.put("customer_id", customer.getId());
            obj.put("company_id", Constants.COMPANY_ID);
            update_deling_address.put("street", etStreet.getText().toString().trim());
            update_deling_address.put("city", spCity.getSelectedItem().toString());
            update_deling_address.put("state", spState.getSelectedItem().toString());
            update_deling_address.put("county", spCounty.getSelectedItem().toString());
            update_deling_address.put("zip_code", etZip.getText().toString().trim());
            update_deling_address.put("address_type", spAddressType.getSelectedItem().toString());
            update_deling_address.put("sub_account_number", etSubAccount.getText().toString().trim());
            update_deling_address.put("fuel_tanks_attributes", mainObject);
            update_deling_address.put("cylinder_tanks_attributes", cylinderObj);
            if (division != null && division.getId() > 0) {
                update_deling_address.put("division_id", division.getId());
                Log.i("division_id===>", division.getId() + "");
            }
            update_deling_address.put("cylinder_tanks_attributes", cylinderObj);

            obj.put("device_id", sharedpreferences.getString(Constants.DEVICE_ID, ""));
            obj.put("order_propane", true);
            obj.put("delivery_address", update_deling_address);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    /**
     * Tells replies apart by the text they contain. "message" is checked first, so a body holding
     * both keys is treated as a message: the dialog closes and the message is shown. A saved
     * address replaces its local tanks, is stored, and is passed to the profile screen before the
     * delivery callbacks run. An address-type array fills the type spinner.
     */
    @Override
    public void onReceived(String result) {
        try {
            if (pbLoder.getVisibility() == View.VISIBLE) {
                pbLoder.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(result)) {
                if (result.contains("message")) {
                    dismiss();
                    AddressAdapter.isFuelUpdateDialogShow = false;
                    fuelCylinder = fuelTankCylinder;
                    JSONObject obj = new JSONObject(result);
                    Toast.makeText(context, obj.optString("message"), Toast.LENGTH_SHORT).show();
                } else if (result.contains("delivery_address")) {
                    dismiss();
                    AddressAdapter.isFuelUpdateDialogShow = false;
                    fuelCylinder = fuelTankCylinder;
                    Address savedAddress = Parsing.getNewAddress(result, context, false);

                    // The address's local tank records are cleared before it is inserted, so tanks
                    // the server no longer returns aren't kept.
                    fuelTankDao.clearTableWithAddressId(savedAddress.getId());

                    addressDao.insertAddress(savedAddress, customer.getId());
                    // The adapter flag ends up true only when the dialog was opened with
                    // "openDialog".
                    if (openFromOrder.equalsIgnoreCase("openDialog")) {
                        AddressAdapter.isFuelUpdateDialogShow = true;
                    } else {
                        AddressAdapter.isFuelUpdateDialogShow = false;
                    }
                    if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
                        if (savedAddress.getTankCylinderArrayList() != null) {
                            for (int i = 0; i < savedAddress.getTankCylinderArrayList().size(); i++) {
                            }
                            CustomerProfileFrag.getInstance().addNewAddressForCylinder(savedAddress, addressId > 0 ? true : false);
                        }
                    } else {
                        savedAddress.setFuelTypesArrayList(savedAddress.getFuelTypesArrayList());
                        CustomerProfileFrag.getInstance().addNewAddress(savedAddress, addressId > 0 ? true : false);
                    }
                    // Which delivery callback runs depends on the profile screen's service-request
                    // flag at save time.
                    if (isFromDelivery && !CustomerProfileFrag.isFromServiceRequest) {
                        onDialogBtnClicked.onAddressSaved();
                    } else if (isFromDelivery && CustomerProfileFrag.isFromServiceRequest) {
                        onDialogBtnClicked.onAddressSavedFromService();
                    }
                } else if (result.contains("address_type")) {
                    // The reply is a JSON array of objects, and each one's address_type is added
                    // to the list before it is sorted.
                    JSONArray addressTypeArray = new JSONArray(result);
                    for (int i = 0; i < addressTypeArray.length(); i++) {
                        JSONObject addressTypeObject = addressTypeArray.optJSONObject(i);
                        addressTypeList.add(addressTypeObject.optString("address_type"));
                    }
                    setAddressTypeAdaters();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a quantity from the cylinder list into the entry at that position; nothing happens
     * while finalTempTankCylinderDelivery is empty.
     */
    @Override
    public void getQuanityValue(String quantity, int position, int id) {
        if (finalTempTankCylinderDelivery != null && finalTempTankCylinderDelivery.size() > 0) {
            finalTempTankCylinderDelivery.get(position).setQuantity(quantity);
        }
    }

    /**
     * Sets the removal flag on every entry whose id matches; positions aren't used.
     */
    @Override
    public void getRemove(boolean isRemove, int position, int id) {
        if (finalTempTankCylinderDelivery != null && finalTempTankCylinderDelivery.size() > 0) {
            for (int i = 0; i < finalTempTankCylinderDelivery.size(); i++) {
                if (id == (finalTempTankCylinderDelivery.get(i).getId())) {
                    finalTempTankCylinderDelivery.get(i).setRemove(isRemove);
                }
            }
        }
    }

    /**
     * Handles the state/county reply: the unprocessable-entity string shows the same-login logout
     * dialog and stops. Otherwise the array is stored locally and setData builds the form. If
     * parsing fails, setData still runs, using whatever county data is already stored.
     */
    @Override
    public void onAddressReceived(String result) {
        try {
            if (result.equalsIgnoreCase(context.getString(R.string.unprocess_entity))) {
                Utils.showLogoutSameLoginDialog(context);
                return;
            }
            if (pbLoder != null) {
                if (pbLoder.getVisibility() == View.VISIBLE) {
                    pbLoder.setVisibility(View.GONE);
                }
            }
            if (result.equalsIgnoreCase(context.getString(R.string.unprocess_entity))) {
                Utils.showLogoutSameLoginDialog(context);
                return;
            }
            JSONArray countyStateArray = new JSONArray(result);
            Parsing.getCountyStateData(context, countyStateArray, false);
            Log.i("States===>", result);
            setData();
            // The hint toast shows only when adding a new address.
            if (addressId == 0)
                Utils.showToast(context, context.getResources().getString(R.string.add_new_address_info));
        } catch (Exception e) {
            e.printStackTrace();
            setData();
        }
    }

    /**
     * Used only when the dialog was opened with isFromDelivery set; which method runs depends on
     * the profile screen's service-request flag.
     */
    public interface OnDialogBtnClicked {
        void onAddressSaved();

        void onAddressSavedFromService();
    }

    interface IAddNewAddressDialog {
        void onNewAddress(int addressId);
    }
}
