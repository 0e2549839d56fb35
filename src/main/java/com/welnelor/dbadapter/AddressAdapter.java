/*
 * Shows a list of addresses in one of two layouts: a selectable customer-profile list, or a
 * delivery form where each checked address expands into one editable row per fuel tank. In the
 * delivery form, each tank row takes a tank gauge reading, a number of gallons or liters, or a
 * dollar amount. Chained text watchers turn that input into a quantity and an estimated cost using
 * proportional or range pricing plus customer and zone differentials. Per-tank totals are stored
 * on the tank objects and summed into the address and into DeliveryFrag. The isHide flag decides
 * whether showFuelViewByExpand builds or clears rows, so callers set it first. A broadcast
 * receiver registered in the constructor stays registered until the adapter is detached.
 */
package com.welnelor.dbadapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Activity.CustomerProfileFrag;
import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DivisionDao;
import com.welnelor.Dao.DivisionSettingDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.Dao.VehicleSizeDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Division;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.PropotionalPrice;
import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Model.VehicleSize;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for both address layouts. The HomeActivity.GallonSeleted callback is implemented with an
 * empty body, so those events change nothing here.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> implements HomeActivity.GallonSeleted {

    public static boolean isFuelUpdateDialogShow;
    private ArrayList<Address> addressList;
    /**
     * Labels for the tank gauge spinners. One list object is shared by every row: each row refills
     * it from the division's TANK_GAUGE setting and wraps it in its own ArrayAdapter, which keeps
     * a reference to this list. Later rows and the Other dialog therefore change what every
     * spinner shows.
     */
    private ArrayList<String> tankGaugeReadings = new ArrayList<>();

    /**
     * Suggestion values for the gallons field. setAdapter builds a new list, while
     * setAdapterWithEmptyList clears this same object, which also empties the adapter made from it
     * by the most recent setAdapter call.
     */
    private ArrayList<String> gauageList;
    /**
     * Fuel type records loaded once in the constructor; fuelTypes below holds their names after a
     * "Select Fuel Type" prompt at index 0.
     */
    private ArrayList<FuelTypes> FfuelTypes = new ArrayList<>();
    private ArrayList<String> fuelTypes = new ArrayList<>();
    private String selectedValue = "";
    /**
     * In profile mode, the highlighted row. showFuelViewByExpand also overwrites it with the row
     * being expanded, and the collapse path uses it as a child index.
     */
    private int selectedPosition = 0;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    /**
     * Both fields hold only the most recently created adapter. getOtherValueInTankGauge notifies
     * tankGaugeAdapter, which still updates every spinner because they all share one list.
     */
    private ArrayAdapter<String> adapter, tankGaugeAdapter;
    private Context context;
    /**
     * isHide is an instruction to showFuelViewByExpand: true builds the tank rows, false clears
     * them. The method flips it afterwards (false after expanding, true after collapsing), so each
     * caller sets it right before calling. isSelected turns on once any gauge area is tapped, and
     * from then on spinner picks add their tank to the row list.
     */
    private boolean isHide = true, isSelected = false, isCustProfile;
    private float total;
    private DivisionSettingDao divisionSettingDao;
    private DivisionDao divisionDao;
    Address tempAddress;
    /**
     * Division of the first address only. Its settings (minimum, invoice title, radio options,
     * gauge labels) apply to every row, even rows whose addresses belong to other divisions.
     */
    private Division division;
    /**
     * invoice_title equal to "EstimateGallon" hides the cost box. min_gallons is parsed wherever
     * it is used, and a missing or non-numeric value becomes a minimum of 0.
     */
    private String invoice_title, min_gallons;
    /**
     * Which reading modes a tank row offers, from the comma-separated RADIO_BUTTON_OPTIONS
     * setting. The labels are compared case-insensitively against "No. of Gallons", "No. of
     * Liters", "Tank Reading" and "Amount".
     */
    private ArrayList<String> radioBtnOptionsList = new ArrayList<>();
    /**
     * Price zone data. Its price_differential, fuel_additive_fee and out_of_fuel_fee objects map
     * fuel type ids (as string keys) to numeric strings. It may be null, in which case no zone
     * price or fees are looked up.
     */
    private JSONObject priceZoneObj;
    /**
     * Pricing mode from preferences. Cost paths handle "propotional_price" and "range_price". With
     * any other value they leave the cost or quantity at 0.
     */
    private String fuelPriceSelection;
    /**
     * "Liters" switches labels, messages and stored reading values to liters. Any other value,
     * including the empty default, means gallons.
     */
    public String gallonLiter;

    /**
     * Order matters here: the DAOs are created before fuel names are built, preferences are read
     * before any row is bound, and division settings are read only when the list is non-empty.
     * With an empty list, division stays null and the options, minimum and title stay unset. The
     * context is also used as an Activity elsewhere, for hiding the keyboard.
     */
    public AddressAdapter(Context context, ArrayList<Address> addressList, boolean isCustProfile, JSONObject priceZone) {
        this.context = context;
        this.addressList = addressList;
        this.isCustProfile = isCustProfile;
        this.priceZoneObj = priceZone;
        fuelTypeDao = new FuelTypeDao(context);
        FfuelTypes = fuelTypeDao.getFuelTypes();
        vehicleSizeDao = new VehicleSizeDao(context);
        divisionSettingDao = new DivisionSettingDao(context);
        divisionDao = new DivisionDao(context);
        addValueInFuelType();
        sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();
        fuelPriceSelection = sPerfs.getString("fuel_price_enabled_", "");
        gallonLiter = sPerfs.getString("gallon_liter", "");
        fuelAdditiveFee = new JSONObject();
        outOfFuelFee = new JSONObject();

        if (addressList.size() > 0) {
            division = divisionDao.getDivisionDetailsByDivisionId(addressList.get(0).getDivisionId());
            if (division != null) {
                // The setting is looked up once to test for null and again to read its value. Each
                // setting below follows the same pattern.
                if (divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.MINIMUM_GALLONS) != null) {
                    min_gallons = divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.MINIMUM_GALLONS).getGetDropDownValue();
                }
                if (divisionSettingDao.getDivisionCompanySettings(division.getId(), "invoice_title") != null) {
                    invoice_title = divisionSettingDao.getDivisionCompanySettings(division.getId(), "invoice_title").getGetDropDownValue();
                }

                // Splitting on commas produces one option per piece: "Tank Reading,Amount" gives
                // the two entries "Tank Reading" and "Amount". Pieces are not trimmed before the
                // exact-label comparisons made later.
                radioBtnOptionsList = new ArrayList<>();
                if (divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.RADIO_BUTTON_OPTIONS) != null) {
                    String radioButtonOptions = divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.RADIO_BUTTON_OPTIONS).getGetDropDownValue();
                    String[] array = radioButtonOptions.split(",");
                    for (int j = 0; j < array.length; j++) {
                        if (array[j].contains(",")) {
                            array[j].replace(",", "");
                        }
                        radioBtnOptionsList.add(array[j]);
                    }
                }
            }
        }
        // The receiver listens for the "action" broadcast. It reads a "position" extra and focuses
        // that tank row's gallons field when the field is empty or "0".
        myReceiver = new MyReceiver();
        // The receiver is registered until the adapter is taken off its list.
        context.registerReceiver(myReceiver, new IntentFilter("action"));
    }


    /**
     * Replaced from priceZoneObj each time a tank row is built. They start as empty objects, so
     * the fee lookups return 0 when there is no zone.
     */
    private JSONObject fuelAdditiveFee, outOfFuelFee;
    /**
     * Fees for the tank row built most recently. Without a price zone they keep their earlier
     * values, starting at 0, and a positive value shows the matching section.
     */
    float feeAddictive, outOfFuel = 0;

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        if (isCustProfile) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_view, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_multiple_address, parent, false);
        }
        return new AddressViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder cardViewHolder, int position) {
        // Remembers the tank container of the holder bound last. The broadcast receiver reads it,
        // so a broadcast position refers to rows in that container.
        llTankFuels = cardViewHolder.llTankFuel;
        Address address = addressList.get(position);
        if (isCustProfile) {

            cardViewHolder.tvAddress.setText(Utils.getAddress(address));
            // The type line is hidden both for an empty type and for the literal text "null",
            // which stored addresses may carry.
            if (!TextUtils.isEmpty(address.getAddressType()) && !address.getAddressType().equalsIgnoreCase("null")) {
                cardViewHolder.llAddressType.setVisibility(View.VISIBLE);
            } else {
                cardViewHolder.llAddressType.setVisibility(View.GONE);
            }
            cardViewHolder.tvAddressType.setText(" " + address.getAddressType());
            // Highlights only the selected row. The click handler below changes selectedPosition
            // and rebinds every row so the highlight moves.
            if (selectedPosition == position) {
                cardViewHolder.llAddress.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
            } else {
                cardViewHolder.llAddress.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            cardViewHolder.llAddress.setTag(addressList.get(position));


            cardViewHolder.llAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Address addressTag = (Address) v.getTag();
                    selectedPosition = position;
                    // Passes the tapped address id and its position to CustomerProfileFrag's
                    // shared instance. The final true argument is passed as is.
                    CustomerProfileFrag.getInstance().getAddressId(addressTag.getId(), position, true);
                    notifyDataSetChanged();
                }
            });
        } else {

            cardViewHolder.cbDeliveryAddress.setText(Utils.getAddress(address));
            SharedPrefDelivery sharedPrefDelivery = new SharedPrefDelivery(context);

            // Selected addresses rebuild their tank rows on every bind, because the holder may
            // have been recycled from another address.
            if (address.isSelected()) {
                isHide = address.isSelected();
                cardViewHolder.vvView.setBackgroundColor(context.getResources().getColor(R.color.white));
                showFuelViewByExpand(cardViewHolder, position, address);
            } else {
                cardViewHolder.vvView.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
            }

            // The listener is removed before any programmatic setChecked. Otherwise clickAddress
            // would run and expand or collapse a second time.
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(null);

            // The first row is special. When the dialog value is "yes", its stored selection is
            // kept. Otherwise it is forced checked and expanded with blank tank entries.
            // DeliveryFrag is told about the result either way.
            if (position == 0) {
                if (sharedPrefDelivery.getDiaogValue().equalsIgnoreCase("yes")) {
                    // Resyncs isHide with the selection. A selected address expands again, and the
                    // old rows are removed first, so rows are not duplicated. An unselected
                    // address takes the collapse path.
                    isHide = address.isSelected();
                    cardViewHolder.cbDeliveryAddress.setChecked(address.isSelected());
                    showFuelViewByExpand(cardViewHolder, position, address);
                    address.setSelected(address.isSelected());
                    // Passes the saved same-as-billing flag on to DeliveryFrag while restoring.
                    DeliveryFrag.getInstance().setInDeliveryDetails(sharedPrefDelivery.getIS_SAME_AS_BILLING_ADDRESS_CHECK(), false);
                } else {
                    isHide = true;
                    cardViewHolder.cbDeliveryAddress.setChecked(isHide);
                    // Blanks each tank's gauge, cost and quantity before building, so the
                    // forced-open first row starts empty. The address total and DeliveryFrag's
                    // total are reset to 0.
                    for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                        setByDaefultForUncheckFill(i, address);
                    }
                    showFuelViewByExpand(cardViewHolder, position, address);
                    address.setSelected(address.isSelected());
                    DeliveryFrag.getInstance().setInDeliveryDetails(true, false);
                }


            } else {

                // Other rows are blanked unless a previous order's form is being restored. In that
                // case their saved tank values are kept for the rows built on expand.
                if (!sharedPrefDelivery.getIsPreviousFormForAddress()) {
                    for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                        setByDaefultForUncheckFill(i, address);
                    }
                }

                cardViewHolder.cbDeliveryAddress.setChecked(address.isSelected());
            }
            // Reattached only after all programmatic checkbox changes above, so just user taps
            // reach clickAddress.
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(new clickAddress(cardViewHolder, position, address));


            // Expanding is allowed only when the address has tanks; an expanded row collapses.
            cardViewHolder.ivExpand.setTag(position);
            cardViewHolder.ivExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (address.getFuelTypesArrayList() != null && address.getFuelTypesArrayList().size() > 0) {
                        // Toggle: a selected address collapses and an unselected one expands. An
                        // address without tanks ignores the tap.
                        isHide = !address.isSelected();
                        showFuelViewByExpand(cardViewHolder, position, address);
                    }
                }
            });
        }
    }

    /**
     * Resets one tank to an empty entry in the current unit ("liter" or "gallon" reading). It also
     * zeroes the address total and DeliveryFrag's total, and that happens on each call, once per
     * tank.
     */
    private void setByDaefultForUncheckFill(int tankPos, Address address) {
        address.getFuelTypesArrayList().get(tankPos).setTankGauge("");
        address.getFuelTypesArrayList().get(tankPos).setEstimateCost("");
        address.getFuelTypesArrayList().get(tankPos).setQuantity("");
        if (gallonLiter.equalsIgnoreCase("Liters")) {
            address.getFuelTypesArrayList().get(tankPos).setReadingValue("liter");
        } else {
            address.getFuelTypesArrayList().get(tankPos).setReadingValue("gallon");
        }
        address.setTotal(0);
        DeliveryFrag.getInstance().setTotalGallons(0);
    }

    /**
     * Returns price + customer differential + zone price for the fuel type, as a string. Example:
     * price "2.5", differential "0.25", zone 0.25 gives "3.0". When the customer has no
     * differential, the price comes back unchanged and the zone price is not added. A sum of 0 or
     * below also returns the original price. Each call reads the customer again and copies the
     * differential onto the first address.
     */
    private String calculateDifferentialPrice(String price, int fuelTypeId) {
        Float zonePrice = 0f;
        if (priceZoneObj != null) {
            // A missing price_differential object gives null zones, and getZonePrice then returns
            // 0.
            JSONObject zones = priceZoneObj.optJSONObject("price_differential");
            zonePrice = getZonePrice(zones,fuelTypeId);
        }
        Log.i("fuel_id===>", "" + fuelTypeId);
        Log.i("zone_price===>", "" + zonePrice);
        CustomerDao customerDao = new CustomerDao(context);
        Customer customer = customerDao.getCustomer();
        addressList.get(0).setPriceDifferential(customer.getPriceDifferential());
        String priceDifferential = customer.getPriceDifferential();
        if (!TextUtils.isEmpty(priceDifferential)) {
            Float total = Float.parseFloat(price) + Float.parseFloat(priceDifferential) + zonePrice;
            if (total > 0) {
                String valueTobe = String.valueOf(total);
                Log.e("valueTobe", "==priceAfterCalculating==>" + valueTobe);
                return valueTobe;
            } else {
                Log.e("valueTobe", "==price1==>" + price);
                return price;
            }
        } else {
            Log.e("valueTobe", "==price2==>" + price);
            return price;
        }
    }

    /**
     * Walks the zone keys with a counter bounded by the key count and returns the value of the
     * first key whose integer form equals the fuel type id. Example: {"3":"0.25","5":"0.5"} with
     * id 5 gives 0.5. A key or value that fails to parse is logged and skipped; next() ran before
     * the failure, so the walk still advances.
     */
    private Float getZonePrice(JSONObject zones, int fuelTypeId) {
        Float zonePrice = 0f;
        if (zones != null && zones.length() > 0) {
            Iterator<String> keys = zones.keys();
            for (int i = 0; i < zones.length(); i++) {
                try {
                    String id = keys.next();
                    String zPrice = zones.getString(id);
                    if (Integer.parseInt(id) == fuelTypeId) {
                        zonePrice = Float.parseFloat(zPrice);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i("fuelZoneprice", "" + zonePrice);
        return zonePrice;
    }

    /**
     * Returns the fee listed for the tank's fuel type whatever the flag is. The flag only sets the
     * tank's feeAdditive marker. Each key examined first clears the marker, so an object with no
     * matching key leaves it false. A null or empty object returns 0 and leaves the marker as it
     * was.
     */
    private Float getAdditiveFee(JSONObject additiveFee, FuelTank fuelTank, Boolean fuelAdditive_state) {
        float fee = 0f;
        if (additiveFee != null && additiveFee.length() > 0) {
            Iterator<String> keys = additiveFee.keys();
            for (int i = 0; i < additiveFee.length(); i++) {
                try {
                    String id = keys.next();
                    String price = additiveFee.getString(id);
                    fuelTank.setFeeAdditive(false);
                    if (Integer.parseInt(id) == fuelTank.getFuelTypeId()) {
                        if (fuelAdditive_state) {
                            fuelTank.setFeeAdditive(true);
                        } else {
                            fuelTank.setFeeAdditive(false);
                        }
                        fee = Float.parseFloat(price);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i("feeAdditive", "" + fee);
        return fee;
    }

    /**
     * Last tank handled while building rows. The collapse path reads it later.
     */
    FuelTank fuelTank = null;

    /**
     * Builds or clears one address card's tank rows. Expanding inflates one row per tank, wires
     * its radios, spinner, field and watchers, restores or defaults the values, and then replaces
     * the address's tank list with the tanks that got rows. Collapsing removes the rows and
     * recomputes the totals.
     */
    private void showFuelViewByExpand(final AddressViewHolder cardViewHolder, int position, final Address address) {
        // Recorded for the collapse branch, which uses it as the index into the row container.
        selectedPosition = position;
        if (isHide) {

            // In both branches the checkbox is set with its listener removed and then reattached,
            // so syncing it does not recurse into this method.
            cardViewHolder.ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.drwable_up));
            address.setSelected(isHide);
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(null);
            cardViewHolder.cbDeliveryAddress.setChecked(isHide);
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(new clickAddress(cardViewHolder, position, address));

            // Old rows are removed first, because this method runs on each rebind and each toggle
            // of the same holder.
            if (cardViewHolder.llTankFuel.getChildCount() > 0)
                cardViewHolder.llTankFuel.removeAllViews();


            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ArrayList<FuelTank> fuelTankArrayList = new ArrayList<>();

            address.setFuelTypesArrayList(address.getFuelTypesArrayList());
            for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                // The "select fuel" hint is hidden only when there is at least one tank, because
                // it is cleared inside the tank loop.
                cardViewHolder.tvSelectFuel.setVisibility(View.GONE);

                // Preferences and the most recent order are read again for each tank row.
                SharedPrefDelivery sharedPrefDelivery = new SharedPrefDelivery(context);
                OrderDeliveryDao orderDeliveryDao = new OrderDeliveryDao(context);
                OrderDelivery recentOrderDelivery = orderDeliveryDao.getRecentOrderDelivery();

                FuelTank fuelTankFinal;
                // Restoring a previous order: the previous addresses are merged by id first, then
                // tank i of this address's merged entry is used. That list must have at least as
                // many tanks as this address.
                if (sharedPrefDelivery.getIsPreviousFormForAddress() && address.getIsPrevious()) {
                    setAddressUniqueList(recentOrderDelivery);
                    fuelTank = getAddressById(recentOrderDelivery.getAddressArrayList(), address.getId()).getFuelTypesArrayList().get(i);
                    fuelTankFinal = fuelTank;
                } else {
                    fuelTank = address.getFuelTypesArrayList().get(i);
                    fuelTankFinal = null;
                }

                // When restoring, and the saved tank has the same numeric id as this address's
                // tank i, the row still edits this address's own tank object. For dollar-amount
                // tanks it first copies in the saved estimate, so the amount field reopens with
                // the earlier dollar value. Outside a restore, fuelTankFinal is null and nothing
                // is copied.
                if (fuelTank != null) {
                    if (Integer.parseInt(fuelTank.getId()) == Integer.parseInt(address.getFuelTypesArrayList().get(i).getId())) {
                        fuelTank = address.getFuelTypesArrayList().get(i);
                        if (fuelTank.getReadingValue().equalsIgnoreCase("amount")) {
                            if(fuelTankFinal!=null){
                                fuelTank.setEstimateCost(fuelTankFinal.getEstimateCost());
                            }
                        }
                    }
                }


                if (fuelTank != null) {
                    // Collects the tanks that get a row. The collection replaces the address's
                    // list after the loop and is also appended to by spinner picks when isSelected
                    // is set.
                    fuelTankArrayList.add(fuelTank);
                    View gaugeAddHeader = inflater.inflate(R.layout.add_fuel_tank_gauge, null, false);
                    cardViewHolder.llTankFuel.addView(gaugeAddHeader);

                    final TextView tvFuel = (TextView) gaugeAddHeader.findViewById(R.id.tv_tank_fuel);
                    final TextView tvTankSize = (TextView) gaugeAddHeader.findViewById(R.id.tv_tank_size);
                    final TextView tvQuestion = (TextView) gaugeAddHeader.findViewById(R.id.tv_Question);
                    final TextView tvValue = (TextView) gaugeAddHeader.findViewById(R.id.tv_Value);
                    final TextView tvMinValue = gaugeAddHeader.findViewById(R.id.tv_min_value);
                    final TextView tvEstimateGallonsTitle = gaugeAddHeader.findViewById(R.id.tv_estimate_gallons_title);
                    final TextView tvEstimateCostTitle = gaugeAddHeader.findViewById(R.id.tv_estimate_cost_title);
                    final Spinner tankGaugeSpinner = (Spinner) gaugeAddHeader.findViewById(R.id.sp_tank_gauge);
                    final ImageView ivRemove = (ImageView) gaugeAddHeader.findViewById(R.id.iv_remove_tank_fuel);
                    final RelativeLayout llTankGauge = (RelativeLayout) gaugeAddHeader.findViewById(R.id.rl_tank_gauge);
                    final RadioGroup rgReadings = (RadioGroup) gaugeAddHeader.findViewById(R.id.rg_readings);
                    final RadioButton rbTank = (RadioButton) gaugeAddHeader.findViewById(R.id.rb_tank_reading);
                    final RadioButton rbGallons = (RadioButton) gaugeAddHeader.findViewById(R.id.rb_no_gauge);
                    final RadioButton rbAmount = (RadioButton) gaugeAddHeader.findViewById(R.id.rb_amount);
                    final LinearLayout llReadings = gaugeAddHeader.findViewById(R.id.ll_tank_readings);
                    LinearLayout llNoGallons = gaugeAddHeader.findViewById(R.id.ll_no_gallons);
                    final AppCompatAutoCompleteTextView etGallons = (AppCompatAutoCompleteTextView) gaugeAddHeader.findViewById(R.id.et_gallons);
                    final TextView tvEstimatedCost = gaugeAddHeader.findViewById(R.id.tv_estimated_cost);
                    final TextView tvQuantity = gaugeAddHeader.findViewById(R.id.tv_quantity);
                    final TextView tvTextGallons = (TextView) gaugeAddHeader.findViewById(R.id.tv_text_gallons);
                    final LinearLayout llGallons = (LinearLayout) gaugeAddHeader.findViewById(R.id.ll_gallons);
                    final LinearLayout llCost = (LinearLayout) gaugeAddHeader.findViewById(R.id.ll_estimate_cost);


                    final RelativeLayout fuel_additive = (RelativeLayout) gaugeAddHeader.findViewById(R.id.rl_fuel_additive);
                    final RadioGroup rgFuel_additive = (RadioGroup) gaugeAddHeader.findViewById(R.id.rg_fuel_additive);
                    final RadioButton radioYes = (RadioButton) gaugeAddHeader.findViewById(R.id.rb_fuel_additive_yes);
                    final RadioButton radioNO = (RadioButton) gaugeAddHeader.findViewById(R.id.rb_fuel_additive_no);
                    final TextView tvfuelAdditive_price = gaugeAddHeader.findViewById(R.id.tv_fuel_additive_price);


                    final LinearLayoutCompat llOutOfFuel = gaugeAddHeader.findViewById(R.id.ll_out_of_fuel);
                    final RadioGroup rgOutOfFuel = gaugeAddHeader.findViewById(R.id.rg_out_of_fuel);
                    final RadioButton rbOutOfFuelYes = gaugeAddHeader.findViewById(R.id.rb_out_of_fuel_yes);
                    final RadioButton rbOutOfFuelNo = gaugeAddHeader.findViewById(R.id.rb_out_of_fuel_no);
                    final TextView tvOutOfFuelMessage = gaugeAddHeader.findViewById(R.id.tv_out_of_fuel_message);

                    // Fixed suggestion values for the gallons field. setAdapter builds the same
                    // six values again.
                    gauageList = new ArrayList<>();
                    gauageList.add("100");
                    gauageList.add("150");
                    gauageList.add("200");
                    gauageList.add("250");
                    gauageList.add("300");
                    gauageList.add("350");

                    // Fees are looked up for this row's tank with the flag false, which also
                    // clears that tank's additive and out-of-fuel markers while its row is built.
                    if(priceZoneObj!=null){
                        fuelAdditiveFee = priceZoneObj.optJSONObject("fuel_additive_fee");
                        outOfFuelFee = priceZoneObj.optJSONObject("out_of_fuel_fee");
                        feeAddictive =getAdditiveFee(fuelAdditiveFee,fuelTank,false);
                        outOfFuel = getoutOfFuelFee(outOfFuelFee,fuelTank,false);
                    }

                    // The additive choice appears only when the zone lists a positive fee for this
                    // fuel type, and the fee is shown as text.
                    if (feeAddictive > 0) {
                        fuel_additive.setVisibility(View.VISIBLE);
                        tvfuelAdditive_price.setText("Fee : $" + feeAddictive);
                    } else {
                        fuel_additive.setVisibility(View.GONE);
                    }

                    if (radioYes.isChecked()) {
                        tvOutOfFuelMessage.setVisibility(View.VISIBLE);
                    } else {
                        tvOutOfFuelMessage.setVisibility(View.GONE);
                    }
                    // The out-of-fuel choice appears only when a positive out-of-fuel fee exists
                    // for this fuel type.
                    if (outOfFuel > 0) {
                        llOutOfFuel.setVisibility(View.VISIBLE);
                    } else {
                        llOutOfFuel.setVisibility(View.GONE);
                    }

                    // The radio group carries its tank as a tag, so the listener updates the tank
                    // of this row and not the last one built.
                    rgOutOfFuel.setTag(address.getFuelTypesArrayList().get(i));
                    rgOutOfFuel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            final FuelTank fuelType = (FuelTank) rgOutOfFuel.getTag();
                            RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                            // Only the tank's outOfFuel marker and the message change here. The
                            // returned fee is not added to any cost or total.
                            if (checkedRadioButton == rbOutOfFuelYes) {
                                getoutOfFuelFee(outOfFuelFee,fuelType,true);
                                tvOutOfFuelMessage.setVisibility(View.VISIBLE);
                            } else {
                                getoutOfFuelFee(outOfFuelFee,fuelType,false);
                                tvOutOfFuelMessage.setVisibility(View.GONE);
                            }
                        }
                    });

                    tvfuelAdditive_price.setVisibility(radioYes.isChecked() ? View.VISIBLE : View.GONE);
                    // Choosing Yes or No only sets the tank's feeAdditive marker and the fee
                    // label. The fee reaches the cost text the next time the gallons field
                    // changes, through the gallons watcher.
                    rgFuel_additive.setTag(address.getFuelTypesArrayList().get(i));
                    rgFuel_additive.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            final FuelTank fuelType = (FuelTank) rgFuel_additive.getTag();
                            tvEstimatedCost.getText().toString().replace("$", "");

                            RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                            if (checkedRadioButton == radioYes) {
                                getAdditiveFee(fuelAdditiveFee,fuelType, true);
                                tvfuelAdditive_price.setVisibility(View.VISIBLE);
                            } else {
                                getAdditiveFee(fuelAdditiveFee,fuelType, false);
                                tvfuelAdditive_price.setVisibility(View.GONE);
                            }
                        }
                    });

                    // When the compass_package string resource equals one specific package name,
                    // the tank-reading option is labelled with fill_tank instead.
                    if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(context.getString(R.string.compass_package))) {
                        rbTank.setText(context.getString(R.string.fill_tank));
                    }
                    if (gallonLiter.equalsIgnoreCase("Liters")) {
                        rbGallons.setText(R.string.no_of_liters);
                        tvEstimateGallonsTitle.setText(R.string.estimate_liter);
                    } else {
                        rbGallons.setText(R.string.no_gallons);
                        tvEstimateGallonsTitle.setText(R.string.estimate_gallon);
                    }
                    // Gallons is the default choice, and the option rules below may move the
                    // choice elsewhere.
                    rbGallons.setChecked(true);
                    // Makes visible each mode that the division lists. Modes not listed keep the
                    // visibility set in the row layout.
                    if (radioBtnOptionsList.size() > 0) {
                        for (int b = 0; b < radioBtnOptionsList.size(); b++) {
                            if (radioBtnOptionsList.get(b).equalsIgnoreCase("No. of Gallons") || radioBtnOptionsList.get(b).equalsIgnoreCase("No. of Liters")) {
                                rbGallons.setVisibility(View.VISIBLE);
                            } else if (radioBtnOptionsList.get(b).equalsIgnoreCase("Tank Reading")) {
                                rbTank.setVisibility(View.VISIBLE);
                            } else if (radioBtnOptionsList.get(b).equalsIgnoreCase("Amount")) {
                                rbAmount.setVisibility(View.VISIBLE);
                            }
                        }
                        // With a single option, that option is preselected, and the question text
                        // is the one used throughout.
                        if (radioBtnOptionsList.size() == 1) {
                            tvQuestion.setText(context.getString(R.string.one_option_text));
                            if (radioBtnOptionsList.get(0).equalsIgnoreCase("No. of Gallons") || radioBtnOptionsList.get(0).equalsIgnoreCase("No. of Liters")) {
                                rbGallons.setChecked(true);
                            } else if (radioBtnOptionsList.get(0).equalsIgnoreCase("Tank Reading")) {
                                rbTank.setChecked(true);
                            } else if (radioBtnOptionsList.get(0).equalsIgnoreCase("Amount")) {
                                rbAmount.setChecked(true);
                            }
                        } else if (radioBtnOptionsList.size() == 2) {
                            if (!radioBtnOptionsList.get(0).equalsIgnoreCase("No. of Gallons") && !radioBtnOptionsList.get(1).equalsIgnoreCase("No. of Gallons")
                                    && !radioBtnOptionsList.get(0).equalsIgnoreCase("No. of Liters") && !radioBtnOptionsList.get(1).equalsIgnoreCase("No. of Liters")) {
                                rbTank.setChecked(true);
                                tvQuestion.setText(context.getString(R.string.one_option_text));
                            } else if (!radioBtnOptionsList.get(0).equalsIgnoreCase("Tank Reading") && !radioBtnOptionsList.get(1).equalsIgnoreCase("Tank Reading")) {
                                rbGallons.setChecked(true);
                                tvQuestion.setText(context.getString(R.string.one_option_text));
                            } else if (!radioBtnOptionsList.get(0).equalsIgnoreCase("Amount") && !radioBtnOptionsList.get(1).equalsIgnoreCase("Amount")) {
                                rbGallons.setChecked(true);
                                tvQuestion.setText(context.getString(R.string.one_option_text));
                            }
                        } else if (radioBtnOptionsList.size() == 3) {
                            tvQuestion.setText(context.getString(R.string.one_option_text));
                        }
                    } else {
                        rbGallons.setVisibility(View.VISIBLE);
                        rbTank.setVisibility(View.VISIBLE);
                        rbAmount.setVisibility(View.GONE);
                        tvQuestion.setText(context.getString(R.string.one_option_text));
                    }
                    // A missing or non-numeric minimum falls back to 0 and is still shown, as
                    // "(Min value is 0)".
                    Integer minValue = 0;
                    try {
                        minValue = Integer.parseInt(min_gallons);
                    } catch (NumberFormatException exception) {
                        Log.e("minValue", "==>" + exception.getMessage());
                    }
                    tvMinValue.setText("(Min value is " + minValue + ")");
                    if ("EstimateGallon".equalsIgnoreCase(invoice_title)) {
                        llCost.setVisibility(View.GONE);
                    } else {
                        llCost.setVisibility(View.VISIBLE);
                    }
                    FuelTypeDao fuelTypeDao = new FuelTypeDao(context);
                    // The fuel name comes from the tank's fuel type id. When the type is not
                    // found, the label keeps its layout text, and the watchers later treat an
                    // empty name as "no fuel".
                    FuelTypes fuelType = fuelTypeDao.getFuelTypes(address.getFuelTypesArrayList().get(i).getFuelTypeId());
                    if (fuelType != null) {
                        if (fuelType.getName() != null) {
                            tvFuel.setText(fuelType != null ? fuelType.getName() : "");
                        }
                    }
                    tvTankSize.setText(fuelTank != null ? fuelTank.getTankSize() : "");

                    // Clears the shared gauge list and refills it from the TANK_GAUGE setting,
                    // split on commas. Without a division, the list is left as it was.
                    if (division != null) {

                        String[] array = divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.TANK_GAUGE).getGetDropDownValue().split(",");
                        if (array.length > 0) {
                            if (tankGaugeReadings.size() > 0)
                                tankGaugeReadings.clear();
                        }
                        for (int j = 0; j < array.length; j++) {
                            tankGaugeReadings.add(array[j]);
                        }

                    }

                    // Each row gets its own adapter over the one shared gauge list.
                    tankGaugeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, tankGaugeReadings);
                    tankGaugeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    tankGaugeSpinner.setAdapter(tankGaugeAdapter);
                    // When the tank size text names a vehicle, the reading question is hidden,
                    // gallons is forced, and both the minimum check and the capacity check are
                    // skipped for this row.
                    final VehicleSize vehicleSize = vehicleSizeDao.getVehicleByName(tvTankSize.getText().toString().trim());
                    if (vehicleSize != null) {
                        tvQuestion.setVisibility(View.GONE);
                        rgReadings.setVisibility(View.GONE);
                        rbGallons.setChecked(true);
                    }
                    // The minimum hint applies only to gallon or liter entry on a non-vehicle
                    // tank.
                    if (rbGallons.isChecked() && vehicleSize == null) {
                        tvMinValue.setVisibility(View.VISIBLE);
                    } else {
                        tvMinValue.setVisibility(View.GONE);
                    }

                    // Tapping the gauge area opens the spinner. isSelected is set adapter-wide, so
                    // from then on the spinner listener also records picked tanks.
                    llTankGauge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isSelected = true;
                            tankGaugeSpinner.performClick();
                        }
                    });

                    // Restores a previous order's row from the tank's saved reading mode. The
                    // field, spinner and radio listeners are attached after this block, so the
                    // programmatic changes here fire none of them.
                    if (sharedPrefDelivery.getIsPreviousFormForAddress() && address.getIsPrevious()) {
                        if (fuelTank != null) {
                            if (fuelTank.getReadingValue().equalsIgnoreCase("tank_reading")) {
                                rbTank.setChecked(true);
                                tvTextGallons.setText(context.getResources().getString(R.string.reading));
                                if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(context.getString(R.string.compass_package))) {

                                    llReadings.setVisibility(View.GONE);
                                } else {
                                    llReadings.setVisibility(View.VISIBLE);
                                }
                                llNoGallons.setVisibility(View.GONE);
                                llGallons.setVisibility(View.VISIBLE);
                                if (fuelTank != null) {
                                    // Selects the saved gauge label by its position in the current
                                    // gauge list.
                                    tankGaugeSpinner.setSelection(tankGaugeReadings.indexOf(fuelTank.getTankGauge()));
                                }


                                if (fuelTank != null) {
                                    String fuelTypePrice = "0.0";
                                    if (fuelType != null && fuelType.getPrice() != null) {
                                        fuelTypePrice = fuelType.getPrice();
                                    }
                                    // The amount priced is the gallons field's text. It is "0"
                                    // when the field is empty, and a "$" is stripped.
                                    String estimatedCost = "0";
                                    if (!TextUtils.isEmpty(etGallons.getText().toString())) {
                                        estimatedCost = etGallons.getText().toString();
                                    }

                                    if (estimatedCost.contains("$")) {
                                        estimatedCost = estimatedCost.replace("$", "");
                                    }
                                    float fuelCost = 0;
                                    // Proportional mode uses the tiered calculateTotal when the
                                    // fuel has a proportional price row. Otherwise it uses a flat
                                    // adjusted fuel price times quantity. Example: quantity 120 at
                                    // an adjusted price of 2.5 gives 300.
                                    if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                        PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
                                        PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelType != null ? fuelType.getId() : 0);
                                        if (propotionalPrice != null) {
                                            if (!TextUtils.isEmpty(estimatedCost)) {
                                                fuelCost = calculateTotal(Float.parseFloat(estimatedCost), propotionalPrice, fuelType.getId());
                                            } else {
                                                fuelCost = calculateTotal(Float.parseFloat("0.0"), propotionalPrice, fuelType.getId());
                                            }
                                        } else {
                                            String priceAfterCalculating = calculateDifferentialPrice(fuelTypePrice, fuelType.getId());
                                            if (!TextUtils.isEmpty(estimatedCost)) {
                                                fuelCost = Float.parseFloat(estimatedCost) * Float.parseFloat(priceAfterCalculating);
                                            } else {
                                                fuelCost = Float.parseFloat("0.0") * Float.parseFloat(priceAfterCalculating);
                                            }
                                        }
                                    } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {

                                        if (estimatedCost.contains("%")) {
                                            estimatedCost = estimatedCost.replace("%", "");
                                        }
                                        RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(context);
                                        RangeFuelPrice rangeFuelPrice = rangeFuelPriceDao.getRangePriceByQuantity(fuelType != null ? fuelType.getId() : 0, Float.parseFloat(estimatedCost));
                                        if (rangeFuelPrice != null) {
                                            String priceAfterCalculating = calculateDifferentialPrice(rangeFuelPrice.getPpg(), fuelType.getId());
                                            fuelCost = Float.parseFloat(estimatedCost) * Float.parseFloat(priceAfterCalculating);
                                        } else {
                                            String priceAfterCalculating = calculateDifferentialPrice(fuelTypePrice, fuelType.getId());
                                            if (!TextUtils.isEmpty(estimatedCost)) {
                                                fuelCost = Float.parseFloat(estimatedCost) * Float.parseFloat(priceAfterCalculating);
                                            } else {
                                                fuelCost = Float.parseFloat("0.0") * Float.parseFloat(priceAfterCalculating);
                                            }

                                        }
                                    }
                                    // The cost is written to the view first. calculateTotal then
                                    // reads it back from the row at the tank's index, so the
                                    // stored total matches what is displayed.
                                    tvEstimatedCost.setText("$" + Utils.convert2DecimalPlace(fuelCost));
                                    fuelTank.setEstimateCost(tvEstimatedCost.getText().toString());
                                    int indexPos = getIndexPos(fuelTank, address);
                                    float total = calculateTotal(address, fuelTank.getReadingValue(), cardViewHolder.llTankFuel, indexPos);
                                    fuelTank.setTotal(total);
                                    Log.i("Total-->>", "" + total);
                                    setGrandTotal(address);
                                }
                            } else if (fuelTank.getReadingValue().equalsIgnoreCase("gallon") || fuelTank.getReadingValue().equalsIgnoreCase("liter")) {
                                rbGallons.setChecked(true);
                                llGallons.setVisibility(View.GONE);
                                tvTextGallons.setText(context.getResources().getString(R.string.gallons));
                                llReadings.setVisibility(View.GONE);
                                llNoGallons.setVisibility(View.VISIBLE);
                                etGallons.setText(fuelTank.getTankGauge());
                                selectedValue = etGallons.getText().toString();
                                setAdapter(etGallons);
                                if (fuelTank != null) {
                                    String fuelTypePrice = "0.0";
                                    if (fuelType != null && fuelType.getPrice() != null) {
                                        fuelTypePrice = fuelType.getPrice();
                                    }
                                    String estimatedCost = "0";
                                    if (!TextUtils.isEmpty(etGallons.getText().toString())) {
                                        estimatedCost = etGallons.getText().toString();
                                    }

                                    if (estimatedCost.contains("$")) {
                                        estimatedCost = estimatedCost.replace("$", "");
                                    }
                                    float fuelCost = 0;
                                    if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                        PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
                                        PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelType != null ? fuelType.getId() : 0);
                                        if (propotionalPrice != null) {
                                            if (TextUtils.isEmpty(estimatedCost)) {
                                                fuelCost = calculateTotal(Float.parseFloat("0.0"), propotionalPrice, fuelType.getId());
                                            } else {
                                                fuelCost = calculateTotal(Float.parseFloat(estimatedCost), propotionalPrice, fuelType.getId());
                                            }
                                        } else {
                                            String priceAfterCalculating = calculateDifferentialPrice(fuelTypePrice, fuelType.getId());
                                            if (TextUtils.isEmpty(estimatedCost)) {
                                                fuelCost = Float.parseFloat("0.0") * Float.parseFloat(priceAfterCalculating);
                                            } else {
                                                fuelCost = Float.parseFloat(estimatedCost) * Float.parseFloat(priceAfterCalculating);
                                            }
                                        }
                                    } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {

                                        if (estimatedCost.contains("%")) {
                                            estimatedCost = estimatedCost.replace("%", "");
                                        }
                                        RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(context);
                                        RangeFuelPrice rangeFuelPrice = rangeFuelPriceDao.getRangePriceByQuantity(fuelType != null ? fuelType.getId() : 0, Float.parseFloat(estimatedCost));
                                        if (rangeFuelPrice != null) {
                                            String priceAfterCalculating = calculateDifferentialPrice(rangeFuelPrice.getPpg(), fuelType.getId());
                                            fuelCost = Float.parseFloat(estimatedCost) * Float.parseFloat(priceAfterCalculating);
                                        } else {
                                            String priceAfterCalculating = calculateDifferentialPrice(fuelTypePrice, fuelType.getId());
                                            if (TextUtils.isEmpty(estimatedCost)) {
                                                fuelCost = Float.parseFloat("0.0") * Float.parseFloat(priceAfterCalculating);
                                            } else {
                                                fuelCost = Float.parseFloat(estimatedCost) * Float.parseFloat(priceAfterCalculating);
                                            }
                                        }
                                    }
                                    tvEstimatedCost.setText("$" + Utils.convert2DecimalPlace(fuelCost));
                                    fuelTank.setEstimateCost(tvEstimatedCost.getText().toString());

                                    int indexPos = getIndexPos(fuelTank, address);
                                    float total = calculateTotal(address, fuelTank.getReadingValue(), cardViewHolder.llTankFuel, indexPos);
                                    fuelTank.setTotal(total);
                                    Log.i("Total-->>", "" + total);
                                    setGrandTotal(address);
                                }
                            } else {
                                // Amount restore: the field gets the saved dollar value, and the
                                // quantity is derived by dividing it by a price per gallon.
                                if (fuelTank.getReadingValue().equalsIgnoreCase("amount")) {
                                    rbAmount.setChecked(true);
                                    tvValue.setText(context.getResources().getString(R.string.dollar_amount));
                                    tvMinValue.setVisibility(View.GONE);
                                    tvTextGallons.setText(context.getResources().getString(R.string.amount));

                                    llGallons.setVisibility(View.VISIBLE);
                                    llReadings.setVisibility(View.GONE);
                                    llNoGallons.setVisibility(View.VISIBLE);
                                    llCost.setVisibility(View.GONE);
                                    etGallons.setText(fuelTank.getEstimateCost());
                                    selectedValue = etGallons.getText().toString();
                                    setAdapterWithEmptyList(etGallons);

                                    if (fuelTank != null) {
                                        String fuelTypePrice = "0.0";
                                        if (fuelType != null && fuelType.getPrice() != null) {
                                            fuelTypePrice = fuelType.getPrice();
                                        }
                                        String estimatedCost = "0";
                                        if (!TextUtils.isEmpty(fuelTank.getEstimateCost())) {
                                            estimatedCost = fuelTank.getEstimateCost();
                                        }

                                        if (estimatedCost.contains("$")) {
                                            estimatedCost = estimatedCost.replace("$", "");
                                        }
                                        float fuelGallons = 0;
                                        if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                            PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
                                            PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelType != null ? fuelType.getId() : 0);
                                            // Proportional mode divides by the adjusted maximum
                                            // price, or by the flat fuel price when no maximum
                                            // exists. Example: $300 at an adjusted 2.5 gives 120
                                            // gallons.
                                            if (propotionalPrice != null && !TextUtils.isEmpty(propotionalPrice.getMaxPrice())) {
                                                String priceAfterCalculating = calculateDifferentialPrice(propotionalPrice.getMaxPrice(), fuelType.getId());
                                                fuelGallons = Float.parseFloat(estimatedCost) / Float.parseFloat(priceAfterCalculating);
                                            } else {
                                                String priceAfterCalculating = calculateDifferentialPrice(fuelTypePrice, fuelType.getId());
                                                fuelGallons = Float.parseFloat(estimatedCost) / Float.parseFloat(priceAfterCalculating);
                                            }
                                        } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {

                                            float fuelGallon = 0;
                                            String rangeCost = estimatedCost;
                                            if (rangeCost.contains("%")) {
                                                rangeCost = rangeCost.replace("%", "");
                                            }
                                            RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(context);
                                            List<RangeFuelPrice> rangePriceList = rangeFuelPriceDao.getRangePriceByFuelId(fuelType.getId());
                                            boolean found = false;
                                            // Tries each tier's adjusted price until the resulting
                                            // gallons fall inside that tier's range. Example:
                                            // tiers 0–99 at 3.0 and 100–500 at 2.5 with $300:
                                            // 300/3 = 100 misses the first range, 300/2.5 = 120
                                            // fits the second. When nothing fits, the flat price
                                            // is used.
                                            for (RangeFuelPrice rangeFuelPrice : rangePriceList) {
                                                fuelGallon = Float.parseFloat(rangeCost) / Float.parseFloat(calculateDifferentialPrice(rangeFuelPrice.getPpg(), fuelType.getId()));
                                                fuelGallons = fuelGallon;
                                                if (fuelGallon >= Float.parseFloat(rangeFuelPrice.getGallonStartRange()) && fuelGallon <= Float.parseFloat(rangeFuelPrice.getGallonEndRange())) {
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            if (!found) {
                                                String priceAfterCalculating = calculateDifferentialPrice(fuelTypePrice, fuelType.getId());
                                                fuelGallons = Float.parseFloat(estimatedCost) / Float.parseFloat(priceAfterCalculating);
                                            }
                                        }


                                        // Gallons are truncated, not rounded: 119.9 shows as 119.
                                        // The figure is stored as both quantity and gauge.
                                        tvQuantity.setText("" + (int) fuelGallons);
                                        Log.e("checkVal", "=sharedPrefDelivery=>" + fuelGallons);
                                        fuelTank.setQuantity(tvQuantity.getText().toString());
                                        fuelTank.setTankGauge(tvQuantity.getText().toString());
                                        tvEstimatedCost.setText("$" + Utils.convert2DecimalPlace(Float.parseFloat(estimatedCost)));
                                        fuelTank.setEstimateCost(tvEstimatedCost.getText().toString());
                                        int indexPos = getIndexPos(fuelTank, address);
                                        float total = calculateTotal(address, fuelTank.getReadingValue(), cardViewHolder.llTankFuel, indexPos);
                                        fuelTank.setTotal(total);
                                        Log.i("Total-->>", "" + total);
                                        setGrandTotal(address);
                                    }
                                }
                            }

                        }
                    } else {
                        // New form: the tank's reading mode follows whichever radio the option
                        // rules left checked, and the matching inputs are shown.
                        if (fuelTank != null) {
                            if (rbTank.isChecked()) {
                                fuelTank.setReadingValue("tank_reading");
                                tvTextGallons.setText(context.getResources().getString(R.string.reading));
                                tankGaugeSpinner.setSelection(0);

                                if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(context.getString(R.string.compass_package))) {
                                    llReadings.setVisibility(View.GONE);
                                } else {
                                    llReadings.setVisibility(View.VISIBLE);
                                }

                                llNoGallons.setVisibility(View.GONE);
                                llGallons.setVisibility(View.VISIBLE);
                                if ("EstimateGallon".equalsIgnoreCase(invoice_title)) {
                                    llCost.setVisibility(View.GONE);
                                } else {
                                    llCost.setVisibility(View.VISIBLE);
                                }
                                tvMinValue.setVisibility(View.GONE);
                                Log.e("checkVal", "=setQuantityCost called1=>");
                                // Computes the quantity for the first gauge label right away.
                                // setQuantityCost writes the quantity text, which runs the
                                // quantity watcher if it is attached.
                                setQuantityCost(fuelTank, tankGaugeSpinner.getSelectedItem().toString(), tvFuel.getText().toString(), tvTankSize.getText().toString(), tvQuantity);
                            } else if (rbGallons.isChecked()) {
                                if (gallonLiter.equalsIgnoreCase("Liters")) {
                                    fuelTank.setReadingValue("liter");
                                } else {
                                    fuelTank.setReadingValue("gallon");
                                }
                                llGallons.setVisibility(View.GONE);
                                if ("EstimateGallon".equalsIgnoreCase(invoice_title)) {
                                    llCost.setVisibility(View.GONE);
                                } else {
                                    llCost.setVisibility(View.VISIBLE);
                                }
                                etGallons.setHint("0");
                                etGallons.setFocusableInTouchMode(true);
                                etGallons.setSelection(etGallons.getText().length());
                                tvValue.setText(context.getResources().getString(R.string.gallons));
                                if (gallonLiter.equalsIgnoreCase("Liters")) {
                                    tvValue.setText(context.getResources().getString(R.string.liters));
                                }
                                llReadings.setVisibility(View.GONE);
                                llNoGallons.setVisibility(View.VISIBLE);
                                selectedValue = "";
                                setAdapter(etGallons);
                                if (vehicleSize == null) {
                                    tvMinValue.setVisibility(View.VISIBLE);
                                }
                            } else if (rbAmount.isChecked()) {
                                fuelTank.setReadingValue("amount");
                                llGallons.setVisibility(View.VISIBLE);
                                llCost.setVisibility(View.GONE);
                                etGallons.setHint("0");
                                etGallons.setSelection(etGallons.getText().length());
                                tvValue.setText(context.getResources().getString(R.string.dollar_amount));
                                llReadings.setVisibility(View.GONE);
                                llNoGallons.setVisibility(View.VISIBLE);
                                selectedValue = "";
                                setAdapterWithEmptyList(etGallons);
                                tvMinValue.setVisibility(View.GONE);
                            }
                        }
                    }

                    // The spinner carries its tank, so each row's listener updates its own tank
                    // even after later rows reassign the shared fuelTank field.
                    tankGaugeSpinner.setTag(address.getFuelTypesArrayList().get(i));

                    tankGaugeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // Without a fuel name, the spinner is reset to the first label and
                            // made unclickable.
                            if (tvFuel.getText().toString().equals("")) {
                                ((Spinner) parent).setSelection(0);
                                ((Spinner) parent).setClickable(false);

                                tvFuel.setFocusable(false);
                                tvFuel.setFocusableInTouchMode(true);
                            } else {

                                FuelTank fuelType = (FuelTank) ((Spinner) parent).getTag();
                                // Stores the picked label as the gauge. setQuantityCost then
                                // writes the quantity text, which synchronously runs the quantity
                                // watcher: that watcher prices the quantity and writes the cost
                                // before the total below is read.
                                fuelType.setTankGauge(((Spinner) parent).getSelectedItem().toString());
                                Log.e("checkVal", "=setQuantityCost called2=>");
                                setQuantityCost(fuelType, ((Spinner) parent).getSelectedItem().toString(), tvFuel.getText().toString(), tvTankSize.getText().toString(), tvQuantity);
                                if (isSelected) {
                                    if (fuelTankArrayList != null) {
                                        if (!fuelTankArrayList.contains(fuelType)) {
                                            fuelTankArrayList.add(fuelType);
                                        }
                                    }
                                }
                                // Picking the label "Other" opens the dialog for a custom gauge
                                // label.
                                if (((Spinner) parent).getSelectedItem().equals("Other")) {
                                    getOtherValueInTankGauge(((Spinner) parent));
                                }
                                // The row index comes from the tank's position in the address
                                // list, which must match the order of the child views for the
                                // right cost text to be read.
                                int indexPos = getIndexPos(fuelType, address);
                                float total = calculateTotal(address, fuelType.getReadingValue(), cardViewHolder.llTankFuel, indexPos);
                                fuelType.setTotal(total);
                                Log.i("Total-->>", "" + total);
                                setGrandTotal(address);
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });


                    // The same tank tag is set here and again below. Both listeners read it to
                    // know which tank to update.
                    etGallons.setTag(address.getFuelTypesArrayList().get(i));
                    // Leaving the field checks the value against the division minimum, unless the
                    // tank size names a vehicle. Example: minimum 50 and 30 typed shows the alert,
                    // which clears the field. Amount mode compares the dollar value against the
                    // same minimum. Gaining focus selects the text, so typing replaces it and it is
                    // kept until then.
                    etGallons.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                etGallons.clearFocus();
                                Integer minValue = 0;
                                try {
                                    minValue = Integer.parseInt(min_gallons);
                                } catch (NumberFormatException exception) {
                                    Log.e("focuchange", "==>" + exception.getMessage());
                                }
                                VehicleSize vehicleSize = vehicleSizeDao.getVehicleByName(tvTankSize.getText().toString().trim());
                                if (vehicleSize == null) {
                                    if (rbTank.isChecked() || rbGallons.isChecked()) {
                                        if (!TextUtils.isEmpty(etGallons.getText().toString())) {
                                            String quantity = (!etGallons.getText().toString().equals("") ? etGallons.getText().toString() : "0");
                                            if (Float.parseFloat(quantity) < minValue) {
                                                showAlertDialogForLessValue(etGallons, minValue.toString(), context.getString(R.string.value_should));
                                            }
                                        }
                                    } else if (rbAmount.isChecked()) {
                                        Log.e("tvQuantity", "==>" + etGallons.getText().toString());
                                        if (!TextUtils.isEmpty(etGallons.getText().toString())) {
                                            String quantity = (!etGallons.getText().toString().equals("") ? etGallons.getText().toString() : "0");
                                            if (Float.parseFloat(quantity) < minValue) {
                                                showAlertDialogForLessValue(etGallons, minValue.toString(), context.getString(R.string.value_should));
                                            }
                                        }
                                    }
                                }
                            } else {
                                etGallons.selectAll();
                            }

                        }
                    });

                    etGallons.setTag(address.getFuelTypesArrayList().get(i));
                    // Recomputes the row on each edit of the gallons field. In amount mode it
                    // turns dollars into gallons. Otherwise it checks the quantity against tank
                    // capacity and then prices it.
                    etGallons.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // An emptied field shows $0.0 and a quantity of "0". Setting the
                            // quantity runs the quantity watcher with that value.
                            if (!TextUtils.isEmpty(s)) {
                                FuelTank fuelType = (FuelTank) etGallons.getTag();
                                // Tank capacity is the digits of the size text: "500 gal" gives
                                // 500, and a size with no digits gives 0.
                                String digitsOnly = tvTankSize.getText().toString().replaceAll("\\D+", "");
                                if (digitsOnly.equalsIgnoreCase("")) {
                                    digitsOnly = "0";
                                }

                                try {
                                    Integer.parseInt(min_gallons);
                                } catch (NumberFormatException exception) {
                                }
                                // The fuel type is looked up by displayed name within the
                                // address's division, and its price is the base for every
                                // calculation below.
                                FuelTypes fuelTypes = new FuelTypeDao(context).getFuelTypeIdByDivisionId(tvFuel.getText().toString(),
                                        address.getDivisionId());
                                // Neither tank reading nor gallons is checked, which means amount
                                // mode: the typed text is dollars.
                                if (!rbTank.isChecked() && !rbGallons.isChecked()) {
                                    String fuelTypePrice = "0.0";
                                    if (fuelType != null) {
                                        if (fuelTypes != null && fuelTypes.getPrice() != null) {
                                            fuelTypePrice = fuelTypes.getPrice();
                                        }

                                        String estimatedCost = "0";
                                        if (!TextUtils.isEmpty(etGallons.getText().toString())) {
                                            estimatedCost = etGallons.getText().toString();
                                        }
                                        if (estimatedCost.contains("$")) {
                                            estimatedCost = estimatedCost.replace("$", "");
                                        }

                                        float fuelGallon = 0;
                                        // Same dollar-to-gallon rules as the amount restore: the
                                        // adjusted maximum price or flat price in proportional
                                        // mode, the first fitting tier in range mode. Example:
                                        // $250 at an adjusted 2.5 gives 100 gallons.
                                        if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                            PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
                                            PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelTypes != null ? fuelTypes.getId() : 0);
                                            if (propotionalPrice != null && !TextUtils.isEmpty(propotionalPrice.getMaxPrice())) {
                                                String priceAfterCalculating = calculateDifferentialPrice(propotionalPrice.getMaxPrice(), fuelTypes.getId());
                                                Log.e("priceeee", "==prop price==>" + propotionalPrice.getMaxPrice());
                                                Log.e("priceeee", "==prop priceAfterCalculating==>" + priceAfterCalculating);
                                                fuelGallon = Float.parseFloat(estimatedCost) / Float.parseFloat(priceAfterCalculating);
                                            } else {
                                                String priceAfterCalculating = calculateDifferentialPrice(fuelTypePrice, fuelTypes.getId());
                                                Log.e("priceeee", "==prop price==>" + fuelTypePrice);
                                                Log.e("priceeee", "==prop priceAfterCalculating==>" + priceAfterCalculating);
                                                fuelGallon = Float.parseFloat(estimatedCost) / Float.parseFloat(priceAfterCalculating);
                                            }
                                        } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {

                                            String rangeCost = estimatedCost;
                                            if (rangeCost.contains("%")) {
                                                rangeCost = rangeCost.replace("%", "");
                                            }
                                            RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(context);
                                            List<RangeFuelPrice> rangePriceList = rangeFuelPriceDao.getRangePriceByFuelId(fuelTypes.getId());
                                            boolean found = false;
                                            for (RangeFuelPrice rangeFuelPrice : rangePriceList) {
                                                fuelGallon = Float.parseFloat(rangeCost) / Float.parseFloat(calculateDifferentialPrice(rangeFuelPrice.getPpg(), fuelTypes.getId()));
                                                if (fuelGallon >= Float.parseFloat(rangeFuelPrice.getGallonStartRange()) && fuelGallon <= Float.parseFloat(rangeFuelPrice.getGallonEndRange())) {
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            if (!found) {
                                                String priceAfterCalculating = calculateDifferentialPrice(fuelTypePrice, fuelTypes.getId());
                                                fuelGallon = Float.parseFloat(estimatedCost) / Float.parseFloat(priceAfterCalculating);
                                            }
                                        }
                                        fuelType = (FuelTank) etGallons.getTag();
                                        // Writing the truncated gallons runs the quantity watcher,
                                        // which repeats the conversion for amount mode and applies
                                        // the capacity check to the shown quantity.
                                        tvQuantity.setText("" + (int) fuelGallon);
                                        Log.e("checkVal", "=etgallons second=>" + fuelGallon);
                                        fuelType.setQuantity(tvQuantity.getText().toString());
                                        fuelType.setTankGauge(tvQuantity.getText().toString());
                                        // The tank stores the typed dollars with two decimals and
                                        // no "$", for example "250.00".
                                        fuelType.setEstimateCost(Utils.convert2DecimalPlace(Float.parseFloat(estimatedCost)));
                                        int indexPos = getIndexPos(fuelType, address);
                                        float total = calculateTotal(address, fuelType.getReadingValue(), cardViewHolder.llTankFuel, indexPos);
                                        fuelType.setTotal(total);
                                        Log.i("Total-->>", "" + total);
                                        setGrandTotal(address);
                                    }
                                } else {
                                    String fuelTypePrice = "0.0";

                                    // The quantity to check is the typed value in gallon or liter
                                    // mode, and the shown computed quantity otherwise.
                                    Float quantity = Float.valueOf(0);
                                    if (fuelType.getReadingValue().equalsIgnoreCase("gallon") || fuelType.getReadingValue().equalsIgnoreCase("liter")) {
                                        if (!TextUtils.isEmpty(etGallons.getText().toString())) {
                                            quantity = Float.parseFloat(etGallons.getText().toString());
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(tvQuantity.getText().toString())) {
                                            quantity = Float.parseFloat(tvQuantity.getText().toString());
                                        }
                                    }

                                    VehicleSize vehicleSize1 = vehicleSizeDao.getVehicleByName(tvTankSize.getText().toString().trim());
                                    if (fuelTypes != null) {
                                        String editTextValue = s.toString().equals("") ? "0" : s.toString();
                                        // The entry must not exceed getEachQuantity's maximum,
                                        // unless the tank is a vehicle. Example: a 500-unit
                                        // propane tank allows 80% = 400, so typing 450 opens the
                                        // alert, and its OK clears the field.
                                        if (Float.parseFloat(editTextValue) <= Float.parseFloat(getEachQuantity(fuelTypes.getName(), quantity, Float.parseFloat(digitsOnly), fuelType.getReadingValue())) || vehicleSize1 != null) {

                                            if (fuelTypes != null && fuelTypes.getPrice() != null) {
                                                fuelTypePrice = fuelTypes.getPrice();
                                            }
                                            String estimatedCost = "0";
                                            if (!TextUtils.isEmpty(etGallons.getText().toString())) {
                                                estimatedCost = etGallons.getText().toString();
                                            }
                                            if (estimatedCost.contains("$")) {
                                                estimatedCost = estimatedCost.replace("$", "");
                                            }

                                            float fuelCost = 0;
                                            // Prices the quantity with the same per-mode rules as
                                            // the restore paths. Range mode looks up the tier by
                                            // this quantity directly.
                                            if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                                PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
                                                PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelTypes != null ? fuelTypes.getId() : 0);
                                                if (propotionalPrice != null) {
                                                    Log.e("priceeee", "==propotionalPrice==>" + propotionalPrice);
                                                    if (TextUtils.isEmpty(estimatedCost)) {
                                                        fuelCost = calculateTotal(Float.parseFloat("0.0"), propotionalPrice, fuelTypes.getId());
                                                    } else {
                                                        fuelCost = calculateTotal(Float.parseFloat(estimatedCost), propotionalPrice, fuelTypes.getId());
                                                    }
                                                } else {
                                                    String priceAfterCalculating = calculateDifferentialPrice(fuelTypePrice, fuelTypes.getId());
                                                    Log.e("priceeee", "==prop price==>" + fuelTypePrice);
                                                    Log.e("priceeee", "==prop priceAfterCalculating==>" + priceAfterCalculating);
                                                    if (TextUtils.isEmpty(estimatedCost)) {
                                                        fuelCost = Float.parseFloat("0.0") * Float.parseFloat(priceAfterCalculating);
                                                    } else {
                                                        fuelCost = Float.parseFloat(estimatedCost) * Float.parseFloat(priceAfterCalculating);
                                                    }
                                                }
                                            } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                                RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(context);
                                                RangeFuelPrice rangeFuelPrice = rangeFuelPriceDao.getRangePriceByQuantity(fuelTypes != null ? fuelTypes.getId() : 0, Float.parseFloat(estimatedCost));
                                                if (rangeFuelPrice != null) {
                                                    String priceAfterCalculating = calculateDifferentialPrice(rangeFuelPrice.getPpg(), fuelTypes.getId());
                                                    Log.e("priceeee", "==range ppg==>" + rangeFuelPrice.getPpg());
                                                    Log.e("priceeee", "==range priceAfterCalculating==>" + priceAfterCalculating);
                                                    fuelCost = Float.parseFloat(priceAfterCalculating) * Float.parseFloat(estimatedCost);
                                                } else {
                                                    String priceAfterCalculating = calculateDifferentialPrice(fuelTypePrice, fuelTypes.getId());
                                                    Log.e("priceeee", "==range price==>" + fuelTypePrice);
                                                    Log.e("priceeee", "==range priceAfterCalculating==>" + priceAfterCalculating);
                                                    if (TextUtils.isEmpty(estimatedCost)) {
                                                        fuelCost = Float.parseFloat("0.0") * Float.parseFloat(priceAfterCalculating);
                                                    } else {
                                                        fuelCost = Float.parseFloat(estimatedCost) * Float.parseFloat(priceAfterCalculating);
                                                    }
                                                }
                                            }

                                            // The displayed cost includes this tank's additive
                                            // fee when the additive was chosen, but the stored
                                            // estimate subtracts it again after formatting.
                                            // Example: cost 250.00 with a fee of 5 shows $255.00
                                            // and stores 250.0.
                                            float additiveFee = fuelType.isFeeAdditive() ? getAdditiveFee(fuelAdditiveFee, fuelType, true) : 0;
                                            float totalFuelCost = fuelCost + additiveFee;
                                            String finalResult = Utils.convert2DecimalPlace(totalFuelCost);
                                            tvEstimatedCost.setText("$" + finalResult);
                                            Float totalWithoutAdditiveFee = Float.parseFloat(finalResult)- additiveFee;
                                            FuelTank fuelTypeTag = (FuelTank) etGallons.getTag();
                                            fuelTypeTag.setEstimateCost(String.valueOf(totalWithoutAdditiveFee));
                                            // Setting the quantity text runs the quantity watcher
                                            // at once. In tank or gallons mode it prices the
                                            // quantity again and writes its own cost text and
                                            // total before the remaining lines here run.
                                            tvQuantity.setText("" + estimatedCost);
                                            Log.e("checkVal", "=etGallonchange first=>" + estimatedCost);
                                            fuelTypeTag.setQuantity("" + estimatedCost);
                                            // The typed text is stored as the gauge, trimmed. In
                                            // gallon mode the tank's quantity and gauge therefore
                                            // both hold the entered number.
                                            fuelTypeTag.setTankGauge(etGallons.getText().toString().trim());
                                            int indexPos = getIndexPos(fuelType, address);
                                            float total = calculateTotal(address, fuelType.getReadingValue(), cardViewHolder.llTankFuel, indexPos);
                                            fuelTypeTag.setTotal(total);
                                            Log.i("Total-->>", "" + total);
                                            setGrandTotal(address);

                                        } else {
                                            Log.e("testttt", "=gallons===>" + getEachQuantity(fuelTypes.getName(), quantity, Float.parseFloat(digitsOnly), fuelType.getReadingValue()));
                                            // Over capacity: the alert shows the maximum rounded
                                            // to a whole number, and its OK clears both the field
                                            // and the quantity text.
                                            showAlertDialog(etGallons, Float.parseFloat(getEachQuantity(fuelTypes.getName(), quantity, Float.parseFloat(digitsOnly), fuelType.getReadingValue())), tvQuantity);
                                        }

                                    }

                                }
                            } else {
                                tvEstimatedCost.setText("$0.0");
                                tvQuantity.setText("0");
                            }

                        }
                    });

                    etGallons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Casting the context to Activity means the adapter must be built with
                            // an Activity context for these keyboard calls.
                            Utils.hideKeyBoard((Activity) context);
                        }
                    });
                    rbTank.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.hideKeyBoard((Activity) context);
                        }
                    });

                    // Index of this row's tank, kept for the price fallback in the quantity
                    // watcher.
                    final int fuelPos = i;
                    tvQuantity.setTag(address.getFuelTypesArrayList().get(i));
                    // Runs on every quantity change, including the programmatic ones from
                    // setQuantityCost and the gallons watcher. Because of that, it ends up being
                    // where cost and total are settled for tank and gallons modes.
                    tvQuantity.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // This row's tank, not the last one built.
                            FuelTank fuelTank = (FuelTank) tvQuantity.getTag();
                            FuelTypes fuelTypes = new FuelTypeDao(context).getFuelTypeIdByDivisionId(tvFuel.getText().toString(),
                                    address.getDivisionId());
                            String fuelTypePrice;
                            // The price comes from the fuel type found by name. Everything below
                            // runs only when that lookup succeeds.
                            if (fuelTypes != null) {
                                fuelTypePrice = fuelTypes.getPrice();
                            } else {
                                fuelTypePrice = address.getFuelTypesArrayList().get(fuelPos).getFuelTypePrice();
                            }
                            if (fuelTypes != null) {
                                // Amount mode again: the capacity check uses the typed dollars
                                // when the tank is marked "gallon", and the shown quantity
                                // otherwise. The dollars are then converted to gallons as
                                // elsewhere.
                                if (!rbTank.isChecked() && !rbGallons.isChecked()) {
                                    String digitsOnly = tvTankSize.getText().toString().replaceAll("\\D+", "");
                                    if (digitsOnly.equalsIgnoreCase("")) {
                                        digitsOnly = "0";
                                    }

                                    Float tankGaugeConverted;
                                    String estimatedCost = "0";
                                    if (!TextUtils.isEmpty(etGallons.getText().toString().trim())) {
                                        estimatedCost = etGallons.getText().toString().trim();
                                    }
                                    String shownQuantity = "0";
                                    if (!TextUtils.isEmpty(tvQuantity.getText().toString().trim())) {
                                        shownQuantity = tvQuantity.getText().toString().trim();
                                    }
                                    if (fuelTank.getReadingValue().equalsIgnoreCase("gallon")) {
                                        tankGaugeConverted = Float.parseFloat(estimatedCost);
                                    } else {
                                        tankGaugeConverted = Float.parseFloat(shownQuantity);
                                    }
                                    String tvGallonVal = tvQuantity.getText().toString().equals("") ? "0" : tvQuantity.getText().toString();
                                    if (Float.parseFloat(tvGallonVal) <= Float.parseFloat(getEachQuantity(fuelTypes.getName(), tankGaugeConverted, Float.parseFloat(digitsOnly),
                                            fuelTank.getReadingValue()))) {

                                        if (estimatedCost.contains("$")) {
                                            estimatedCost = estimatedCost.replace("$", "");
                                        }

                                        float fuelGallon = 0;
                                        if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                            PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
                                            PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelTypes != null ? fuelTypes.getId() : 0);
                                            if (propotionalPrice != null && !TextUtils.isEmpty(propotionalPrice.getMaxPrice())) {
                                                String priceAfterCalculating = calculateDifferentialPrice(propotionalPrice.getMaxPrice(), fuelTypes.getId());
                                                fuelGallon = Float.parseFloat(estimatedCost) / Float.parseFloat(priceAfterCalculating);
                                            } else {
                                                String priceAfterCalculating = calculateDifferentialPrice(fuelTypePrice, fuelTypes.getId());
                                                fuelGallon = Float.parseFloat(estimatedCost) / Float.parseFloat(priceAfterCalculating);
                                            }
                                        } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                            float fuelGallons = 0;
                                            String rangeCost = estimatedCost;
                                            if (rangeCost.contains("%")) {
                                                rangeCost = rangeCost.replace("%", "");
                                            }
                                            RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(context);
                                            List<RangeFuelPrice> rangePriceList = rangeFuelPriceDao.getRangePriceByFuelId(fuelTypes.getId());
                                            boolean found = false;
                                            // Unlike the other conversions, each tier's bounds are
                                            // tested against the rounded gallons. Example: $299 at
                                            // 2.5 is 119.6, which counts as 120 for a 120–500
                                            // tier, while the stored figure is the unrounded
                                            // division truncated to 119.
                                            for (RangeFuelPrice rangeFuelPrice : rangePriceList) {
                                                float tierGallons = Float.parseFloat(rangeCost) / Float.parseFloat(calculateDifferentialPrice(rangeFuelPrice.getPpg(), fuelTypes.getId()));
                                                fuelGallon = tierGallons;
                                                fuelGallons = Math.round(tierGallons);
                                                if (fuelGallons >= Float.parseFloat(rangeFuelPrice.getGallonStartRange()) && fuelGallons <= Float.parseFloat(rangeFuelPrice.getGallonEndRange())) {
                                                    found = true;
                                                    break;
                                                }
                                            }
                                            if (!found) {
                                                String priceAfterCalculating = calculateDifferentialPrice(fuelTypePrice, fuelTypes.getId());
                                                fuelGallon = Float.parseFloat(estimatedCost) / Float.parseFloat(priceAfterCalculating);
                                            }
                                        }
                                        FuelTank fuelType = (FuelTank) tvQuantity.getTag();
                                        // The tank is updated without writing the quantity text
                                        // again, so this watcher does not call itself.
                                        fuelType.setQuantity("" + (int) fuelGallon);
                                        fuelType.setTankGauge("" + (int) fuelGallon);
                                        fuelType.setEstimateCost(Utils.convert2DecimalPlace(Float.parseFloat(estimatedCost)));
                                        int indexPos = getIndexPos(fuelType, address);
                                        float total = calculateTotal(address, fuelTank.getReadingValue(), cardViewHolder.llTankFuel, indexPos);
                                        fuelType.setTotal(total);
                                        Log.i("Total-->>", "" + total);
                                        setGrandTotal(address);
                                    } else {
                                        Log.e("testttt", "=quantity===>" + getEachQuantity(fuelTypes.getName(), tankGaugeConverted, Float.parseFloat(digitsOnly),
                                                fuelTank.getReadingValue()));
                                        showAlertDialog(etGallons, Float.parseFloat(getEachQuantity(fuelTypes.getName(), tankGaugeConverted,
                                                Float.parseFloat(digitsOnly), fuelTank.getReadingValue())), tvQuantity);
                                    }

                                } else {
                                    // Tank or gallons mode: the shown quantity is priced. Empty
                                    // text counts as 0. Example: quantity "120" at an adjusted
                                    // flat 2.5 gives "300.0".
                                    String text = !TextUtils.isEmpty(tvQuantity.getText().toString()) ? tvQuantity.getText().toString() : "0";
                                    PropotionalPriceDao priceDao = new PropotionalPriceDao(context);
                                    PropotionalPrice priceList = priceDao.getPriceByFuelId(fuelTypes.getId());
                                    String result = "";
                                    if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                        if (priceList != null) {
                                            float priceAfterCalculating = calculateTotal(Float.parseFloat(text), priceList, fuelTypes.getId());
                                            result = String.valueOf(priceAfterCalculating);
                                        } else {
                                            String valueTobe = calculateDifferentialPrice(fuelTypePrice, fuelTypes.getId());
                                            result = setFuelEstimated(text, valueTobe);

                                        }
                                    } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                        RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(context);
                                        // Range mode prices by the tier that contains the shown
                                        // quantity, and falls back to the flat price.
                                        RangeFuelPrice rangeFuelPrice = rangeFuelPriceDao.getRangePriceByQuantity(fuelTypes.getId(), Float.parseFloat(text));
                                        if (rangeFuelPrice != null) {
                                            String valueTobe = calculateDifferentialPrice(rangeFuelPrice.getPpg(), fuelTypes.getId());
                                            result = String.valueOf(Float.parseFloat(valueTobe) * Float.parseFloat(text));
                                        } else {
                                            String valueTobe = calculateDifferentialPrice(fuelTypePrice, fuelTypes.getId());
                                            result = setFuelEstimated(text, valueTobe);
                                        }
                                    }

                                    FuelTank fuelType = (FuelTank) tvQuantity.getTag();
                                    // The cost is shown with two decimals and stored as a plain
                                    // float string, for example "300.0".
                                    String value = Utils.convert2DecimalPlace(Float.parseFloat(TextUtils.isEmpty(result) ? "0" : result));
                                    tvEstimatedCost.setText("$" + value);
                                    fuelType.setEstimateCost(String.valueOf(Float.parseFloat(value)));

                                    // The gauge stores the spinner label in tank mode and the
                                    // quantity in gallons mode, matching what a restore reads
                                    // back.
                                    if (rbTank.isChecked()) {
                                        fuelType.setTankGauge(tankGaugeSpinner.getSelectedItem().toString());
                                    } else if (rbGallons.isChecked()) {
                                        fuelType.setTankGauge(tvQuantity.getText().toString());
                                    }

                                    int indexPos = getIndexPos(fuelType, address);
                                    float total = calculateTotal(address, fuelTank.getReadingValue(), cardViewHolder.llTankFuel, indexPos);
                                    fuelType.setTotal(total);
                                    Log.i("Total-->>", "" + total);
                                    setGrandTotal(address);
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });



                    rgReadings.setTag(address.getFuelTypesArrayList().get(i));
                    // Each row requests focus in turn, so the last row built ends up focused.
                    etGallons.requestFocus();
                    // Changing the reading mode first clears the field, quantity and cost.
                    // Clearing the field runs the gallons watcher's empty branch, and the quantity
                    // is then set to "0.0".
                    rgReadings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            tvEstimatedCost.setText("$0.0");
                            etGallons.getText().clear();
                            tvQuantity.setText("0.0");
                            Log.e("checkVal", "=rgReadings1 set to 0=>");
                            rgReadings.requestFocus();
                            tvTextGallons.setText("");
                            FuelTank fuelType = (FuelTank) rgReadings.getTag();
                            if (checkedId == rbTank.getId()) {
                                fuelType.setReadingValue("tank_reading");
                                tvTextGallons.setText(context.getResources().getString(R.string.reading));
                                tankGaugeSpinner.setSelection(0);

                                // For the specific package build, a tank reading means a fill to
                                // the full size: the size digits become both quantity and gauge,
                                // and the gauge list is hidden.
                                if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(context.getString(R.string.compass_package))) {
                                    llReadings.setVisibility(View.GONE);
                                    String digitsOnly = tvTankSize.getText().toString().replaceAll("\\D+", "");
                                    String quantity = digitsOnly;
                                    if (TextUtils.isEmpty(quantity)) {
                                        quantity = "0";
                                    }
                                    if (quantity.contains("$")) {
                                        quantity = quantity.replace("$", "");
                                    }
                                    tvQuantity.setText("" + quantity);
                                    Log.e("checkVal", "=rgReading 2=>" + quantity);
                                    fuelType.setQuantity(digitsOnly);
                                    fuelType.setTankGauge(digitsOnly);
                                } else {
                                    llReadings.setVisibility(View.VISIBLE);
                                    Log.e("checkVal", "=setQuantityCost called 3=>");
                                    // Other builds compute the quantity for the spinner's first
                                    // label.
                                    setQuantityCost(fuelType, tankGaugeSpinner.getSelectedItem().toString(), tvFuel.getText().toString(), tvTankSize.getText().toString(), tvQuantity);
                                }

                                llNoGallons.setVisibility(View.GONE);
                                llGallons.setVisibility(View.VISIBLE);
                                if ("EstimateGallon".equalsIgnoreCase(invoice_title)) {
                                    llCost.setVisibility(View.GONE);
                                } else {
                                    llCost.setVisibility(View.VISIBLE);
                                }

                                tvMinValue.setVisibility(View.GONE);
                            } else if (checkedId == rbGallons.getId()) {
                                if (gallonLiter.equalsIgnoreCase("Liters")) {
                                    fuelType.setReadingValue("liter");
                                } else {
                                    fuelType.setReadingValue("gallon");
                                }

                                // With the "EstimateGallon" title, the gallons box is shown in
                                // place of the cost box.
                                if ("EstimateGallon".equalsIgnoreCase(invoice_title)) {
                                    llCost.setVisibility(View.GONE);
                                    llGallons.setVisibility(View.VISIBLE);
                                } else {
                                    llCost.setVisibility(View.VISIBLE);
                                    llGallons.setVisibility(View.GONE);
                                }


                                etGallons.setHint("0");
                                if (!etGallons.hasFocus()) {
                                    etGallons.requestFocus();
                                }
                                // This replaces the row's earlier focus listener with one that
                                // only shows the keyboard, so from then on this row's field does
                                // not run the minimum check when it loses focus.
                                etGallons.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        etGallons.setFocusableInTouchMode(true);
                                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                                                .showSoftInput(etGallons, InputMethodManager.SHOW_IMPLICIT);
                                    }
                                });
                                etGallons.setCursorVisible(true);
                                etGallons.setSelection(etGallons.getText().length());
                                tvValue.setText(context.getResources().getString(R.string.gallons));
                                if (gallonLiter.equalsIgnoreCase("Liters")) {
                                    tvValue.setText(context.getResources().getString(R.string.liters));
                                }
                                llReadings.setVisibility(View.GONE);
                                llNoGallons.setVisibility(View.VISIBLE);
                                selectedValue = "";
                                setAdapter(etGallons);
                                if (vehicleSize == null) {
                                    tvMinValue.setVisibility(View.VISIBLE);
                                }
                            } else {
                                fuelType.setReadingValue("amount");
                                llGallons.setVisibility(View.VISIBLE);
                                llCost.setVisibility(View.GONE);
                                etGallons.setHint("0");
                                etGallons.setCursorVisible(true);
                                if (!etGallons.hasFocus()) {
                                    etGallons.requestFocus();
                                    etGallons.setFocusableInTouchMode(true);
                                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                                            .showSoftInput(etGallons, InputMethodManager.SHOW_IMPLICIT);
                                }
                                etGallons.setSelection(etGallons.getText().length());
                                tvValue.setText(context.getResources().getString(R.string.dollar_amount));
                                llReadings.setVisibility(View.GONE);
                                llNoGallons.setVisibility(View.VISIBLE);
                                selectedValue = "";
                                setAdapterWithEmptyList(etGallons);
                                tvMinValue.setVisibility(View.GONE);
                            }

                        }
                    });
                    // The soft keyboard is requested for each row as it is built.
                    etGallons.setFocusableInTouchMode(true);
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(etGallons, InputMethodManager.SHOW_IMPLICIT);

                    final Integer removePos = i;
                    ivRemove.setTag(removePos);
                    // This tag replaces the index set just before, so the remove handler receives
                    // the tank object.
                    ivRemove.setTag(address.getFuelTypesArrayList().get(i));
                    ivRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() != null) {
                                FuelTank fuelTank = (FuelTank) ivRemove.getTag();
                                // The view to remove is found by the tank's list position, which
                                // must match the order of the child views.
                                int indexPos = getIndexPos(fuelTank, address);
                                cardViewHolder.llTankFuel.removeViewAt(indexPos);
                                address.getFuelTypesArrayList().remove(fuelTank);
                                // Unchecking after the last tank is removed does not collapse the
                                // card through clickAddress, because that listener does nothing
                                // for an address with no tanks.
                                if (address.getFuelTypesArrayList().size() == 0) {
                                    cardViewHolder.cbDeliveryAddress.setChecked(false);
                                }
                                // Reads the row now sitting at the removed index, or 0 when none
                                // remains. That value is stored on the removed tank, and the grand
                                // total then sums only the tanks still listed.
                                float total = calculateTotal(address, fuelTank.getReadingValue(), cardViewHolder.llTankFuel, indexPos);
                                fuelTank.setTotal(total);
                                Log.i("Total-->>", "" + total);
                                setGrandTotal(address);
                            }
                        }
                    });
                }
            }
            // The address keeps exactly the tanks that got rows, in row order. Spinner picks may
            // later append to the same list.
            address.setFuelTypesArrayList(fuelTankArrayList);
            // Reset so that the next toggle, which passes through the callers, collapses this
            // card.
            isHide = false;
        } else {
            // Collapse: rows are removed and the address is marked unselected.
            cardViewHolder.ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.dwable_down));
            cardViewHolder.llTankFuel.removeAllViews();
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(null);
            cardViewHolder.cbDeliveryAddress.setChecked(isHide);
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(new clickAddress(cardViewHolder, position, address));
            address.setSelected(isHide);
            // With the container emptied, calculateTotal returns 0. That 0 is stored on the shared
            // fuelTank field, the last tank built by any card, and the address total is then
            // summed again from its tanks' stored totals.
            float total = calculateTotal(address, fuelTank.getReadingValue(), cardViewHolder.llTankFuel, selectedPosition);
            fuelTank.setTotal(total);
            Log.i("Total-->>", "" + total);
            setGrandTotal(address);
            // Set so that the next call expands.
            isHide = true;
            cardViewHolder.tvSelectFuel.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of getAdditiveFee for the out-of-fuel fee: it returns the fee listed for the tank's
     * fuel type, or 0. The dataState flag only sets the tank's outOfFuel marker, which each key
     * examined clears first.
     */
    private float getoutOfFuelFee(JSONObject outOfFuelObj, FuelTank fuelType, boolean dataState) {
        float fee = 0f;
        if(outOfFuelObj!=null && outOfFuelObj.length()>0){
            Iterator<String> keys = outOfFuelObj.keys();
            for (int i=0; i<outOfFuelObj.length(); i++) {
                try {
                    String id = keys.next();
                    String price = outOfFuelObj.getString(id);
                    fuelType.setOutOfFuel(false);
                    if(Integer.parseInt(id)==fuelType.getFuelTypeId()){
                        if(dataState){
                            fuelType.setOutOfFuel(true);
                        }else{
                            fuelType.setOutOfFuel(false);
                        }
                        fee = Float.parseFloat(price);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i("feeAdditive",""+fee);
        return fee;
    }

    /**
     * Checks the given Yes button, marks the tank as out of fuel and shows the message. The radio
     * group argument is not used.
     */
    private void setYesValues(RadioGroup rgOutOfFuel, RadioButton rbOutOfFuel, FuelTank tag, TextView tvOutOfFuelMessage) {
        rbOutOfFuel.setChecked(true);
        tag.setOutOfFuel(true);
        tvOutOfFuelMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the first position whose tank getId() compares equal with == to the given tank's, or
     * 0 when none does, so an unmatched tank maps to the first row.
     */
    private int getIndexPos(FuelTank fuelType, final Address address) {
        int indexPos = 0;
        for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
            if (fuelType.getId() == address.getFuelTypesArrayList().get(i).getId()) {
                indexPos = i;
                break;
            }
        }
        return indexPos;
    }

    /**
     * The unit word in the capacity alert follows gallonLiter, and the maximum is rounded, so
     * 399.6 reads 400. The dialog cannot be dismissed except by OK, which clears the field
     * (running its watcher) and the given text.
     */
    private void showAlertDialog(EditText etGallons, Float quantity, TextView tvValue) {
        String message = "Gallons can not exceed tank capacity. Maximum order for this tank is " + Math.round(quantity);
        String messageForLiters = "Liters can not exceed tank capacity. Maximum order for this tank is " + Math.round(quantity);
        if (gallonLiter.equalsIgnoreCase("Liters")) {
            new AlertDialog.Builder(context)
                    .setMessage(messageForLiters)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            etGallons.getText().clear();
                            tvValue.setText("");
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            etGallons.getText().clear();
                            tvValue.setText("");
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

        }

    }

    private void showAlertDialogForLessValue(EditText etGallons, String minValue, String message) {
        // The unit word is always "gallons", whatever gallonLiter holds.
        String fullMessage = message + " " + minValue + " gallons";

        new AlertDialog.Builder(context)
                .setMessage(fullMessage)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing runs the gallons watcher's empty branch, which zeroes this
                        // row's cost and quantity.
                        etGallons.getText().clear();
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Empty inputs count as 0. Example: "120" and "2.5" give "300.0".
     */
    private String setFuelEstimated(String estimatedCost, String priceAfterCalculating) {
        estimatedCost = TextUtils.isEmpty(estimatedCost) ? "0.0" : estimatedCost;
        priceAfterCalculating = TextUtils.isEmpty(priceAfterCalculating) ? "0" : priceAfterCalculating;
        return String.valueOf(Float.parseFloat(estimatedCost) * Float.parseFloat(priceAfterCalculating));
    }


    /**
     * Turns a gauge label and a tank size into the quantity to order. Digits are pulled from both
     * texts: "40%" gives 40, "Unknown" gives 0, "500 gal" gives 500. A propane tank at 40% then
     * needs (80 − 40) × 500 / 100 = 200. The quantity text is shown to one decimal, which runs the
     * quantity watcher.
     */
    public void setQuantityCost(FuelTank fuelType, String selectedSpinnerName, String fuelName, String tankSize, TextView tvQuantity) {
        if (!TextUtils.isEmpty(selectedSpinnerName) && selectedSpinnerName != null
                && !TextUtils.isEmpty(fuelName) && fuelName != null) {
            String gaugeDigits = selectedSpinnerName.replaceAll("\\D+", "");
            String sizeDigits = tankSize.replaceAll("\\D+", "");

            Float tankGaugeConverted = !TextUtils.isEmpty(gaugeDigits) ? Float.parseFloat(gaugeDigits) : 0;
            Float tankSizeConverted = !TextUtils.isEmpty(sizeDigits) ? Float.parseFloat(sizeDigits) : 0;
            String quantity = getEachQuantity(fuelName, tankGaugeConverted, tankSizeConverted, fuelType.getReadingValue());
            tvQuantity.setText(Utils.convertTenthDecimalPlace(Float.parseFloat(quantity)));
            Log.e("checkVal", "=setQuantityCost =>" + quantity);
            fuelType.setQuantity(quantity);

        }
    }

    private void addValueInFuelType() {
        // Index 0 is the prompt, so the names of fuel type i sit at index i + 1.
        fuelTypes.add(0, "Select Fuel Type");
        for (int i = 0; i < FfuelTypes.size(); i++) {
            fuelTypes.add(FfuelTypes.get(i).getName());
        }
    }

    private void checkValue(Address address) {
        for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
        }
    }

    /**
     * Sums the totals stored on the address's tanks. These hold dollar figures read from the cost
     * text or the amount field, and the sum is passed to DeliveryFrag.setTotalGallons.
     */
    private void setGrandTotal(Address address) {
        float total = 0;
        for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
            total = total + address.getFuelTypesArrayList().get(i).getTotal();
            Log.i("Grand total==>", "" + total);
        }
        address.setTotal(total);
        DeliveryFrag.getInstance().setTotalGallons(address.getTotal());
    }

    /**
     * Suggestions appear after one typed character, because the threshold is 1.
     */
    private void setAdapter(AppCompatAutoCompleteTextView etGallons) {
        gauageList = new ArrayList<>();
        gauageList.add("100");
        gauageList.add("150");
        gauageList.add("200");
        gauageList.add("250");
        gauageList.add("300");
        gauageList.add("350");

        adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, gauageList);
        etGallons.setThreshold(1);
        etGallons.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the suggestion list in place, so amount entry gets no gallon suggestions.
     */
    private void setAdapterWithEmptyList(AppCompatAutoCompleteTextView etGallons) {
        gauageList.clear();
        adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, gauageList);
        etGallons.setThreshold(1);
        etGallons.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectedGallons(String Value, int position) {
    }

    /**
     * Reads a tank's total from its row view rather than from the model. Amount mode uses the
     * typed dollars, and other modes use the displayed cost, so "$255.00" gives 255.0. When no
     * child exists at the index, the result is 0.
     */
    private float calculateTotal(Address address, String readingValue, LinearLayout llTankFuel, int indexPos) {
        float total = 0;
        if (llTankFuel.getChildAt(indexPos) != null) {
            TextView tvEstimatedCost = (TextView) llTankFuel.getChildAt(indexPos).findViewById(R.id.tv_estimated_cost);
            AppCompatAutoCompleteTextView etGallons = (AppCompatAutoCompleteTextView) llTankFuel.getChildAt(indexPos).findViewById(R.id.et_gallons);
            if (readingValue.equals("amount")) {
                total = total + (!TextUtils.isEmpty(replace$Sign(etGallons.getText().toString())) ? Float.parseFloat(replace$Sign(etGallons.getText().toString())) :
                        Float.parseFloat("0.0"));
            } else {
                total = total + (!TextUtils.isEmpty(replace$Sign(tvEstimatedCost.getText().toString())) ? Float.parseFloat(replace$Sign(tvEstimatedCost.getText().toString())) :
                        Float.parseFloat("0.0"));
            }
        }

        return total;
    }

    /**
     * Checkbox handler bound to one card. An address without tanks ignores it. Otherwise the
     * checked state becomes the isHide flag and the selection, DeliveryFrag is told, and the card
     * expands when checked or collapses when unchecked.
     */
    class clickAddress implements CompoundButton.OnCheckedChangeListener {
        int position;
        AddressViewHolder cardViewHolder;
        Address address;


        clickAddress(AddressViewHolder cardView, int position, Address address) {
            this.cardViewHolder = cardView;
            this.position = position;
            this.address = address;

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (address.getFuelTypesArrayList() != null && address.getFuelTypesArrayList().size() > 0) {
                isHide = isChecked;
                address.setSelected(isHide);
                DeliveryFrag.getInstance().setInDeliveryDetails(isHide, false);
                showFuelViewByExpand(cardViewHolder, position, address);
                setSelectedValue(address, isChecked);
            }
        }
    }

    private void setSelectedValue(Address address, boolean isChecked) {
        address.setSelected(isChecked);

    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        context.unregisterReceiver(myReceiver);
    }

    class AddressViewHolder extends RecyclerView.ViewHolder {
        TextView tvAddress, tvSelectFuel, tvAddressType;
        CheckBox cbDeliveryAddress;
        LinearLayout llTankFuel, llAddress, llCheckAddress, llAddressChangeColor, llAddressType;
        ImageView ivExpand;
        View vvView;
        RecyclerView rvCylinderList;

        /**
         * Looks up only the views that the mode's layout contains, so fields for the other mode
         * stay null. Delivery cards always show the tank container and hide the cylinder list.
         */
        public AddressViewHolder(View view) {
            super(view);
            vvView = view.findViewById(R.id.vv_view);
            if (isCustProfile) {
                tvAddress = (TextView) view.findViewById(R.id.tv_address);
                llAddress = (LinearLayout) view.findViewById(R.id.ll_address);
                llCheckAddress = (LinearLayout) view.findViewById(R.id.ll_check_box_address);
                llAddressChangeColor = (LinearLayout) view.findViewById(R.id.ll_address_change_color);
                tvAddressType = (TextView) view.findViewById(R.id.tv_address_type);
                llAddressType = (LinearLayout) view.findViewById(R.id.ll_address_type);
            } else {
                cbDeliveryAddress = (CheckBox) view.findViewById(R.id.cb_select_address);
                llTankFuel = (LinearLayout) view.findViewById(R.id.ll_delivery_tank_fuel);
                ivExpand = (ImageView) view.findViewById(R.id.iv_expand);
                tvSelectFuel = (TextView) view.findViewById(R.id.tv_select_fuel);
                rvCylinderList = (RecyclerView) view.findViewById(R.id.rv_cylinder_list);

                llTankFuel.setVisibility(View.VISIBLE);
                rvCylinderList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maximum or needed quantity for a tank. For a tank reading, propane fills to 80%: gauge 30 on
     * a 500 tank gives (80 − 30) × 500 / 100 = 250, while other fuels fill to 100% and give 350. A
     * propane gauge above 80 gives a negative result. For other modes, the maximum is 80% of the
     * size for propane (400) and the full size otherwise.
     */
    private String getEachQuantity(String fuelName, float tankGaugeConverted, float tankSizeConverted, String readingValue) {

        if (readingValue.equalsIgnoreCase("tank_reading")) {
            if (!(fuelName == null || TextUtils.isEmpty(fuelName)) && fuelName.toLowerCase().contains("propane")) {
                return String.valueOf((80 - tankGaugeConverted) * tankSizeConverted / 100);
            } else {
                return String.valueOf((100 - tankGaugeConverted) * tankSizeConverted / 100);
            }
        } else {
            if (!(fuelName == null || TextUtils.isEmpty(fuelName)) && fuelName.toLowerCase().contains("propane")) {
                return String.valueOf(80 * tankSizeConverted / 100);
            } else {
                return String.valueOf(tankSizeConverted);
            }
        }

    }

    /**
     * Same tiers as the differential calculateTotal below, but using the raw tier prices. Example:
     * min price 2.0 with a maximum surcharge of 10 and quantity 50 gives 2 × 50 + 10 = 110.
     */
    private float calculateTotalWithoutPriceDifferential(float quantity, PropotionalPrice propotionalPrice) {
        float fuelCost = 0;
        if (quantity > 0 && quantity < 75) {
            fuelCost = (Float.parseFloat(propotionalPrice.getMinPrice()) * quantity) + Float.parseFloat(propotionalPrice.getMaximumSurcharge());
        } else if (quantity >= 75 && quantity < 100) {
            fuelCost = (Float.parseFloat(propotionalPrice.getMinPrice()) * quantity) + Float.parseFloat(propotionalPrice.getMinimumSurcharge());
        } else if (quantity == 100) {
            fuelCost = Float.parseFloat(propotionalPrice.getMinPrice()) * quantity;
        } else if (quantity > 100 && quantity <= 250) {
            fuelCost = (Float.parseFloat(propotionalPrice.getMinPrice()) * 100) + (Float.parseFloat(propotionalPrice.getMaxPrice()) * (quantity - 100));
        } else if (quantity > 250) {
            fuelCost = Float.parseFloat(propotionalPrice.getSteadyPrice()) * quantity;
        }
        return fuelCost;
    }

    /**
     * Tiered proportional price with the customer and zone differential added to each tier price.
     * Quantity 0 or less matches no branch and costs 0. Under 75 adds the maximum surcharge, 75 up
     * to under 100 adds the minimum surcharge, and exactly 100 has no surcharge; that test is
     * exact float equality, so 100.0001 falls into the next tier. From over 100 to 250, the first
     * 100 units use the adjusted minimum price and the rest the adjusted maximum. Example: adjusted
     * min 2.00, max 2.50 and 150 units gives 2 * 100 + 2.5 * 50 = 325. Above 250 the adjusted
     * steady price applies to every unit. Each branch calls
     * calculateDifferentialPrice, which reads the customer again on every call.
     */
    private float calculateTotal(float quantity, PropotionalPrice propotionalPrice, int fuelTypeId) {
        float fuelCost = 0;
        if (quantity > 0 && quantity < 75) {
            fuelCost = (Float.parseFloat(calculateDifferentialPrice(propotionalPrice.getMinPrice(), fuelTypeId)) * quantity) + Float.parseFloat(propotionalPrice.getMaximumSurcharge());
        } else if (quantity >= 75 && quantity < 100) {
            fuelCost = (Float.parseFloat(calculateDifferentialPrice(propotionalPrice.getMinPrice(), fuelTypeId)) * quantity) + Float.parseFloat(propotionalPrice.getMinimumSurcharge());
        } else if (quantity == 100) {
            fuelCost = Float.parseFloat(calculateDifferentialPrice(propotionalPrice.getMinPrice(), fuelTypeId)) * quantity;
        } else if (quantity > 100 && quantity <= 250) {
            fuelCost = (Float.parseFloat(calculateDifferentialPrice(propotionalPrice.getMinPrice(), fuelTypeId)) * 100) + (Float.parseFloat(calculateDifferentialPrice(propotionalPrice.getMaxPrice(), fuelTypeId)) * (quantity - 100));
        } else if (quantity > 250) {
            fuelCost = Float.parseFloat(calculateDifferentialPrice(propotionalPrice.getSteadyPrice(), fuelTypeId)) * quantity;
        }
        return fuelCost;
    }


    /**
     * Strips every "$" so that cost texts such as "$12.50" parse as floats.
     */
    private String replace$Sign(String s) {
        if (s.contains("$")) {
            return s.replace("$", "");
        }
        return s;
    }

    /**
     * Loads gauge labels cached in preferences under TG_0…TG_n with the count in sizeTG. On first
     * use it writes eleven default labels ending in "Other" and commits them.
     */
    private void addTankGaugeReading() {
        tankGaugeReadings = new ArrayList<>();

        int size = 0;
        sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();
        size = sPerfs.getInt("sizeTG", 0);

        if (size == 0) {
            tankGaugeReadings = new ArrayList<>();
            tankGaugeReadings.add("Out Of Propane");
            tankGaugeReadings.add("Less than 10%");
            tankGaugeReadings.add("20%");
            tankGaugeReadings.add("30%");
            tankGaugeReadings.add("40%");
            tankGaugeReadings.add("50%");
            tankGaugeReadings.add("60%");
            tankGaugeReadings.add("70%");
            tankGaugeReadings.add("More than 70%");
            tankGaugeReadings.add("Unknown");
            tankGaugeReadings.add("Other");


            for (int i = 0; i < tankGaugeReadings.size(); i++) {
                sEdit.putString("TG_" + i, tankGaugeReadings.get(i));
            }
            sEdit.putInt("sizeTG", tankGaugeReadings.size());
            sEdit.commit();
        } else {
            tankGaugeReadings = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                tankGaugeReadings.add(sPerfs.getString("TG_" + i, null));
            }
        }
    }

    private String otherSize;

    /**
     * Lets the user add a custom gauge label. It is inserted before the last entry of the shown
     * list, and then selected at sizeTG - 2 of the new count written back. Example: 11 labels with
     * "Other" last: insert at 10, "Other" moves to 11, new count 12, select 10. An empty entry
     * leaves the dialog open. An empty list gets nothing inserted, but is still written back.
     */
    private void getOtherValueInTankGauge(final Spinner spinner) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View appDialog = inflater.inflate(R.layout.dialog_userdefine_name, null);

        final EditText edtTxt = (EditText) appDialog.findViewById(R.id.edtEnterApplianceName);
        TextView lblTitle = (TextView) appDialog.findViewById(R.id.lblTitle);
        lblTitle.setText("Please fill Tank Gauge:");
        Button btnOk = (Button) appDialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button) appDialog.findViewById(R.id.btnCancel);

        final Dialog dialog;
        // Builds a plain dialog around the custom layout. Only OK with non-empty text, or Cancel,
        // closes it.
        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(appDialog);
        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherSize = edtTxt.getText().toString().trim();
                if (!otherSize.equalsIgnoreCase("")) {
                    sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
                    sEdit = sPerfs.edit();
                    int size = tankGaugeReadings.size();
                    Log.i("sizeTG", String.valueOf(size));
                    if (size != 0) {
                        tankGaugeReadings.add(size - 1, edtTxt.getText().toString());
                    }

                    // Every label and the count are written again and committed on each pass, so
                    // the stored list matches the shared in-memory list once the loop ends.
                    for (int i = 0; i < tankGaugeReadings.size(); i++) {
                        sEdit.putString("TG_" + i, tankGaugeReadings.get(i));
                        sEdit.putInt("sizeTG", tankGaugeReadings.size());
                        sEdit.commit();
                        sEdit.commit();
                    }
                    int size1 = sPerfs.getInt("sizeTG", 0);
                    Log.i("sizeTG", String.valueOf(size1));
                    // Notifying the latest adapter also refreshes the other rows' spinners,
                    // because they wrap the same list.
                    tankGaugeAdapter.notifyDataSetChanged();
                    spinner.setSelection(size1 - 2);
                    spinner.setSelection(size1 - 2);
                    dialog.dismiss();
                }
            }


        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }

    private VehicleSizeDao vehicleSizeDao;
    private FuelTypeDao fuelTypeDao;
    private MyReceiver myReceiver;

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                // A missing "position" extra reads as 0, which is the first tank row of the last
                // bound card.
                int position = intent.getExtras().getInt("position");
                if (llTankFuels != null) {
                    AppCompatAutoCompleteTextView etGallons = (AppCompatAutoCompleteTextView) llTankFuels.getChildAt(position).findViewById(R.id.et_gallons);
                    if (TextUtils.isEmpty(etGallons.getText().toString()) || etGallons.getText().toString().equalsIgnoreCase("0")) {
                        etGallons.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Tank container of the card bound most recently, set in onBindViewHolder and read by the
     * receiver.
     */
    LinearLayout llTankFuels;

    /**
     * Merges a previous order's address entries that share an id, so each id keeps one entry
     * holding all its tanks (or cylinders, for other reference types). Example: two entries with
     * id 7, holding t1 and t2, give map 7 → [t1, t2]. The first entry's list is that same map
     * list, so after the loop it holds both, and only the first entry remains in the order.
     */
    private void setAddressUniqueList(OrderDelivery recentOrderDelivery) {
        HashMap<Integer, ArrayList<FuelTank>> fuelTankMap = new HashMap<>();
        HashMap<Integer, ArrayList<TankCylinder>> tankCylinderMap = new HashMap<>();

        ArrayList<Address> uniqueAddresses = new ArrayList<>();
        for (int j = 0; j < recentOrderDelivery.getAddressArrayList().size(); j++) {
            Address address = recentOrderDelivery.getAddressArrayList().get(j);
            if (recentOrderDelivery.getReferenceType().equalsIgnoreCase("FuelTank") && address != null && address.getFuelTypesArrayList() != null) {
                for (FuelTank fuelTank : address.getFuelTypesArrayList()) {
                    // An empty map and a missing key lead to the same action, starting a new list
                    // for this id.
                    if (fuelTankMap.size() == 0) {
                        ArrayList<FuelTank> fuelTanks = new ArrayList<>();
                        fuelTanks.add(fuelTank);
                        fuelTankMap.put(address.getId(), fuelTanks);
                    } else {
                        if (!fuelTankMap.containsKey(address.getId())) {
                            ArrayList<FuelTank> fuelTanks = new ArrayList<>();
                            fuelTanks.add(fuelTank);
                            fuelTankMap.put(address.getId(), fuelTanks);
                        } else {
                            ArrayList<FuelTank> fuelTanks = fuelTankMap.get(address.getId());
                            fuelTanks.add(fuelTank);
                            fuelTankMap.put(address.getId(), fuelTanks);
                        }
                    }

                }
                // The entry ends up holding the map's list for its id, shared with earlier entries
                // of the same id, so later tanks appear in all of them.
                address.setFuelTypesArrayList(new ArrayList<>());
                address.setFuelTypesArrayList(fuelTankMap.get(address.getId()));

                Address prevAddress = getAddressById(uniqueAddresses, address.getId());
                if (prevAddress == null) {
                    uniqueAddresses.add(address);
                }
            } else {
                for (TankCylinder tankCylinder : address.getTankCylinderArrayList()) {
                    if (tankCylinderMap.size() == 0) {
                        ArrayList<TankCylinder> tankCylinders = new ArrayList<>();
                        tankCylinders.add(tankCylinder);
                        tankCylinderMap.put(address.getId(), tankCylinders);
                    } else {
                        if (!tankCylinderMap.containsKey(address.getId())) {
                            ArrayList<TankCylinder> tankCylinders = new ArrayList<>();
                            tankCylinders.add(tankCylinder);
                            tankCylinderMap.put(address.getId(), tankCylinders);
                        } else {
                            ArrayList<TankCylinder> tankCylinders = tankCylinderMap.get(address.getId());
                            tankCylinders.add(tankCylinder);
                            tankCylinderMap.put(address.getId(), tankCylinders);
                        }
                    }

                }
                address.setTankCylinderArrayList(new ArrayList<>());
                address.setTankCylinderArrayList(tankCylinderMap.get(address.getId()));

                Address prevAddress = getAddressById(uniqueAddresses, address.getId());
                if (prevAddress == null) {
                    uniqueAddresses.add(address);
                }
            }
        }
        // The order's address list is replaced with the merged entries. Running this again on the
        // merged list gives the same result.
        recentOrderDelivery.setAddressArrayList(uniqueAddresses);
    }

    /**
     * Returns the first address whose id equals the given id, or null when none matches. The
     * caller in showFuelViewByExpand dereferences the result directly, so the previous order must
     * contain the address.
     */
    private Address getAddressById(ArrayList<Address> list, Integer addressId) {
        Address address = null;
        for (Address address1 : list) {
            if (address1.getId() == addressId.intValue()) {
                address = address1;
                return address;
            }
        }
        return address;
    }
}
