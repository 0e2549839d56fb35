/*
 * Drives one order from tank type to preview through state held in fields. onCreateView reads the
 * saved tank-type setting and either asks for it or calls tankTypeCheck, which opens
 * AddressDialog. onAddressSelect loads selectedAddress and requests the zone price. onReceived
 * stores it and calls setAdapter, which fills the division options and the fuel-tank or cylinder
 * list. The cylinder callbacks write quantities and removals back into selectedAddress, which
 * checkValidation and openPreview then read. The steps must run in that order, since setAdapter,
 * the callbacks and Preview all use selectedAddress.
 */
package com.welnelor.Activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Constants;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CompanySettingDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DivisionSettingDao;
import com.welnelor.Dao.PropaneCylinderDao;
import com.welnelor.Dao.VehicleSizeDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.DivisionSettings;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.dbadapter.CylinderAdapter;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetZonePrice;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The order form. The tank type comes from the "fuelCylindeTank_" setting, or from
 * DeliveryTypeDialog when the company offers both. AddressDialog picks the address, its zone
 * price is fetched, and the address is shown with its fuel tanks (AddressAdapter) or cylinders
 * (CylinderAdapter) together with the order details. Preview builds the OrderDelivery from the
 * objects the adapter filled and opens PreviewOrderPaymentInvoiceFrag.
 */
public class DeliveryFrag extends Fragment implements AddressDialog.iAddressDialog, IServerRequest, CylinderAdapter.GetQuantity, View.OnClickListener {

    /**
     * Set by SuccessDialog when an order is finished with Exit or Add More.
     */
    public static boolean isExitZip;
    /**
     * Set only when the view is first inflated; nothing in this class clears it.
     */
    private static DeliveryFrag instance;

    /**
     * Kept across onCreateView calls, so a second call returns the same filled-in view instead of
     * inflating a new one.
     */
    private View view;
    private RecyclerView rvOrderAddress, rvOrderCylinder;
    private TextView tvOrderTotal, tvDeliveryDay;
    private LinearLayout llOrderDetails;
    private Spinner spPaymentType;
    private EditText etPipeInfo, etFillLocation, etTankType, etOrderNote;
    private Button btnPreview;
    private SharedPreferences sPerfs;
    private InternetConnection iConnect;
    private ProgressDialog dialog;
    private AddressDialog addressDialog;
    private AddressDao addressDao;
    private DivisionSettingDao divisionSettingDao;
    /**
     * Compared case-insensitively with "CylinderTank" throughout; any other value is handled as a
     * fuel-tank order.
     */
    private String fuelTankCylinder = "FuelTank";
    /**
     * couponValue is handed unchanged to the preview and is null when no coupon argument came;
     * deliveryDay stays empty until a date is picked, then holds it as month-day-year.
     */
    private String couponValue, deliveryDay = "";
    /**
     * 0 when the arguments carry no "fuelId", because Bundle.getInt defaults to 0, and 0 turns off
     * the tank filter in onAddressSelect.
     */
    private int fuelId;
    /**
     * The one address being ordered; the adapters and the quantity callbacks change its lists in
     * place, and openPreview swaps them briefly.
     */
    private Address selectedAddress;
    /**
     * Empty until setAdapter, after which it holds exactly selectedAddress.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private ArrayList<String> paymentList = new ArrayList<>();
    /**
     * Null when the reply has no "zone_price" object or cannot be parsed; the adapter then prices
     * without it.
     */
    private JSONObject zonePrice;
    /**
     * Both false until setDivisionOptions has read the division of the chosen address.
     */
    private boolean isDeliveryDayEnabled, isFillLocationEnabled;

    public DeliveryFrag() {
    }

    /**
     * The screen whose view was built most recently; AddressAdapter reports to it.
     */
    public static DeliveryFrag getInstance() {
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.getInstance().setOnItemSelected(this);
        // The shared screen value; the profile screen sets 10 and the service request screen 4.
        Constants.CURRENT_FRAGMENT = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once, so coming back from the preview keeps the form as it was filled in.
        if (view == null) {
            view = inflater.inflate(R.layout.delivery_frag, container, false);
            instance = this;
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
            ((TextView) view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.order_delivery));
            if (getArguments() != null) {
                // Only arguments that carry a fuel id narrow the tanks; otherwise this stays 0.
                fuelId = getArguments().getInt("fuelId");
                couponValue = getArguments().getString(CouponFrag.DISCOUNT_VALUE);
            }
            initView(view);
            // sPerfs is created in initView, so initView must run before this read.
            String fuelCylinderTank = sPerfs.getString("fuelCylindeTank_", "");
            if (fuelCylinderTank.equalsIgnoreCase("both")) {
                new DeliveryTypeDialog(getActivity(), this, "delivery");
            } else {
                // Only "CylinderTank" picks cylinders; an empty or unknown setting, e.g. "", falls
                // back to "FuelTank".
                tankTypeCheck(fuelCylinderTank.equalsIgnoreCase("CylinderTank") ? "CylinderTank" : "FuelTank");
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Takes the address adapter off its list, which unregisters its receiver.
        if (rvOrderAddress != null) rvOrderAddress.setAdapter(null);
    }

    /**
     * Must run before tankTypeCheck and the zone-price request, which use iConnect, dialog and the
     * DAOs created here.
     */
    private void initView(View view) {
        rvOrderAddress = (RecyclerView) view.findViewById(R.id.rv_order_address);
        rvOrderCylinder = (RecyclerView) view.findViewById(R.id.rv_order_cylinder);
        tvOrderTotal = (TextView) view.findViewById(R.id.tv_order_total);
        tvDeliveryDay = (TextView) view.findViewById(R.id.tv_order_delivery_day);
        llOrderDetails = (LinearLayout) view.findViewById(R.id.ll_order_details);
        spPaymentType = (Spinner) view.findViewById(R.id.sp_payment_type);
        etPipeInfo = (EditText) view.findViewById(R.id.et_pipe_info);
        etFillLocation = (EditText) view.findViewById(R.id.et_fill_location);
        etTankType = (EditText) view.findViewById(R.id.et_tank_type);
        etOrderNote = (EditText) view.findViewById(R.id.et_order_note);
        btnPreview = (Button) view.findViewById(R.id.btn_order_preview);
        rvOrderAddress.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvOrderCylinder.setLayoutManager(new LinearLayoutManager(getActivity()));
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        iConnect = new InternetConnection(getActivity());
        dialog = new ProgressDialog(getActivity());
        addressDao = new AddressDao(getActivity());
        divisionSettingDao = new DivisionSettingDao(getActivity());
        btnPreview.setOnClickListener(this);
        tvDeliveryDay.setOnClickListener(this);
    }

    /**
     * Called with "FuelTank" or "CylinderTank"; the address is chosen next.
     */
    public void tankTypeCheck(String type) {
        // Stored before the address dialog opens, so onAddressSelect and setAdapter see the chosen
        // type.
        fuelTankCylinder = type;
        if (iConnect.isConnectingToInternet()) {
            // Kept in a field so onAddressSelect can dismiss it.
            addressDialog = new AddressDialog(getActivity(), this, "delivery");
        } else {
            Utils.showAlertDialogForInternet(getActivity());
        }
    }

    @Override
    public void onAddressSelect(int id) {
        // Closes the address dialog if it still shows.
        if (addressDialog != null && addressDialog.isShowing()) {
            addressDialog.dismiss();
        }
        // A missing id leaves the form unchanged and sends no zone-price request.
        selectedAddress = addressDao.getAddressFromId(id);
        if (selectedAddress == null) {
            return;
        }
        // Ordering one fuel from today's prices keeps only the tanks of that fuel, if any.
        if (fuelId > 0 && fuelTankCylinder.equalsIgnoreCase("FuelTank")) {
            ArrayList<FuelTank> tanks = new ArrayList<>();
            for (FuelTank fuelTank : selectedAddress.getFuelTypesArrayList()) {
                // Example: fuelId 3 with tanks of fuel 1, 3 and 3 keeps the two fuel-3 tanks; with
                // no fuel-3 tank the full list stays.
                if (fuelTank.getFuelTypeId() == fuelId) {
                    tanks.add(fuelTank);
                }
            }
            if (tanks.size() > 0) {
                selectedAddress.setFuelTypesArrayList(tanks);
            }
        }
        if (iConnect.isConnectingToInternet()) {
            // The reply comes back through onReceived, which builds the lists.
            new GetZonePrice(getActivity(), this, dialog, id, true).GetZonePriceApi();
        } else {
            Utils.showAlertDialogForInternet(getActivity());
        }
    }

    @Override
    public void addNewAddress() {
        // This screen may already be replaced by HomeFrag here, so the activity is taken from
        // HomeActivity.
        Utils.navigateFrag(HomeActivity.getInstance(), new CustomerProfileFrag(true, false));
    }

    @Override
    public void finishServiceFragment(String status) {
        // Any other status does nothing; commitNow makes the replacement happen before this call
        // returns.
        if (status.equalsIgnoreCase("finish")) {
            HomeFrag home = new HomeFrag();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, home).commitNow();
        }
    }

    /**
     * The zone price reply. Without a zone price the form is still shown, priced without it.
     */
    @Override
    public void onReceived(String response) {
        // A session-conflict reply shows the sign-out dialog and builds no list.
        if (response.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
            Utils.showLogoutSameLoginDialog(getActivity());
            return;
        }
        try {
            // optJSONObject gives null for a missing or non-object key; a reply that is not JSON
            // throws and is caught below.
            zonePrice = new JSONObject(response).optJSONObject("zone_price");
        } catch (Exception e) {
            e.printStackTrace();
            zonePrice = null;
        }
        // Reached for every other reply, so the list appears even without a zone price.
        setAdapter();
    }

    private void setAdapter() {
        // A new list on each address choice, so the adapter never holds the address chosen before.
        addressList = new ArrayList<>();
        addressList.add(selectedAddress);
        // Runs before the adapters so the payment spinner and the optional fields match the
        // division of this address.
        setDivisionOptions(selectedAddress.getDivisionId());
        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
            rvOrderAddress.setVisibility(View.GONE);
            rvOrderCylinder.setVisibility(View.VISIBLE);
            ArrayList<PropaneCylinder> cylinders = getCylinders(selectedAddress);
            // The adapter is still set, so the list shows empty and checkValidation later refuses
            // the order.
            if (cylinders.size() == 0) {
                Toast.makeText(getActivity(), getString(R.string.order_no_cylinders), Toast.LENGTH_SHORT).show();
            }
            // The adapter gets the cylinders in the order of the address's TankCylinder list,
            // which lets getQuanityValue and getRemove map a row position straight to its
            // TankCylinder.
            rvOrderCylinder.setAdapter(new CylinderAdapter(getActivity(), selectedAddress, 0, cylinders, true, false, this));
            // Cylinder orders always count their single address, so the details show at once
            // without waiting for a checkbox.
            setInDeliveryDetails(true, true);
        } else {
            rvOrderCylinder.setVisibility(View.GONE);
            rvOrderAddress.setVisibility(View.VISIBLE);
            // AddressAdapter casts its context to an Activity.
            rvOrderAddress.setAdapter(new AddressAdapter(getActivity(), addressList, false, zonePrice));
        }
    }

    /**
     * Payment types, delivery day and fill location follow the address's division settings,
     * with the company's payment types as fallback.
     */
    private void setDivisionOptions(int divisionId) {
        // The division value wins only when present and not empty; otherwise the company setting
        // of the same key is used.
        DivisionSettings payment = divisionSettingDao.getDivisionCompanySettings(divisionId, Constants.PAYMENT_TYPE);
        if (payment == null || TextUtils.isEmpty(payment.getGetDropDownValue())) {
            payment = new CompanySettingDao(getActivity()).getCompanySettings(Constants.PAYMENT_TYPE);
        }
        paymentList = new ArrayList<>();
        if (payment != null && !TextUtils.isEmpty(payment.getGetDropDownValue())) {
            // Example: "Cash,Check, ,Card" gives three entries; the blank piece is skipped and
            // each kept entry passes through Utils.cashToCod.
            for (String type : payment.getGetDropDownValue().split(",")) {
                if (!TextUtils.isEmpty(type.trim())) {
                    paymentList.add(Utils.cashToCod(getActivity(), type.trim()));
                }
            }
        }
        // An empty list leaves the spinner without a selection, which checkValidation refuses.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, paymentList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPaymentType.setAdapter(adapter);
        // Only a stored value equal to "true", ignoring case, turns a field on; a missing setting
        // turns it off.
        isDeliveryDayEnabled = isEnabled(divisionId, Constants.DELIVERY_DATE);
        isFillLocationEnabled = isEnabled(divisionId, Constants.TANK_LOCATION);
        tvDeliveryDay.setVisibility(isDeliveryDayEnabled ? View.VISIBLE : View.GONE);
        etFillLocation.setVisibility(isFillLocationEnabled ? View.VISIBLE : View.GONE);
    }

    private boolean isEnabled(int divisionId, String key) {
        DivisionSettings settings = divisionSettingDao.getDivisionCompanySettings(divisionId, key);
        // A null settings row or any other value, e.g. "1", counts as off.
        return settings != null && "true".equalsIgnoreCase(settings.getGetDropDownValue());
    }

    /**
     * The address's cylinders as catalogue entries for CylinderAdapter, in the same order. Each
     * cylinder takes the catalogue's size and price where it has none, and starts at quantity 1.
     */
    private ArrayList<PropaneCylinder> getCylinders(Address address) {
        ArrayList<PropaneCylinder> cylinders = new ArrayList<>();
        PropaneCylinderDao propaneCylinderDao = new PropaneCylinderDao(getActivity());
        for (TankCylinder tankCylinder : address.getTankCylinderArrayList()) {
            // A cylinder missing from the catalogue gets an entry built from the address's own id,
            // size and price.
            PropaneCylinder propaneCylinder = propaneCylinderDao.getCylinderByPropaneId(tankCylinder.getPropaneCylinderId());
            if (propaneCylinder == null) {
                propaneCylinder = new PropaneCylinder();
                propaneCylinder.setId(tankCylinder.getPropaneCylinderId());
                propaneCylinder.setTankSize(tankCylinder.getTankSize());
                propaneCylinder.setPrice(tankCylinder.getFuelTypePrice());
            }
            // The gaps are filled both ways: the address's cylinder takes the catalogue size and
            // price where its own are empty.
            if (TextUtils.isEmpty(tankCylinder.getTankSize())) {
                tankCylinder.setTankSize(propaneCylinder.getTankSize());
            }
            if (TextUtils.isEmpty(tankCylinder.getFuelTypePrice())) {
                tankCylinder.setFuelTypePrice(propaneCylinder.getPrice());
            }
            // Example: "2.5" becomes "2"; an empty, null or unparseable quantity becomes "1",
            // because any exception leads to the default.
            tankCylinder.setQuantity(toWholeNumber(tankCylinder.getQuantity(), "1"));
            // The catalogue entry starts with the same quantity as the address cylinder it stands
            // for.
            propaneCylinder.setQuantity(tankCylinder.getQuantity());
            cylinders.add(propaneCylinder);
        }
        return cylinders;
    }

    @Override
    public void getQuanityValue(String quantity, int position, int id) {
        ArrayList<TankCylinder> tankCylinders = selectedAddress.getTankCylinderArrayList();
        // A position outside the list is ignored; a cleared field is stored as "0", which
        // getOrderedCylinders leaves out.
        if (position >= 0 && position < tankCylinders.size()) {
            tankCylinders.get(position).setQuantity(toWholeNumber(quantity, "0"));
        }
    }

    @Override
    public void getRemove(boolean isRemove, int position, int id) {
        ArrayList<TankCylinder> tankCylinders = selectedAddress.getTankCylinderArrayList();
        if (position >= 0 && position < tankCylinders.size()) {
            // The removal flag makes getOrderedCylinders skip the row whatever its quantity.
            tankCylinders.get(position).setRemove(isRemove);
        }
    }

    /**
     * The preview parses cylinder quantities as whole numbers: "2.0" becomes "2".
     */
    private String toWholeNumber(String value, String empty) {
        try {
            // The int cast truncates toward zero: "2.9" gives "2" and "-1.5" gives "-1".
            return String.valueOf((int) Float.parseFloat(value));
        } catch (Exception e) {
            return empty;
        }
    }

    /**
     * Shows the order details under the list while an address is checked. For cylinders the
     * running total is hidden, since the preview prices them with their fees.
     */
    public void setInDeliveryDetails(boolean isShow, boolean isCylinder) {
        llOrderDetails.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // The details and the total are toggled separately, so a fuel order with its address
        // unchecked hides both.
        tvOrderTotal.setVisibility(isCylinder ? View.GONE : View.VISIBLE);
    }

    /**
     * The address total that AddressAdapter summed from its tank rows.
     */
    public void setTotalGallons(float total) {
        // The context is taken from the view, so this needs only the view that was built, not an
        // attached activity.
        tvOrderTotal.setText(tvOrderTotal.getContext().getString(R.string.order_estimated_total, Utils.convert2DecimalPlace(total)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvDeliveryDay.getId()) {
            showDatePicker();
        } else if (v.getId() == btnPreview.getId()) {
            if (checkValidation()) {
                openPreview();
            }
        }
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar chosen = Calendar.getInstance();
                // DatePicker and Calendar both count months from 0, so the picked month passes
                // straight through.
                chosen.set(year, month, day);
                // Locale.US keeps the digits and separators the same whatever the device language.
                deliveryDay = new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(chosen.getTime());
                tvDeliveryDay.setText(deliveryDay);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is one second before now, so today can still be picked while earlier days
        // cannot.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * An address must be checked and hold something to order, and a payment type and, where the
     * division schedules deliveries, a delivery day must be chosen. An empty gallons field is
     * focused through AddressAdapter's receiver; typed gallons must reach the division's minimum.
     */
    private boolean checkValidation() {
        // For fuel orders this depends on the isSelected flag that AddressAdapter sets when the
        // address is checked.
        if (getSelectedAddresses().size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.order_choose_address), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (fuelTankCylinder.equalsIgnoreCase("CylinderTank")) {
            if (getOrderedCylinders().size() == 0) {
                Toast.makeText(getActivity(), getString(R.string.order_enter_quantity), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            ArrayList<FuelTank> tanks = selectedAddress.getFuelTypesArrayList();
            // Example: quantities "", "0", "5" set hasQuantity; quantities "", "0" leave it false
            // with emptyPosition 0, the first tank to focus.
            int emptyPosition = -1;
            boolean hasQuantity = false;
            for (int i = 0; i < tanks.size(); i++) {
                if (Utils.parseFloat(tanks.get(i).getQuantity()) > 0) {
                    hasQuantity = true;
                } else if (emptyPosition < 0) {
                    emptyPosition = i;
                }
            }
            if (!hasQuantity) {
                Toast.makeText(getActivity(), getString(R.string.order_enter_quantity), Toast.LENGTH_SHORT).show();
                if (emptyPosition >= 0) {
                    // Sent only when some tank is empty; the position is counted within the tanks
                    // of the one shown address.
                    Intent intent = new Intent(Constants.MY_RECEIVER_ACTION);
                    intent.putExtra("position", emptyPosition);
                    getActivity().sendBroadcast(intent);
                }
                return false;
            }
            // Gallons typed below the division's minimum are refused, as when leaving the field,
            // also when Preview is tapped without leaving it; a tank that names a vehicle has none.
            DivisionSettings minimum = divisionSettingDao.getDivisionCompanySettings(selectedAddress.getDivisionId(), Constants.MINIMUM_GALLONS);
            // A missing minimum gives 0, and since no positive quantity is below 0, no tank fails;
            // "99.9" truncates to 99.
            int minGallons = minimum != null ? (int) Utils.parseFloat(minimum.getGetDropDownValue()) : 0;
            for (FuelTank tank : tanks) {
                // Example: minimum 100 and a "gallon" tank of 50 whose size names no vehicle is
                // refused; tanks with another reading type are not checked.
                boolean typed = "gallon".equalsIgnoreCase(tank.getReadingValue()) || "liter".equalsIgnoreCase(tank.getReadingValue());
                if (typed && Utils.parseFloat(tank.getQuantity()) > 0 && Utils.parseFloat(tank.getQuantity()) < minGallons
                        && new VehicleSizeDao(getActivity()).getVehicleByName(text(tank.getTankSize()).trim()) == null) {
                    Toast.makeText(getActivity(), getString(R.string.value_should) + " " + minGallons + " gallons", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        // Either check catches an empty payment list, since the spinner then has no selected item.
        if (paymentList.size() == 0 || spPaymentType.getSelectedItem() == null) {
            Toast.makeText(getActivity(), getString(R.string.order_choose_payment), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The day is required only when the division enables it; otherwise an empty day passes.
        if (isDeliveryDayEnabled && TextUtils.isEmpty(deliveryDay)) {
            Toast.makeText(getActivity(), getString(R.string.order_choose_day), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private ArrayList<Address> getSelectedAddresses() {
        ArrayList<Address> selected = new ArrayList<>();
        for (Address address : addressList) {
            // Cylinder orders take every address in addressList; fuel orders take only checked
            // ones.
            if (fuelTankCylinder.equalsIgnoreCase("CylinderTank") || address.isSelected()) {
                selected.add(address);
            }
        }
        return selected;
    }

    private ArrayList<TankCylinder> getOrderedCylinders() {
        ArrayList<TankCylinder> ordered = new ArrayList<>();
        for (TankCylinder tankCylinder : selectedAddress.getTankCylinderArrayList()) {
            // Example: quantities 2 (removed), 0 and 3 yield only the third cylinder.
            if (!tankCylinder.isRemove() && Utils.parseFloat(tankCylinder.getQuantity()) > 0) {
                ordered.add(tankCylinder);
            }
        }
        return ordered;
    }

    /**
     * Builds the order from the addresses as the adapters left them and opens the preview with
     * the order, the tank type and the coupon chosen before, if any.
     */
    private void openPreview() {
        // Missing customer fields become empty strings through text() below.
        Customer customer = new CustomerDao(getActivity()).getCustomer();
        OrderDelivery orderDelivery = new OrderDelivery();
        orderDelivery.setReferenceType(fuelTankCylinder);
        orderDelivery.setPaymentType(spPaymentType.getSelectedItem().toString());
        // A day picked earlier is dropped from the order when the division does not schedule
        // deliveries.
        orderDelivery.setDeliveryDay(isDeliveryDayEnabled ? deliveryDay : "");
        orderDelivery.setDeliveryDateLabel(sPerfs.getString("delivery_date_label", ""));
        orderDelivery.setUserName(text(customer.getName()));
        orderDelivery.setUserEmail(text(customer.getEmail()));
        orderDelivery.setPhone(text(customer.getPhoneNumber()));
        orderDelivery.setUserCompanyName(text(customer.getCompanyName()));
        orderDelivery.setBillingStreetAddress(text(customer.getStreet()));
        orderDelivery.setBillingCity(text(customer.getCity()));
        orderDelivery.setBillingState(text(customer.getState()));
        orderDelivery.setBillingZip(text(customer.getZip()));
        orderDelivery.setTankPipeInfo(etPipeInfo.getText().toString().trim());
        String fillLocation = etFillLocation.getText().toString().trim();
        // Enabled but left blank gives "N/A"; disabled gives an empty string whatever was typed.
        orderDelivery.setTankFillLocation(isFillLocationEnabled ? (TextUtils.isEmpty(fillLocation) ? "N/A" : fillLocation) : "");
        orderDelivery.setTankType(etTankType.getText().toString().trim());
        orderDelivery.setOrderNote(etOrderNote.getText().toString().trim());
        orderDelivery.setAmount("");
        // The list holds selectedAddress itself, so the list swaps below show up in the order that
        // is serialised.
        orderDelivery.setAddressArrayList(getSelectedAddresses());

        // The order carries only what is ordered: the tanks of a fuel order, the ordered cylinders
        // of a cylinder order. The form keeps everything.
        ArrayList<TankCylinder> allCylinders = selectedAddress.getTankCylinderArrayList();
        ArrayList<FuelTank> allTanks = selectedAddress.getFuelTypesArrayList();
        boolean isCylinder = fuelTankCylinder.equalsIgnoreCase("CylinderTank");
        // Fuel orders carry no cylinders; cylinder orders carry only the cylinders
        // getOrderedCylinders keeps, and no fuel tanks.
        selectedAddress.setTankCylinderArrayList(isCylinder ? getOrderedCylinders() : new ArrayList<TankCylinder>());
        if (isCylinder) {
            selectedAddress.setFuelTypesArrayList(new ArrayList<FuelTank>());
        }
        // Each tank carries the price per gallon it was priced at, less the customer's
        // differential, which the invoice adds again as the order's.
        for (FuelTank tank : selectedAddress.getFuelTypesArrayList()) {
            float quantity = Utils.parseFloat(tank.getQuantity());
            if (quantity > 0) {
                // Example: estimate 250 for 100 gallons with differential 0.2 gives 2.5 - 0.2 =
                // 2.3; tanks with no positive quantity keep their price. These are the same tank
                // objects the form shows, so the new price stays on them.
                tank.setFuelTypePrice(String.valueOf(Utils.roundOffThreeDecimalPlaces(Utils.parseFloat(tank.getEstimateCost()) / quantity - Utils.parseFloat(customer.getPriceDifferential()))));
            }
        }
        Bundle bundle = new Bundle();
        // Serialised before the lists are restored; restoring first would put every cylinder and
        // tank into the order.
        bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(orderDelivery));
        // Restored so a return from the preview still lists every cylinder and tank of the
        // address.
        selectedAddress.setTankCylinderArrayList(allCylinders);
        selectedAddress.setFuelTypesArrayList(allTanks);
        bundle.putString(CouponFrag.DISCOUNT_VALUE, couponValue);
        bundle.putString("fuel_option", fuelTankCylinder);
        bundle.putBoolean(Utils.IS_ORDER_CLICK_ITEM, false);
        // zonePrice may be null here when the reply carried none.
        Fragment fragment = new PreviewOrderPaymentInvoiceFrag(zonePrice);
        fragment.setArguments(bundle);
        Utils.navigateFrag(getActivity(), fragment);
    }

    /**
     * Turns null into an empty string so the order never holds null text fields.
     */
    private String text(String value) {
        return value != null ? value : "";
    }
}
