/*
 * Shows a delivery order (fuel tanks or cylinders) as an invoice or estimate, fetches its taxes
 * and fees from the server, can apply a coupon, and submits the order. The order and any chosen
 * coupon arrive as JSON arguments. initVariables sums the order and sends the zip-tax request.
 * Every server reply returns through onReceived, which routes on the reply's keys and calls
 * setDataOnUi to rebuild all rows from the shared, mutable orderDelivery. The shown total text is
 * parsed back for the card amount and for coupon requests. Submitting saves the order locally and
 * then posts it; card payments finish through getSucessPayment on the static instance.
 */
package com.welnelor.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ParseException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DivisionDao;
import com.welnelor.Dao.DivisionSettingDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Coupon;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Division;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.callback.ISuccessDialog;
import com.welnelor.dbadapter.AddressAdapter;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.orderpropane.R;
import com.welnelor.server.CreateRequest;
import com.welnelor.server.GetZipTaxes;
import com.welnelor.server.ServerRequest;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves as its own click listener, success-dialog callback and server-reply callback, so the
 * dialogs, the coupon and card screens' results and every HTTP request come back into this one
 * object and its fields.
 */
public class PreviewOrderPaymentInvoiceFrag extends Fragment implements View.OnClickListener, ISuccessDialog, IServerRequest {

    private Button btnPay;
    /**
     * The order being previewed, decoded from the DELIVERY_DATA argument. It is changed in place
     * throughout: tanks are filtered and regrouped, taxes, fees and totals are written onto its
     * addresses, and submitOrder copies coupon, discount and invoice fields onto it before saving
     * and posting it.
     */
    private OrderDelivery orderDelivery;
    private OrderDeliveryDao orderDeliveryDao;
    private FuelTypeDao fuelTypeDao;
    /**
     * Division settings and preferences read in initVariables. The two cylinder fees are parsed as
     * floats for cylinder orders. invoice_title starts empty, so a division without that setting
     * gets the Invoice heading, while the value EstimateGallon switches the screen to quantity
     * estimates instead of prices.
     */
    private String deliveryFee, deliveryTax, divisionName, fuelTankCylinder, largeDeliveryFee, smallDeliveryFee,
            orderType, isTankLoctionEnabled, isDeliveryDateEnabled, gallonFeeAmount, deliveryDateLabel, invoice_title = "", orderInvoice, isOrderInvoiceEnabled, isGallonFee;
    private SharedPreferences pref;
    private ArrayList<String> fuel;
    private Context mContext;
    private TextView tvFullName, tvEmail, tvPhone, tvBillStreet, tvPaymentType,
            tvStateTax, tvSalesTax, tvCountyTax, tvTotal, tvDeliveryFee, tvNotes, tvTaxValue, tvBalanceDue, tvCityTax,
            tvDeliveryAccountNo, tvTotalCost, tvCostName, tvApplyCoupon, tvDiscount, tv_special_discount, tvCouponCode, tvDiscountType, tv_special_discount_type, tvDeliveryDay,
            tvFillPipeInfo, tvTankLocation, tvTankType, tvOtherTankLocation, tvGallonFee, tvCompanyName, tvOtherFee, tv_delivery_day1, tvDeliveryDateLabel, tvInvoice, tvDeliveryDateCompassLabel;
    private LinearLayout llMain, layout_Balancedue, llCostTotal, llTotal, llCouponCode, llDiscount, llCompanyName, ll_special_discount,
            llOtherTankLocation, ll_sales, ll_state, ll_city, ll_county, llCompassPreview, llOrderInvoice,
            llOtherFee, ll_DeliveryDay, llLocation, ll_DeliveryFee;
    public ProgressBar progress_circular;
    private IServerRequest iServerRequest;
    private DivisionDao divisionDao;
    private DivisionSettingDao divisionSettingDao;
    private InternetConnection iConnect;
    /**
     * pDialog covers the tax request started in initVariables, while dialog is only tested by
     * MyBroadcastReceiver before it shows its success dialog.
     */
    private ProgressDialog dialog;
    private ProgressDialog pDialog;
    private ISuccessDialog iSuccessDialog;
    private SuccessDialog successDialog;
    /**
     * Coupon passed back from the coupon screen in the DISCOUNT_VALUE argument, or null when none
     * was chosen. getDiscountedValueAfterChooseen replaces it with each newly chosen coupon.
     */
    private Coupon couponObj;
    /**
     * These values are filled from the coupon reply in onReceived and copied onto the order by
     * submitOrder. Without a coupon reply, coupon stays null, couponId stays 0 and the two strings
     * stay empty.
     */
    private String percentageValue = "";
    private String coupon, amountType = "";
    private int couponId;
    private Address address;
    private SharedPrefDelivery sharedPrefDelivery;
    /**
     * Payment ids, first taken from the arguments and then overwritten by getSucessPayment.
     * submitOrder copies them onto the order.
     */
    private String orderId, retRef;

    private Division division;
    private ArrayList<Division> divisionList = new ArrayList<>();
    private SharedPreferences sPerfs;
    private boolean isClickOrderItem = false;
    /**
     * Kept static so that code outside this fragment's own callbacks can reach the live instance,
     * for example to report a finished card payment.
     */
    private static PreviewOrderPaymentInvoiceFrag instace;

    private DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
    /**
     * Holds everything in the last computed total except the product amount: cylinder fees, the
     * four taxes and other fees, minus the special discount. Coupon requests add it to the
     * coupon-eligible amount.
     */
    private float totalFeeTaxValue = 0.0f;
    private StringBuilder sbFuelIds = new StringBuilder();
    /**
     * Sums taken in initVariables over tanks with a positive quantity. gallons counts fuel
     * quantity and total is the money amount sent with the tax request. gallons is also sent with
     * coupon requests and is replaced by the coupon's matching gallons when there are any.
     */
    private float gallons = 0.0f, total = 0.0f;
    Boolean state = false;
    private JSONObject zonePrice = null;
    private LinearLayout ll_delivery_tax;
    /**
     * Per-gallon discount from the stored customer record. It stays 0 for cylinder orders and for
     * customers without a discount, so the special discount then works out to 0.
     */
    private float discountPerGallons;
    private View view, viewDeliveryFee;
    /**
     * Reset on each setDataOnUi run, then summed as quantity times discountPerGallons over every
     * fuel tank and rounded to two decimals before it is subtracted.
     */
    private float specialDiscountValue;
    /**
     * The grand total as formatted by setDataOnUi, without currency sign or unit. The coupon reply
     * removes its commas and subtracts the discount from it.
     */
    String formattedTotalCost = "";
    /**
     * Unit preference. When it equals Liters, ignoring case, labels and suffixes change from
     * gallons and gal. to liters and ltr.
     */
    public String gallonLiter;
    private BroadcastReceiver receiver;
    private final static int REQUEST_PHONE_CALL = 1;
    private SharedPreferences.Editor sEdit;
    private TextView tv_title;
    /**
     * Number kept while the CALL_PHONE permission is requested, then dialled from
     * onRequestPermissionsResult.
     */
    private String phn = "";

    /**
     * Stores the zone price JSON given by the caller; checkBusinessHours reads its business_hours
     * object.
     */
    public PreviewOrderPaymentInvoiceFrag(JSONObject zonePrice) {
        this.zonePrice = zonePrice;
    }

    @Override
    public void onResume() {
        super.onResume();
        //getting instance of callback and initializing
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 8;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and set up only once per instance. When the fragment comes back
        // from the back stack, the cached view is returned unchanged, so the receiver
        // registration, argument parsing and tax request are not repeated.
        if (null == view) {
            view = inflater.inflate(R.layout.activity_preview_order_payment_invoice, container, false);
            // getInstance() returns the instance whose view was built most recently, until it is
            // destroyed.
            instace = this;
            receiver = new MyBroadcastReceiver();
            // Created before initVariables runs, because initVariables shows it while the tax
            // request is in flight.
            pDialog = new ProgressDialog(getActivity());
            // Paired with the unregister call in onDestroy. Because the view is cached, this
            // registration happens once per fragment instance.
            getActivity().registerReceiver(receiver, new IntentFilter(MyBroadcastReceiver.ACTION));
            iServerRequest = this;
            tv_title = view.findViewById(R.id.tv_title);
            sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sEdit = sPerfs.edit();
            gallonLiter = sPerfs.getString("gallon_liter", "");
            Bundle bundle = getArguments();
            // The order JSON argument is required: initVariables reads orderDelivery's first
            // address directly.
            if (bundle != null) {
                orderDelivery = new Gson().fromJson(bundle.getString(Utils.DELIVERY_DATA), OrderDelivery.class);
                couponObj = new Gson().fromJson(bundle.getString(CouponFrag.DISCOUNT_VALUE), Coupon.class);
                orderId = getArguments().getString("orderId");
                retRef = getArguments().getString("retRef");
                isClickOrderItem = getArguments().getBoolean(Utils.IS_ORDER_CLICK_ITEM);
                // The fuel option is handed to the coupon screen and saved through
                // SharedPrefDelivery when the order is submitted.
                fuelTankCylinder = getArguments().getString("fuel_option");
            }
            initVariables(view);
        }
        return view;
    }

    /**
     * Chooses the heading and which total rows show. Each call first shows the cost, total and
     * balance rows and resets the cost label. An EstimateGallon title then hides those rows,
     * labels the cost row as estimated gallons or liters, and may hide the coupon discount. Any
     * other non-empty title becomes the heading text.
     */
    private void setTitle()
    {
        llCostTotal.setVisibility(View.VISIBLE);
        llTotal.setVisibility(View.VISIBLE);
        tvCostName.setText(getContext().getResources().getString(R.string.cos));
        layout_Balancedue.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(invoice_title))
        {
            tv_title.setText("Invoice");
        } else if (invoice_title.equalsIgnoreCase("EstimateGallon"))
        {
            llCostTotal.setVisibility(View.GONE);
            tv_title.setText("Estimate");
            tvCostName.setText(getContext().getResources().getString(R.string.estimate_gallons));
            if (gallonLiter.equalsIgnoreCase("Liters"))
            {
                tvCostName.setText(getContext().getResources().getString(R.string.estimate_liters));
            }
            llTotal.setVisibility(View.GONE);
            layout_Balancedue.setVisibility(View.GONE);
            // && binds tighter than ||. So the discount row is hidden when the order's amount type
            // is percentage, or when a coupon exists and its type is percentage.
            if (orderDelivery != null && orderDelivery.getAmount().equalsIgnoreCase("percentage") || (couponObj != null && couponObj.getType().equalsIgnoreCase("percentage")))
            {
                tvDiscount.setVisibility(View.GONE);
            }else
            {
                tvDiscount.setVisibility(View.VISIBLE);
            }
        } else
        {
            tv_title.setText(invoice_title);
        }
    }

    public static PreviewOrderPaymentInvoiceFrag getInstance() {
        return instace;
    }

    /**
     * This method is used to get reference of the views of the layout
     */
    private void initVariables(View view) {
        // initializing views
        btnPay = (Button) view.findViewById(R.id.btn_pay);
        tvFullName = (TextView) view.findViewById(R.id.tv_full_name);
        tvEmail = (TextView) view.findViewById(R.id.tv_email_address);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        tvBillStreet = (TextView) view.findViewById(R.id.tv_Street_address_billing);
        tvPaymentType = (TextView) view.findViewById(R.id.tv_payment_type);
        tvDeliveryFee = (TextView) view.findViewById(R.id.tv_delivery_fee);
        tvSalesTax = (TextView) view.findViewById(R.id.tv_sales_tax);
        tvCountyTax = (TextView) view.findViewById(R.id.tv_county_tax);
        tvStateTax = (TextView) view.findViewById(R.id.tv_state_tax);
        tvCityTax = (TextView) view.findViewById(R.id.tv_city_tax);
        tvTotal = (TextView) view.findViewById(R.id.tv_total_amount);
        tvNotes = (TextView) view.findViewById(R.id.tv_notes);
        tvBalanceDue = (TextView) view.findViewById(R.id.tv_balance_due);
        tvDeliveryAccountNo = (TextView) view.findViewById(R.id.tv_account_number);
        llMain = (LinearLayout) view.findViewById(R.id.ll_fuel_from_address);
        tvTotalCost = (TextView) view.findViewById(R.id.tv_total_cost);
        llCostTotal = (LinearLayout) view.findViewById(R.id.ll_cost_payment);
        tvCostName = (TextView) view.findViewById(R.id.tv_cost_name);
        layout_Balancedue = (LinearLayout) view.findViewById(R.id.layout_Balancedue);
        tvApplyCoupon = (TextView) view.findViewById(R.id.tv_apply_coupon);
        tvDiscount = (TextView) view.findViewById(R.id.tv_discount);
        tv_special_discount_type = (TextView) view.findViewById(R.id.tv_special_discount_type);
        tv_special_discount = (TextView) view.findViewById(R.id.tv_special_discount);
        llDiscount = (LinearLayout) view.findViewById(R.id.ll_discount);
        ll_special_discount = (LinearLayout) view.findViewById(R.id.ll_special_discount);
        progress_circular = (ProgressBar) view.findViewById(androidx.appcompat.R.id.progress_circular);
        tvCouponCode = (TextView) view.findViewById(R.id.tv_coupon_code);
        llCouponCode = (LinearLayout) view.findViewById(R.id.ll_couon_code);
        llTotal = (LinearLayout) view.findViewById(R.id.ll_total);
        tvDiscountType = (TextView) view.findViewById(R.id.tv_discount_type);
        ll_delivery_tax = (LinearLayout) view.findViewById(R.id.ll_delivery_tax);
        tvDeliveryDay = (TextView) view.findViewById(R.id.tv_delivery_day);
        tvFillPipeInfo = (TextView) view.findViewById(R.id.tv_pipe_info);
        tvTankLocation = (TextView) view.findViewById(R.id.tv_fill_location);
        tvTankType = (TextView) view.findViewById(R.id.tv_tank_type);
        tvOtherTankLocation = (TextView) view.findViewById(R.id.tv_other_fill_location);
        tvGallonFee = (TextView) view.findViewById(R.id.tv_credit_card_fee);
        tvCompanyName = (TextView) view.findViewById(R.id.company_name);
        ll_sales = (LinearLayout) view.findViewById(R.id.ll_sales);
        ll_county = (LinearLayout) view.findViewById(R.id.ll_county);
        ll_state = (LinearLayout) view.findViewById(R.id.ll_state);
        ll_city = (LinearLayout) view.findViewById(R.id.ll_city);
        llOtherFee = view.findViewById(R.id.ll_other_fee);
        llCompassPreview = (LinearLayout) view.findViewById(R.id.ll_compass_preview);
        tv_delivery_day1 = (TextView) view.findViewById(R.id.tv_delivery_day1);
        ll_DeliveryDay = view.findViewById(R.id.ll_DeliveryDay);
        llOtherTankLocation = view.findViewById(R.id.ll_other_location);
        llLocation = view.findViewById(R.id.ll_location);
        llCompanyName = view.findViewById(R.id.ll_company_name);
        ll_DeliveryFee = view.findViewById(R.id.ll_delivery_fee);
        tvDeliveryDateLabel = view.findViewById(R.id.tv_delivery_date_label);
        viewDeliveryFee = view.findViewById(R.id.view_delivery_fee);
        tvInvoice = view.findViewById(R.id.tv_invoice_note);
        llOrderInvoice = view.findViewById(R.id.ll_order_invoice);
        tvDeliveryDateCompassLabel = view.findViewById(R.id.tv_delivery_day);
        // These preferences are strings compared with true, not booleans. The delivery-date label
        // gets a colon appended, and falls back to the delivery_day string when the preference is
        // empty.
        isGallonFee = sPerfs.getString("gallon_fee_enabled", "false");
        deliveryDateLabel = sPerfs.getString("delivery_date_label", "");
        orderInvoice = sPerfs.getString("order_invoice_title", "");
        isOrderInvoiceEnabled = sPerfs.getString("invoice_note_enabled", "false");
        tvDeliveryDateCompassLabel.setText((!TextUtils.isEmpty(deliveryDateLabel) && (deliveryDateLabel != null)) ? deliveryDateLabel + ":" : getString(R.string.delivery_day));
        tvDeliveryDateLabel.setText((!TextUtils.isEmpty(deliveryDateLabel) && (deliveryDateLabel != null)) ? deliveryDateLabel + ":" : getString(R.string.delivery_day));
        // The invoice note row is shown only when the flag reads true and a note text exists. This
        // code never hides it.
        if (isOrderInvoiceEnabled.equalsIgnoreCase("true") && !TextUtils.isEmpty(orderInvoice)
                && orderInvoice != null)
        {
            llOrderInvoice.setVisibility(View.VISIBLE);
            tvInvoice.setText(orderInvoice);
        }

        //initializing instances
        divisionDao = new DivisionDao(getActivity());
        divisionSettingDao = new DivisionSettingDao(getActivity());
        iConnect = new InternetConnection(getActivity());
        dialog = new ProgressDialog(getActivity());
        sharedPrefDelivery = new SharedPrefDelivery(getActivity());
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = pref.edit();
        // Orders opened from an existing order item are shown read-only, without the pay button.
        btnPay.setVisibility(isClickOrderItem ? View.GONE : View.VISIBLE);
        // Builds whose compass_package string equals this fixed package name show the compass
        // preview block and hide the other tank-location row; all other builds do the reverse.
        // setDataOnUi repeats the same test for tank location, price-per-gallon and column labels.
        if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.compass_package)))
        {
            llCompassPreview.setVisibility(View.VISIBLE);
            llOtherTankLocation.setVisibility(View.GONE);
        } else
        {
            llCompassPreview.setVisibility(View.GONE);
            llOtherTankLocation.setVisibility(View.VISIBLE);
        }

        deliveryFee = pref.getString("deliveryFee_", "");
        deliveryTax = pref.getString("deliveryTax_", "");
        // Defaults to 0.0, so when the preference is unset the per-gallon fee in setDataOnUi
        // parses to zero.
        gallonFeeAmount = pref.getString("gallon_fee_amount", "0.0");
        iSuccessDialog = this;
        orderDeliveryDao = new OrderDeliveryDao(getActivity());
        fuelTypeDao = new FuelTypeDao(getActivity());
        btnPay.setOnClickListener(this);
        tvApplyCoupon.setOnClickListener(this);
        divisionList = divisionDao.getDivisionDetails();
        // The division comes from the first address only. Its settings supply the cylinder fees,
        // the tank-location and delivery-date switches, and the invoice title. Each setting is
        // fetched once to test for null and again to read it. A missing setting leaves the field
        // null, or empty for invoice_title.
        division = divisionDao.getDivisionDetailsByDivisionId(orderDelivery.getAddressArrayList().get(0).getDivisionId());
        if (division != null)
        {
            if (divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.DELIVERY_SMALL_CYLINDER_FEE) != null)
                smallDeliveryFee = divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.DELIVERY_SMALL_CYLINDER_FEE).getGetDropDownValue();
            if (divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.DELIVERY_LARGE_CYLINDER_FEE) != null)
                largeDeliveryFee = divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.DELIVERY_LARGE_CYLINDER_FEE).getGetDropDownValue();
            if (divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.TANK_LOCATION) != null)
                isTankLoctionEnabled = divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.TANK_LOCATION).getGetDropDownValue();
            if (divisionSettingDao.getDivisionCompanySettings(division.getId(), "delivery_scheduled") != null)
                isDeliveryDateEnabled = divisionSettingDao.getDivisionCompanySettings(division.getId(), "delivery_scheduled").getGetDropDownValue();
            if (divisionSettingDao.getDivisionCompanySettings(division.getId(), "invoice_title") != null)
                invoice_title = divisionSettingDao.getDivisionCompanySettings(division.getId(), "invoice_title").getGetDropDownValue();

        }

        ArrayList<FuelTank> fuelTankAddressArrayList = new ArrayList<>();
        // Keeps only tanks with a positive quantity; an empty quantity counts as 0 and the tank is
        // dropped. Kept tank ids go into sbFuelIds, for example 4,9, with a trailing comma. Their
        // quantities add to gallons and their totals to total, and the first address's tank list
        // is replaced by the kept tanks. Only the first address is examined.
        if (orderDelivery.getReferenceType().equalsIgnoreCase("FuelTank")) {
            for (int i = 0; i < orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList().size(); i++) {
                FuelTank fuelTank = orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList().get(i);
                if (Float.parseFloat(!TextUtils.isEmpty(fuelTank.getQuantity()) ? fuelTank.getQuantity() : "0") > 0) {
                    sbFuelIds.append(fuelTank.getId()).append(",");
                    fuelTankAddressArrayList.add(fuelTank);
                    gallons += Float.parseFloat(fuelTank.getQuantity());
                    total += fuelTank.getTotal();
                }
            }
            orderType = "Fuel";
            orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList().clear();
            orderDelivery.getAddressArrayList().get(0).setFuelTypesArrayList(fuelTankAddressArrayList);
        } else if (orderDelivery.getReferenceType().equalsIgnoreCase("CylinderTank")) {
            // For cylinders, total is each line's price times quantity, plus one delivery fee
            // chosen by the largest size ordered. Example: two 20 lb at 25.00 and one 100 lb at
            // 90.00 give 50 + 90 = 140, and since 100 is above 20 the large fee is added. Both fee
            // settings are parsed here, so they must hold numbers.
            float addCylinderFee = 0.0f;
            if (orderDelivery.getAddressArrayList().get(0).getTankCylinderArrayList().size() > 0) {
                float smallFee = Float.parseFloat(smallDeliveryFee);
                float largeFee = Float.parseFloat(largeDeliveryFee);
                float maxTankSize = 0.0f;
                for (TankCylinder tc : orderDelivery.getAddressArrayList().get(0).getTankCylinderArrayList()) {
                    // Null lines, empty quantities and quantities of 0 or less are skipped, so
                    // they count toward neither the total nor the largest size.
                    if (tc == null || TextUtils.isEmpty(tc.getQuantity()) || Integer.parseInt(tc.getQuantity()) <= 0) {
                        continue;
                    }
                    // The number in the size counts, e.g. "20 lb" is 20.
                    if ((Float.parseFloat(!TextUtils.isEmpty(tc.getTankSize()) ? tc.getTankSize().replaceAll("[^\\d.]", "") : "0")) > maxTankSize) {
                        maxTankSize = (Float.parseFloat(!TextUtils.isEmpty(tc.getTankSize()) ? tc.getTankSize().replaceAll("[^\\d.]", "") : "0"));
                    }
                    total += Float.parseFloat(!TextUtils.isEmpty(tc.getFuelTypePrice()) ? tc.getFuelTypePrice() : "0") * Float.parseFloat(tc.getQuantity());
                }


                orderType = "Cylinder";
                // The size test uses at most 20, so a largest size of exactly 20 still takes the
                // small fee.
                addCylinderFee += (maxTankSize <= 20) ? smallFee : largeFee;
                total += addCylinderFee;
                Log.i("final_total===>", "" + total);
                // The sum, fee included, becomes the first address's total.
                orderDelivery.getAddressArrayList().get(0).setTotal(total);

            }
        }
        // Runs only after the division settings are read, because invoice_title decides which
        // branch it takes.
        setTitle();

        // Each row shows only when its division setting reads true. A missing or other value hides
        // it.
        ll_DeliveryDay.setVisibility((TextUtils.isEmpty(isDeliveryDateEnabled) || !isDeliveryDateEnabled.equalsIgnoreCase("true")) ? View.GONE : View.VISIBLE);
        llLocation.setVisibility((TextUtils.isEmpty(isTankLoctionEnabled) || !isTankLoctionEnabled.equalsIgnoreCase("true")) ? View.GONE : View.VISIBLE);


        // The wait dialog stays up until onReceived closes it, which happens in the tax, coupon
        // and error branches or on a JSON parse failure. When offline it closes at once and the
        // internet alert is shown instead.
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.show();
        if (iConnect.isConnectingToInternet()) {
            // The amount is rounded to two decimals through a string: 140.456 becomes "140.46" and
            // then 140.46f. The tank list sent is the filtered one set above.
            new GetZipTaxes(getContext(), iServerRequest, getJsonRequestTax(orderDelivery.getAddressArrayList().get(0).getId(), Float.valueOf(String.format(Locale.US, "%.02f", total)), orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList(), orderType)).getZipTaxesApi();
        } else {
            pDialog.dismiss();
            Utils.showAlertDialogForInternet(getContext());
        }
    }

    /**
     * building the request body for the zip code tax api
     */
    private JSONObject getJsonRequestTax(int id, float amount, ArrayList<FuelTank> fuelTypesArrayList, String orderType) {
        // Builds the tax request body: address id, payment type mapped by Utils.codToCash, amount,
        // order type and the same_day_fee flag from getOrderDay. Fuel orders also get one
        // fuel_amount entry per tank plus the gallons total; cylinder orders send neither. Any
        // exception, such as a quantity that does not parse, is logged and null is returned
        // instead of a body.
        try {
            SharedPreferences gcmSharedPrefs = getActivity().getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonObject.put("address_id", id);
            jsonObject.put("payment_type", orderDelivery != null ? (Utils.codToCash(getActivity(), orderDelivery.getPaymentType())) : "");
            Log.i("total===>", "" + amount);
            jsonObject.put("amount", amount);
            jsonObject.put("order_type", orderType);
            jsonObject.put("same_day_fee", getOrderDay());
            if (orderDelivery.getReferenceType().equalsIgnoreCase("FuelTank")) {
                if (fuelTypesArrayList.size() > 0) {
                    /**
                     * looping all added fuels
                     */
                    for (FuelTank fuelTank : fuelTypesArrayList) {
                        JSONObject jsonObjectFuel = new JSONObject();
                        jsonObjectFuel.put("fuel_type_id", fuelTank.getFuelTypeId());
                        jsonObjectFuel.put("sub_amount", fuelTank.getTotal());
                        jsonObjectFuel.put("sub_gallon", Float.parseFloat(fuelTank.getQuantity()));
                        jsonObjectFuel.put("tank_reading", fuelTank.getTankGauge());
                        jsonObjectFuel.put("fuel_additive", fuelTank.isFeeAdditive());
                        Log.i("out_of_fuel===>", "" + fuelTank.isOutOfFuel());
                        jsonObjectFuel.put("out_of_fuel", fuelTank.isOutOfFuel());
                        jsonObjectFuel.put("tank_size", fuelTank.getTankSize());

                        jsonArray.put(jsonObjectFuel);
                    }
                }
                jsonObject.put("fuel_amount", jsonArray);
                // Sends the gallons field summed in initVariables, not a recount of the list
                // passed in.
                jsonObject.put("gallons", gallons);
                Log.i("gallons==>", "" + gallons);

            }
            // The device id comes from the GCM_PREF preferences and is empty when none is stored.
            jsonObject.put("device_id", gcmSharedPrefs.getString(Constants.DEVICE_ID, ""));
            Log.i("json===>", jsonObject.toString());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Checks whether the selected delivery day is already past
     */
    private boolean getOrderDay() {
        // The delivery day is parsed as MM-dd-yyyy, which yields midnight at the start of that
        // day, and is compared with the current moment. So today's date already counts as past
        // from just after midnight, as does any earlier day, while a future day gives false. A
        // null or unparsable day leaves the result false.
        boolean isDayPast = false;

        String deliveryDay = orderDelivery.getDeliveryDay();
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        try {

            if (null != deliveryDay) {
                Date today = new Date();
                Date firstDate = sdf.parse(deliveryDay);
                isDayPast = today.after(firstDate);
                Log.i("select_day===>", firstDate + "  Currnent====>" + today);
                Log.i("day===>", "" + isDayPast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDayPast;
    }

    @Override
    public void onClick(View view) {
        // Any payment type other than Credit Card, ignoring case, asks for confirmation and then
        // submits as Pending. A card payment instead opens CreditCardFrag with the order and the
        // amount taken from the shown total.
        if (view.getId() == btnPay.getId()) {
            if (!orderDelivery.getPaymentType().equalsIgnoreCase("Credit Card")) {//Cash
                showAlertDialog();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(orderDelivery));
                // The amount comes back from tvTotal's text by removing the $ sign and any gal. or
                // ltr. suffix, so $308.00 becomes 308.00. Other characters pass through unchanged.
                String text = tvTotal.getText().toString().trim();
                String value;
                if (text.contains("$")) {
                    value = text.replace("$", "");
                } else {
                    value = text;
                }
                if (value.contains("gal."))
                {
                    if (value.contains("gal."))
                    {
                        value = value.replace("gal.", "");
                    }
                } else
                {
                    if (value.contains("ltr."))
                    {
                        if (value.contains("ltr."))
                        {
                            value = value.replace("ltr.", "");
                        }
                    }
                }
                bundle.putString("amount", value);
                bundle.putBoolean(Utils.IS_CREDIT_DRAWER, false);
                Fragment frag = new CreditCardFrag();
                frag.setArguments(bundle);
                Utils.navigateFrag(getActivity(), frag);
            }
        } else if (view.getId() == tvApplyCoupon.getId()) {
            /**
             * replace the coupon fragment
             */
            Bundle bundle = new Bundle();
            // Opens CouponFrag with the division id, the fuel option, the gallons and the order.
            // The order's amount is first set to the shown total without the $ sign.
            String id = String.valueOf(division.getId());
            String value = tvTotal.getText().toString().trim();
            if (value.contains("$")) {
                value = value.replace("$", "");
            } else {
                value = tvTotal.getText().toString().trim();
            }
            orderDelivery.setAmount(value);
            bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(orderDelivery));
            bundle.putString(Utils.FUEL_OPTION, fuelTankCylinder);
            bundle.putString(Utils.DIVISON_ID, id);
            bundle.putString(Utils.ORDER_GALLONS, String.valueOf(gallons));
            Fragment frag = new CouponFrag();
            frag.setArguments(bundle);
            Utils.navigateFrag(getActivity(), frag);
        }
    }

    private boolean checkBusinessHours() {
        boolean isShow = true;
        if (null != zonePrice) {
            JSONObject jsonObject = zonePrice.optJSONObject("business_hours");
            if (null != jsonObject && jsonObject.length() > 0) {
                Iterator<String> iter = jsonObject.keys();
                Date currentTime = new Date();
                Date selectedDat = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm aa");
                String formattedDate = new SimpleDateFormat("EEEE, MM-dd-yyyy, HH:mm aa").format(Calendar.getInstance().getTime());
                String dateParts[] = formattedDate.split(",");
                try {
                    currentTime = sdf.parse(dateParts[1]);
                    selectedDat = sdf.parse(orderDelivery.getDeliveryDay());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (currentTime.equals(selectedDat)) {
                    if (checkDayOffOn(jsonObject, dateParts[0], iter)) {
                        Date currentTimeOfDay = null, time = null, timeEnd = null;
                        for (int i = 0; i < jsonObject.length(); i++) {
                            String hoursKey = "";
                            try {
                                hoursKey = iter.next();
                                String hoursValue = jsonObject.getString(hoursKey);
                                String hoursKeyParts[] = hoursKey.split("_");
                                try {
                                    if (hoursKeyParts[0].equalsIgnoreCase(dateParts[0])) {
                                        currentTimeOfDay = timeFormat.parse(dateParts[2]);
                                        if (hoursKey.contains("start")) {
                                            time = timeFormat.parse(hoursValue);
                                        } else if (hoursKey.contains("end")) {
                                            timeEnd = timeFormat.parse(hoursValue);
                                            break;
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (null != currentTimeOfDay && null != time && null != timeEnd && currentTimeOfDay.getTime() >= time.getTime() && currentTimeOfDay.getTime() <= timeEnd.getTime())
                            isShow = false;
                    } else isShow = false;

                }
            }
        }
        return isShow;
    }

    /**
     * check the business closed on the selected day
     *
     * @param jsonObject Business hours
     * @param day        Selected day
     * @param iter       business hours keys
     * @return true if closed
     */
    private boolean checkDayOffOn(JSONObject jsonObject, String day, Iterator<String> iter) {
        boolean isClosed = false;
        String key = "";
        try {
            for (int i = 0; i < jsonObject.length(); i++) {
                key = iter.next();
                if (key.contains(day.toLowerCase())) {
                    if (key.contains("closed")) {
                        String text = jsonObject.getString(key);
                        if (text.equalsIgnoreCase("true")) {
                            isClosed = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isClosed;
    }

    /**
     * Places the call to the number saved in phn once CALL_PHONE is granted. A denial, an empty
     * result or any other request code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHONE_CALL:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.callCompany(getActivity(),phn);

                }
                break;

            default:
                break;
        }
    }

    /**
     * Confirmation for non-card orders. Yes marks the payment Pending and submits with an empty
     * message; No only closes the dialog.
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.proceed_order)
                .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        orderDelivery.setPaymentStatus("Pending");
                        submitOrder("");
                    }
                })
                .setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Adding all data to the UI form models
     * Getting all data form delivery object
     * setting data to models
     * adding all address in views to labelled as from address
     */
    private void setDataOnUi() {
        // gallonFeeTotal is local and starts at 0 each run, and specialDiscountValue is reset
        // here; both are rebuilt from the tanks below. Each run clears and re-inflates the
        // address, tank and fee rows, so calling it for every server reply does not duplicate
        // them.
        float gallonFeeTotal = 0.0f;
        specialDiscountValue = 0;
        tvFullName.setText(orderDelivery.getUserName());
        tvEmail.setText(orderDelivery.getUserEmail());
        String phoneNumber = orderDelivery.getPhone();
        CustomerDao customerDao = new CustomerDao(getActivity());
        Customer customer = customerDao.getCustomer();

        // Organization customers also get the company-name row, filled from the order.
        if (customer.getUserType().equalsIgnoreCase("Organization")) {
            llCompanyName.setVisibility(View.VISIBLE);
            tvCompanyName.setText(orderDelivery.getUserCompanyName());
        }
        // A phone number without dashes and longer than six characters is split 3-3-rest:
        // 5551234567 becomes 555-123-4567 and 5551234 becomes 555-123-4. Shorter numbers, or ones
        // that already contain a dash, are shown as given. The phn callback later dials this
        // formatted text.
        if (!orderDelivery.getPhone().contains("-") && orderDelivery.getPhone().length() > 6) {
            phoneNumber = orderDelivery.getPhone().substring(0, 3)
                    + "-" + orderDelivery.getPhone().substring(3, 6)
                    + "-" + orderDelivery.getPhone().substring(6, orderDelivery.getPhone().length());
        }
        tvPhone.setText(phoneNumber);
        tvDeliveryDay.setText(orderDelivery.getDeliveryDay());
        tvFillPipeInfo.setText(orderDelivery.getTankPipeInfo());
        if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.compass_package)))
        {
            // A fill location of N/A, in any case, is shown as the no_ans string. The row used
            // depends on the same compass_package test as in initVariables.
            tvTankLocation.setText(orderDelivery.getTankFillLocation().equalsIgnoreCase("N/A") ? getString(R.string.no_ans) : orderDelivery.getTankFillLocation());
        } else
        {
            tvOtherTankLocation.setText(orderDelivery.getTankFillLocation().equalsIgnoreCase("N/A") ? getString(R.string.no_ans) : orderDelivery.getTankFillLocation());
        }
        tvTankType.setText(orderDelivery.getTankType());

        // The per-gallon special discount applies only to non-cylinder orders from customers whose
        // discount is non-empty and is not the text 0.0. Otherwise the row is hidden and
        // discountPerGallons keeps its earlier value.
        if (customer != null && !TextUtils.isEmpty(customer.getDiscount()) && !customer.getDiscount().equalsIgnoreCase("0.0") && !orderDelivery.getReferenceType().equalsIgnoreCase("CylinderTank")) {
            ll_special_discount.setVisibility(View.VISIBLE);
            discountPerGallons = Float.parseFloat(customer.getDiscount());
        } else {
            ll_special_discount.setVisibility(View.GONE);
        }
        Log.i("nore===>", orderDelivery.getOrderNote());
        tvNotes.setText(orderDelivery.getOrderNote());
        Log.e("Address", "address====" + orderDelivery.getBillingStreetAddress());
        tvBillStreet.setText(orderDelivery.getBillingStreetAddress() + ", " + orderDelivery.getBillingCity() + ", " + orderDelivery.getBillingState() + ", " + orderDelivery.getBillingZip());
        tvDeliveryAccountNo.setText(customer != null ? customer.getAccountNumber() : "");
        tvPaymentType.setText(orderDelivery.getPaymentType());
        tv_delivery_day1.setText(orderDelivery.getDeliveryDay());
        if (!TextUtils.isEmpty(orderDelivery.getDeliveryDateLabel()) && (orderDelivery.getDeliveryDateLabel() != null)) {
            tvDeliveryDateLabel.setText(orderDelivery.getDeliveryDateLabel());
        }
        // Non-card orders relabel the pay button as submit, since no card screen follows.
        if (!orderDelivery.getPaymentType().equalsIgnoreCase("Credit Card")) {
            btnPay.setText(getResources().getString(R.string.submit_order));
        }
        if (llMain.getChildCount() > 0) {
            llMain.removeAllViews();
        }

        // Regrouping has to run before the row loop: each entry in the address list becomes one
        // inflated row, so duplicate addresses would otherwise show twice.
        setAddressUniqueList();
        // totalAmtWithOutFee sums product amounts across all addresses; in estimate mode it sums
        // fuel quantities instead. totalFee sums the cylinder delivery fees, one per address.
        float totalAmtWithOutFee = 0, totalFee = 0;
        /**
         * add fuels from address to main linear layout
         */
        ArrayList<String> totalFuelSize = new ArrayList<>();
        for (int index = 0; index < orderDelivery.getAddressArrayList().size(); index++) {
            ArrayList<String> totalFuelSizeForFees = new ArrayList<>();
            String deliveryAddressKey = "";
            if (orderDelivery.getAddressArrayList() != null) {
                //Address
                address = orderDelivery.getAddressArrayList().get(index);
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewAddress = inflater.inflate(R.layout.preview_fuel_tank_from_address, null, false);
                llMain.addView(viewAddress);
                // Child rows are found by index in llMain. The indexes match because llMain was
                // emptied above and exactly one row is added per address.
                TextView tvDeliveryAddressKey = (TextView) llMain.getChildAt(index).findViewById(R.id.tv_delivery_address);
                TextView tvPreviewAddress = (TextView) llMain.getChildAt(index).findViewById(R.id.tv_preview_address);
                TextView tv_costOrGauge = (TextView) llMain.getChildAt(index).findViewById(R.id.tv_cost_gauge);
                LinearLayout llPreviewTank = (LinearLayout) llMain.getChildAt(index).findViewById(R.id.ll_preview_tank_fuel);
                TextView tv_gal = (TextView) llMain.getChildAt(index).findViewById(R.id.tv_gal);
                TextView tv_ppg = (TextView) llMain.getChildAt(index).findViewById(R.id.tv_ppg);
                LinearLayout llFuel = (LinearLayout) llMain.getChildAt(index).findViewById(R.id.ll_fuel_preview);
                LinearLayout llCylinder = (LinearLayout) llMain.getChildAt(index).findViewById(R.id.ll_cylinder_preview);
                TextView tv_headerPrice = (TextView) llMain.getChildAt(index).findViewById(R.id.tv_header_price);
                LinearLayout ll_address_type = (LinearLayout) llMain.getChildAt(index).findViewById(R.id.ll_address_type);
                TextView tv_address_type = (TextView) llMain.getChildAt(index).findViewById(R.id.tv_address_type);
                // The address-type row is hidden when the type is empty or the literal text null,
                // though its text is set either way.
                if (!TextUtils.isEmpty(address.getAddressType()) && !address.getAddressType().equalsIgnoreCase("null")) {
                    ll_address_type.setVisibility(View.VISIBLE);
                } else {
                    ll_address_type.setVisibility(View.GONE);
                }
                tv_address_type.setText(" " + address.getAddressType());
                if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.compass_package))) {
                    tv_gal.setText(getString(R.string.gal));
                } else if (gallonLiter.equalsIgnoreCase("Liters")) {
                    tv_gal.setText(getString(R.string.liters));
                } else {
                    tv_gal.setText(getString(R.string.gallons));
                }
                deliveryAddressKey = "Delivery Address :";
                tvDeliveryAddressKey.setText(deliveryAddressKey);
                if (null != address) {
                    tvPreviewAddress.setText(Utils.getAddress(address));
                }
                if (orderDelivery.getReferenceType().equalsIgnoreCase("CylinderTank")) {
                    llCylinder.setVisibility(View.VISIBLE);
                    llFuel.setVisibility(View.GONE);
                    if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                        tv_headerPrice.setVisibility(View.GONE);
                    } else {
                        tv_headerPrice.setVisibility(View.VISIBLE);
                    }
                    // Only cylinder lines with a size and a positive quantity are shown, sorted by
                    // the digits of their size, so 20 lb comes before 100 lb. The comparator reads
                    // those digits as an Integer, so sizes must reduce to a whole number.
                    List<TankCylinder> list = new ArrayList<>();// add value only which has tank size
                    if (llPreviewTank.getChildCount() > 0) {
                        llPreviewTank.removeAllViews();
                    }
                    if (address.getTankCylinderArrayList() != null) {
                        for (int j = 0; j < address.getTankCylinderArrayList().size(); j++) {
                            Log.e("checking", " and size is : " + address.getTankCylinderArrayList().size());
                            if (!TextUtils.isEmpty(address.getTankCylinderArrayList().get(j).getTankSize()) && Float.parseFloat((!TextUtils.isEmpty(address.getTankCylinderArrayList().get(j).getQuantity()) ? address.getTankCylinderArrayList().get(j).getQuantity() : "0")) > 0) {
                                list.add(address.getTankCylinderArrayList().get(j));
                            }
                        }
                        if (list != null) {
                            Collections.sort(list, new Comparator<TankCylinder>() {
                                @Override
                                public int compare(TankCylinder s1, TankCylinder s2) {
                                    return Integer.valueOf(s1.getTankSize().replaceAll("[^\\d.]", ""))
                                            .compareTo(Integer.valueOf(s2.getTankSize().replaceAll("[^\\d.]", "")));
                                }
                            });
                        }
                        // Reset for each address, so every address with cylinders adds its own
                        // small or large fee to totalFee, chosen by the same at-most-20 rule as
                        // initVariables.
                        float maxTankSize = 0;
                        for (int k = 0; k < list.size(); k++) {
                            Log.e("checking", " and size is : " + list.size());
                            if (!TextUtils.isEmpty(list.get(k).getTankSize())) {
                                LayoutInflater inflaterTankCylinder = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View viewTankCylinder = inflaterTankCylinder.inflate(R.layout.cylinder_value_preview_address, null, false);
                                llPreviewTank.addView(viewTankCylinder);
                                TextView tvTankSize = (TextView) llPreviewTank.getChildAt(k).findViewById(R.id.tv_tank_size);
                                TextView tvPrice = (TextView) llPreviewTank.getChildAt(k).findViewById(R.id.tv_price);
                                TextView tvCost = (TextView) llPreviewTank.getChildAt(k).findViewById(R.id.tv_cost);
                                TextView tvCostTotal = (TextView) llPreviewTank.getChildAt(k).findViewById(R.id.tv_cost_total);
                                if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                    tvPrice.setVisibility(View.GONE);
                                } else {
                                    tvPrice.setVisibility(View.VISIBLE);
                                }
                                TankCylinder tankCylinder = list.get(k);
                                tvTankSize.setText(tankCylinder.getTankSize() != null && !TextUtils.isEmpty(tankCylinder.getTankSize()) ? tankCylinder.getTankSize() : "");
                                String price = tankCylinder.getFuelTypePrice() != null && !TextUtils.isEmpty(tankCylinder.getFuelTypePrice()) ? tankCylinder.getFuelTypePrice() : "0";
                                tvPrice.setText("" + Utils.convert2DecimalPlace(Float.parseFloat(price)));
                                String quantity = tankCylinder.getQuantity() != null && !TextUtils.isEmpty(tankCylinder.getQuantity()) ? tankCylinder.getQuantity() : "0";
                                if (quantity.contains(".")) {
                                    quantity = Utils.convert2DecimalPlace(Float.parseFloat(quantity));
                                }
                                tvCost.setText(quantity);
                                if (Float.parseFloat(!TextUtils.isEmpty(tankCylinder.getTankSize()) ? tankCylinder.getTankSize().replaceAll("[^\\d.]", "") : "0") > maxTankSize) {
                                    maxTankSize = (Float.parseFloat(!TextUtils.isEmpty(tankCylinder.getTankSize()) ? tankCylinder.getTankSize().replaceAll("[^\\d.]", "") : "0"));
                                }
                                // Line cost is price times quantity; for example, 25.00 × 2 =
                                // 50.00 is shown and added to totalAmtWithOutFee.
                                float costTotal = Float.parseFloat(price) * Float.parseFloat(tankCylinder.getQuantity());
                                tvCostTotal.setText("" + Utils.convert2DecimalPlace(costTotal));
                                totalAmtWithOutFee += costTotal;

                            }
                        }
                        orderDelivery.getAddressArrayList().get(index).setTotal(totalAmtWithOutFee);
                        float addCylinderFee = 0.0f;
                        float smallFee = Float.parseFloat(smallDeliveryFee);
                        float largeFee = Float.parseFloat(largeDeliveryFee);
                        addCylinderFee += (maxTankSize <= 20) ? smallFee : largeFee;
                        totalFee += addCylinderFee;
                        Log.e("value", "=deliveryFees=>" + totalFee);
                    }
                } else {
                    llCylinder.setVisibility(View.GONE);
                    llFuel.setVisibility(View.VISIBLE);
                    if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.compass_package))) {
                        tv_ppg.setVisibility(View.VISIBLE);
                    } else {
                        tv_ppg.setVisibility(View.GONE);
                    }
                    // Column labels follow the mode: estimate mode shows estimated gallons or
                    // liters and hides the unit column; otherwise the column reads sub_total for
                    // compass builds and cost for all others.
                    if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                        tv_costOrGauge.setText(getContext().getResources().getString(R.string.Estimate_gallon));
                        if (gallonLiter.equalsIgnoreCase("Liters"))
                        {
                            tv_costOrGauge.setText(getContext().getResources().getString(R.string.Estimate_liter));
                        }
                        tv_gal.setVisibility(View.GONE);
                    } else {
                        if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.compass_package))) {
                            tv_costOrGauge.setText(getContext().getResources().getString(R.string.sub_total));
                        } else {
                            tv_costOrGauge.setText(getContext().getResources().getString(R.string.cost));
                        }
                        tv_gal.setVisibility(View.VISIBLE);
                    }
                    if (llPreviewTank.getChildCount() > 0) {
                        llPreviewTank.removeAllViews();
                    }
                    if (address.getFuelTypesArrayList() != null) {
                        for (int m = 0; m < address.getFuelTypesArrayList().size(); m++) {
                            FuelTank fuelTank = address.getFuelTypesArrayList().get(m);
                            Log.e("checking", " size is " + address.getFuelTypesArrayList().size());
                            LayoutInflater inflaterTankFuel = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View viewTankFuel = inflaterTankFuel.inflate(R.layout.preview_tank_fuel_gauge, null, false);
                            llPreviewTank.addView(viewTankFuel);
                            TextView tvFuelTypes = (TextView) llPreviewTank.getChildAt(m).findViewById(R.id.tv_fuelName);
                            TextView tv_tank_gauage = (TextView) llPreviewTank.getChildAt(m).findViewById(R.id.tv_tank_gauage);
                            TextView tv_value_ppg = (TextView) llPreviewTank.getChildAt(m).findViewById(R.id.tv_value_ppg);
                            TextView tvTankSize = (TextView) llPreviewTank.getChildAt(m).findViewById(R.id.tv_tank_size);
                            TextView tvCost = (TextView) llPreviewTank.getChildAt(m).findViewById(R.id.tv_cost);
                            if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                tvCost.setVisibility(View.GONE);
                            } else {
                                tvCost.setVisibility(View.VISIBLE);
                            }

                            FuelTypes fuelTypes = fuelTypeDao.getFuelTypes(fuelTank.getFuelTypeId());
                            tvFuelTypes.setText(fuelTypes != null ? fuelTypes.getName() : "");
                            String estimateCost = fuelTank.getEstimateCost() != null && !TextUtils.isEmpty(fuelTank.getEstimateCost()) ? fuelTank.getEstimateCost() : "0.0";
                            if (estimateCost.contains("$")) {
                                estimateCost = estimateCost.replace("$", "");
                            }
                            String tankGauge = fuelTank.getQuantity() != null && !TextUtils.isEmpty(fuelTank.getQuantity()) ? fuelTank.getQuantity() : "0.0";
                            // In estimate mode the cost column holds the quantity with a gal. or
                            // ltr. suffix and stays hidden, and the quantity rather than money is
                            // added to totalAmtWithOutFee. Otherwise the estimated cost, with any
                            // $ removed, is shown and added.
                            if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                tvCost.setText("" + Utils.convert2DecimalPlace(Float.parseFloat(!TextUtils.isEmpty(fuelTank.getQuantity()) ? fuelTank.getQuantity() : "0")) + " gal.");
                                if (gallonLiter.equalsIgnoreCase("Liters"))
                                {
                                    tvCost.setText("" + Utils.convert2DecimalPlace(Float.parseFloat(!TextUtils.isEmpty(fuelTank.getQuantity()) ? fuelTank.getQuantity() : "0")) + " ltr.");
                                }
                                totalAmtWithOutFee += (Float.parseFloat(!TextUtils.isEmpty(fuelTank.getQuantity()) ? fuelTank.getQuantity() : "0"));
                                tvCost.setVisibility(View.GONE);
                            } else {
                                tvCost.setText(Utils.convert2DecimalPlace(Float.parseFloat(estimateCost)));
                                totalAmtWithOutFee += (Float.parseFloat(estimateCost));
                                tvCost.setVisibility(View.VISIBLE);
                            }
                            // The quantity is shown rounded to one decimal place and written back
                            // onto the tank as that text. The order saved later therefore carries
                            // the rounded quantity, and the gallon fee below uses it too.
                            tv_tank_gauage.setText(Utils.convertTenthDecimalPlace(Float.parseFloat(tankGauge)));
                            fuelTank.setQuantity(tv_tank_gauage.getText().toString());
                            tvTankSize.setText(fuelTank.getTankSize());
                            // Uses the unrounded quantity: 150 gallons at a 0.10 discount add
                            // 15.00.
                            specialDiscountValue += (Float.parseFloat(tankGauge)) * discountPerGallons;
                            orderDelivery.getAddressArrayList().get(index).setTotal(totalAmtWithOutFee);
                            totalFuelSizeForFees.add(fuelTypes != null ? fuelTypes.getName() : "");
                            if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.compass_package)))
                            {
                                tv_value_ppg.setVisibility(View.VISIBLE);
                                String estimate_cost = fuelTank.getEstimateCost() != null && !TextUtils.isEmpty(fuelTank.getEstimateCost()) ? fuelTank.getEstimateCost() : "0";
                                if (estimate_cost.contains("$"))
                                {
                                    estimate_cost = estimate_cost.replace("$", "");
                                }
                                // Price per gallon is estimated cost divided by quantity, with
                                // commas removed from the quantity, to three decimals; for
                                // example, 450.00 / 150 = 3.000.
                                tv_value_ppg.setText(Utils.roundOffThreeDecimalPlaces(Float.parseFloat(estimate_cost) / Float.parseFloat(replaceComma(tankGauge))) + "");
                            }
                            // When the gallon-fee preference is true, each tank adds
                            // gallonFeeAmount times its rounded quantity; for example, 0.05 ×
                            // 150.0 = 7.50, shown in tvGallonFee.
                            if (isGallonFee.equalsIgnoreCase("true"))
                            {
                                gallonFeeTotal += ((Float.parseFloat(gallonFeeAmount)) * (Float.parseFloat(tv_tank_gauage.getText().toString())));
                            }
                        }
                    }
                    Set<String> set = new HashSet<>(totalFuelSizeForFees);
                    List<String> uniqueFuelSizeForFees = new ArrayList<>(set);
                    totalFuelSize.addAll(uniqueFuelSizeForFees);
                }
            }
        }
        // The delivery-fee row and its divider show only for non-fuel orders with a non-zero fee
        // total.
        if (totalFee != 0 && !orderDelivery.getReferenceType().equalsIgnoreCase("FuelTank")) {
            viewDeliveryFee.setVisibility(View.VISIBLE);
            ll_DeliveryFee.setVisibility(View.VISIBLE);
        } else {
            ll_DeliveryFee.setVisibility(View.GONE);
            viewDeliveryFee.setVisibility(View.GONE);
        }
        tvDeliveryFee.setText("$" + Utils.convert2DecimalPlace(totalFee));
        tvGallonFee.setText("$" + Utils.convert2DecimalPlace(gallonFeeTotal));
        ll_sales.setVisibility(View.GONE);
        ll_county.setVisibility(View.GONE);
        ll_state.setVisibility(View.GONE);
        ll_city.setVisibility(View.GONE);
        // A tax row shows when an address holds a positive value. Values are assigned, not added,
        // so with several addresses the last positive one is shown and counted; onReceived gives
        // every address the same taxes. A tax stored as NaN parses to NaN, which is not greater
        // than 0, so its row stays hidden.
        float totalCityTax = 0, totalStateTax = 0, totalSalesTax = 0, totalCountyTax = 0;
        for (int k = 0; k < orderDelivery.getAddressArrayList().size(); k++) {
            Address address = orderDelivery.getAddressArrayList().get(k);
            if (!TextUtils.isEmpty(address.getSalesTax()) && Double.parseDouble(address.getSalesTax()) > 0) {
                tvSalesTax.setText("$" + String.format("%.2f", Double.parseDouble(address.getSalesTax())));
                ll_sales.setVisibility(View.VISIBLE);
                totalSalesTax = Float.parseFloat(address.getSalesTax());
            }
            if (!TextUtils.isEmpty(address.getCountyTax()) && Double.parseDouble(address.getCountyTax()) > 0) {
                tvCountyTax.setText("$" + String.format("%.2f", Double.parseDouble(address.getCountyTax())));
                ll_county.setVisibility(View.VISIBLE);
                totalCountyTax = Float.parseFloat(address.getCountyTax());
            }
            if (!TextUtils.isEmpty(address.getStateTax()) && Double.parseDouble(address.getStateTax()) > 0) {
                tvStateTax.setText("$" + String.format("%.2f", Double.parseDouble(address.getStateTax())));
                ll_state.setVisibility(View.VISIBLE);
                totalStateTax = Float.parseFloat(address.getStateTax());
            }
            if (!TextUtils.isEmpty(address.getCityTax()) && Double.parseDouble(address.getCityTax()) > 0) {
                tvCityTax.setText("$" + String.format("%.2f", Double.parseDouble(address.getCityTax())));
                ll_city.setVisibility(View.VISIBLE);
                totalCityTax = Float.parseFloat(address.getCityTax());
            }
        }
        // Each key of the order's fee object becomes one row, labelled with the key and showing
        // its value to two decimals, and the values add up to otherFee. A value that fails to
        // parse is logged and left out of the sum, though its row has already been added.
        float otherFee = 0;
        JSONObject jsonObjectOtherFee;
        if ((jsonObjectOtherFee = orderDelivery.getOtherFee()) != null) {
            Iterator<String> keys = jsonObjectOtherFee.keys();
            if (llOtherFee.getChildCount() > 0)
            {
                llOtherFee.removeAllViews();
            }
            for (int i = 0; i < orderDelivery.getOtherFee().length(); i++) {
                try {
                    LayoutInflater inflaterOtherFee = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View viewOtherFee = inflaterOtherFee.inflate(R.layout.add_fee_view, null, false);
                    llOtherFee.addView(viewOtherFee);

                    TextView feeType = (TextView) llOtherFee.getChildAt(i).findViewById(R.id.tv_other_fee);
                    TextView feeValue = (TextView) llOtherFee.getChildAt(i).findViewById(R.id.tv_other_fee_value);
                    String feetycpetext = keys.next();
                    String feeValuetext = jsonObjectOtherFee.getString(feetycpetext);
                    feeType.setText(feetycpetext);
                    feeValue.setText("$" + String.format("%.2f", Double.parseDouble(feeValuetext)));
                    otherFee = otherFee + Float.parseFloat(feeValuetext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        String formattedCost = Utils.getPriceInfraction(Double.parseDouble(String.valueOf(totalAmtWithOutFee)));

        tvTotalCost.setText(invoice_title.equalsIgnoreCase("EstimateGallon") ? formattedCost + " gal." : "$" + formattedCost);
        if (gallonLiter.equalsIgnoreCase("Liters"))
        {
            tvTotalCost.setText(invoice_title.equalsIgnoreCase("EstimateGallon") ? formattedCost + " ltr." : "$" + formattedCost);
        }
        tv_special_discount_type.setText("Discount/gal ($" + Utils.convert2DecimalPlace(discountPerGallons) + ")");
        if (gallonLiter.equalsIgnoreCase("Liters"))
        {
            tv_special_discount_type.setText("Discount/Liter ($" + Utils.convert2DecimalPlace(discountPerGallons) + ")");
        }
        tv_special_discount.setText("-$" + Utils.convert2DecimalPlace(specialDiscountValue));
        specialDiscountValue = Float.parseFloat(Utils.convert2DecimalPlace(specialDiscountValue));
        // Grand total is cylinder fees + product amount + the four taxes + other fees − special
        // discount, rounded to two decimals and formatted. Example: 300.00 product, 18.00 sales
        // tax, 5.00 other fee and a 15.00 special discount give 308.00. In estimate mode the
        // product part is a quantity, and the result gets a gal. or ltr. suffix instead of $.
        formattedTotalCost = Utils.getPriceInfraction(Double.parseDouble(Utils.convert2DecimalPlace(totalFee + totalAmtWithOutFee + totalCityTax + totalStateTax + totalCountyTax + totalSalesTax + otherFee + (-specialDiscountValue))));
        tvTotal.setText(invoice_title.equalsIgnoreCase("EstimateGallon") ? formattedTotalCost + " gal." : "$" + formattedTotalCost);
        if (gallonLiter.equalsIgnoreCase("Liters"))
        {
            tvTotal.setText(invoice_title.equalsIgnoreCase("EstimateGallon") ? formattedTotalCost + " ltr." : "$" + formattedTotalCost);
        }
        // With the figures above this is 18 + 5 − 15 = 8, that is, the total without the product
        // amount.
        totalFeeTaxValue = totalFee + totalCityTax + totalStateTax + totalCountyTax + totalSalesTax + otherFee + (-specialDiscountValue);
        Log.e("cost", "and cost value is : " + tvTotal.getText().toString());
        // Balance due repeats the total with a $ sign. A coupon reply later replaces it with the
        // server's sub_total.
        tvBalanceDue.setText("$" + formattedTotalCost);
    }

    /**
     * Removes every comma so the text can be parsed; 1,200.5 becomes 1200.5.
     */
    private String replaceComma(String s) {
        String withoutCommas = s;
        if (s.contains(","))
        {
            withoutCommas = s.replace(",", "");
        }
        return withoutCommas;
    }

    /**
     * remove redundent tanks of an address
     */
    private void setAddressUniqueList() {
        // Merges addresses that share an id into one entry, kept at the position where the id
        // first appears. Each id maps to one growing list, and every address with that id is
        // pointed at it, so the kept address also sees tanks from later duplicates. Example: 7
        // (tank A), 9 (B), 7 (C) become 7 with [A, C] and 9 with [B]. An address with no tanks and
        // no earlier entry gets a null list.
        HashMap<Integer, ArrayList<FuelTank>> fuelTankAddressMap = new HashMap<>();
        HashMap<Integer, ArrayList<TankCylinder>> cylinderTankAddressMap = new HashMap<>();
        ArrayList<Address> adArr = new ArrayList<>();
        for (int i = 0; i < orderDelivery.getAddressArrayList().size(); i++) {
            Address address = orderDelivery.getAddressArrayList().get(i);
            // Every reference type other than FuelTank takes the cylinder branch, which reads each
            // address's cylinder list.
            if (orderDelivery.getReferenceType().equalsIgnoreCase("FuelTank")
                    && null != address && null != address.getFuelTypesArrayList()) {
                /**
                 * group fuel tanks by address id
                 */
                for (FuelTank fuelTank : address.getFuelTypesArrayList()) {
                    if (fuelTankAddressMap.size() == 0) {
                        List<FuelTank> list = new ArrayList<>();
                        list.add(fuelTank);
                        fuelTankAddressMap.put(address.getId(), (ArrayList<FuelTank>) list);
                    } else {
                        if (!fuelTankAddressMap.containsKey(address.getId())) {
                            List<FuelTank> list = new ArrayList<>();
                            list.add(fuelTank);
                            fuelTankAddressMap.put(address.getId(), (ArrayList<FuelTank>) list);
                        } else {
                            List<FuelTank> list = fuelTankAddressMap.get(address.getId());
                            list.add(fuelTank);
                            fuelTankAddressMap.put(address.getId(), (ArrayList<FuelTank>) list);
                        }
                    }
                }
                address.setFuelTypesArrayList(new ArrayList<FuelTank>());
                address.setFuelTypesArrayList(fuelTankAddressMap.get(address.getId()));
                if (getAddressById(adArr, address.getId()) == null) {
                    adArr.add(address);
                }
            } else {
                for (TankCylinder tankCylinder : address.getTankCylinderArrayList()) {
                    if (cylinderTankAddressMap.size() == 0) {
                        List<TankCylinder> listCylinder = new ArrayList<>();
                        listCylinder.add(tankCylinder);
                        cylinderTankAddressMap.put(address.getId(), (ArrayList<TankCylinder>) listCylinder);
                    } else {
                        if (!cylinderTankAddressMap.containsKey(address.getId())) {
                            List<TankCylinder> listCylinder = new ArrayList<>();
                            listCylinder.add(tankCylinder);
                            cylinderTankAddressMap.put(address.getId(), (ArrayList<TankCylinder>) listCylinder);
                        } else {
                            List<TankCylinder> listCylinder = cylinderTankAddressMap.get(address.getId());
                            listCylinder.add(tankCylinder);
                            cylinderTankAddressMap.put(address.getId(), (ArrayList<TankCylinder>) listCylinder);
                        }
                    }
                }

                address.setTankCylinderArrayList(new ArrayList<TankCylinder>());
                address.setTankCylinderArrayList(cylinderTankAddressMap.get(address.getId()));
                if (getAddressById(adArr, address.getId()) == null) {
                    adArr.add(address);
                }
            }
        }

        orderDelivery.setAddressArrayList(adArr);
    }

    /**
     * Linear search by id. It returns null when the id is absent, which setAddressUniqueList
     * treats as not yet added.
     */
    private Address getAddressById(ArrayList<Address> arrayList, Integer id) {
        for (Address address : arrayList) {
            if (address.getId() == id) {
                return address;
            }
        }
        return null;
    }

    /**
     * calculating total gallons
     */
    private Float calculateGallons(String currentGage, String tankSize, String fuelTypeName, String status) {
        Float currentGageParsed = 0.0f, tankSizeParsed = 0.0f;
        currentGage = currentGage.replaceAll("\\D+", "");
        tankSize = tankSize.replaceAll("\\D+", "");

        currentGageParsed = !TextUtils.isEmpty(currentGage) ? Float.parseFloat(currentGage) : 0.0f;
        tankSizeParsed = !TextUtils.isEmpty(tankSize) ? Float.parseFloat(tankSize) : 0.0f;
        if (!TextUtils.isEmpty(fuelTypeName) && fuelTypeName.toLowerCase().contains("propane")) {
            return ((80.0f - currentGageParsed) * tankSizeParsed) / 100;
        } else {
            return ((100.0f - currentGageParsed) * tankSizeParsed) / 100;
        }
    }

    /**
     * Routes on the success dialog's key. add_more goes back and opens a new DeliveryFrag on the
     * back stack; exit clears the back stack and opens PreviousDeliveryFrag; ok submits the order
     * as Pending; phn dials the number shown in tvPhone. Other keys are ignored.
     */
    @Override
    public void onSuccessCallback(String msg) {
        if (msg.equals("add_more")) {
            Utils.onBackPressed(getActivity());
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            manager.popBackStack();
            transaction.add(R.id.container, new DeliveryFrag());
            transaction.addToBackStack(null).commit();
        } else if (msg.equalsIgnoreCase("exit")) {
            Utils.clearBackStackFragment(getActivity().getSupportFragmentManager());
            Utils.navigateFrag(getActivity(), new PreviousDeliveryFrag(true));
        } else if (msg.equalsIgnoreCase("ok")) {
            orderDelivery.setPaymentStatus("Pending");
            submitOrder("");
        } else if (msg.equalsIgnoreCase("phn"))
        {
            String mPhoneNumber = tvPhone.getText().toString();
            // Without CALL_PHONE permission, the call is placed from onRequestPermissionsResult
            // instead, to the number kept here.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                phn = mPhoneNumber;
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
            } else {
                Utils.callCompany(getActivity(),mPhoneNumber);
            }
        }
    }

    /**
     * called after a successful card payment
     *
     * @param paymentOrderId payment order id
     * @param ret_ref payment reference
     */
    public void getSucessPayment(String paymentOrderId, String ret_ref) {
        // Replaces the ids from the arguments with those of the card payment, marks the payment
        // Successful, then submits.
        orderId = paymentOrderId;
        retRef = ret_ref;
        orderDelivery.setPaymentStatus("Successful");
        submitOrder(getResources().getString(R.string.payment_msg_order_submit));
    }

    /**
     * Copies the payment ids, coupon data, both discounts and the invoice settings onto the order,
     * saves it locally, then posts it if online. Offline, the local row stays and only a toast is
     * shown. Discounts are read back from the screen without the -$ prefix, so -$15.00 gives
     * 15.00. The price differential comes from the first address.
     */
    private void submitOrder(String msg) {
        orderDelivery.setOrderId(orderId);
        orderDelivery.setRetRef(retRef);
        orderDelivery.setCouponId(couponId);
        orderDelivery.setPriceDifferential(orderDelivery.getAddressArrayList().get(0).getPriceDifferential());
        String specialcoupon = tv_special_discount.getText().toString().contains("-$") ? tv_special_discount.getText().toString().replace("-$", "") : tv_special_discount.getText().toString();
        String couponDiscount = tvDiscount.getText().toString().contains("-$") ? tvDiscount.getText().toString().replace("-$", "") : tvDiscount.getText().toString();
        orderDelivery.setDiscount(couponDiscount);
        orderDelivery.setSpecialDiscount(specialcoupon);
        orderDelivery.setCouponCode(coupon);
        orderDelivery.setPercentageValue(percentageValue);
        orderDelivery.setAmount(amountType);
        orderDelivery.setOrderInvoice(orderInvoice);
        orderDelivery.setDeliveryDateLabel(deliveryDateLabel);
        orderDelivery.setOrderInvoiceEnabled(isOrderInvoiceEnabled);
        // The local row id becomes the order's id; when the server replies, updateServerId uses it
        // to find this row.
        int id = (int) orderDeliveryDao.insertOrderDelivery(orderDelivery);
        orderDelivery.setId(id);
        sharedPrefDelivery.setFuelCylinderBoth(fuelTankCylinder);
        if (iConnect.isConnectingToInternet()) {
            new ServerRequest(mContext,
                    "https://api.fuelorders.example/api/v2/order_deliveries",
                    ServerType.ServerRequestType.POST,
                    CreateRequest.getRequestForOrder(getActivity(), orderDelivery),
                    iServerRequest, true, true).execute();
        } else {
            Toast.makeText(getActivity(), getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reverses the setup in onCreateView: unregisters the receiver, and clears the static handle
     * only if no newer instance has replaced it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (instace == this) instace = null;
    }

    /**
     * shows the success dialog with the broadcast message while the progress dialog is showing
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        public static final String ACTION = "com.example.ACTION_SOMETHING";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            Constants.MESSAGE = intent.getStringExtra("dataToPass");
            // Every broadcast's text is stored in Constants.MESSAGE, even when no dialog opens.
            // Opening the success dialog also resets AddressAdapter.isFuelUpdateDialogShow.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                AddressAdapter.isFuelUpdateDialogShow = false;
                successDialog = new SuccessDialog(getActivity(), Constants.MESSAGE, iSuccessDialog, false);
                successDialog.show();
            }

        }
    }

    /**
     * One handler serves three requests: the zip-tax reply, the coupon reply and the order post.
     * The unprocessable-entity text opens the logged-in-elsewhere dialog, and an empty reply only
     * rebuilds the UI. Otherwise the JSON is routed by key, checked in order: discount, taxes,
     * order, then anything else. Any reply without an order object first rebuilds the UI, so
     * coupon changes land on freshly computed totals.
     */
    @Override
    public void onReceived(String response) {
        try {
            if (response.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
                Utils.showLogoutSameLoginDialog(getActivity());
            } else {
                if (null != response && !response.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonOrder = jsonObject.optJSONObject("order");
                    if (jsonOrder == null) {
                        setDataOnUi();
                    }
                    if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                        if (jsonObject.has("discount")) {//handle coupon data
                            // Example: formattedTotalCost 1,308.00 with a discount of 20 gives
                            // 1308.00 − 20.00 = 1288.00 in tvTotal, while tvBalanceDue shows the
                            // server's sub_total. Commas are removed first so the formatted
                            // figures parse.
                            String subTotal = Utils.getPriceInfraction(Double.parseDouble(jsonObject.optString("sub_total")));
                            String discount = Utils.getPriceInfraction(Double.parseDouble(jsonObject.optString("discount")));
                            couponId = jsonObject.optInt("coupon_id");
                            tvApplyCoupon.setText(getActivity().getResources().getString(R.string.applied_coupon));
                            String totalValueText = formattedTotalCost.replace(",", "");
                            String discountVal = discount.replace(",", "");
                            Double totalAmt = Double.parseDouble(totalValueText) - Float.parseFloat(discountVal);
                            tvTotal.setText("$" + Utils.getPriceInfraction(totalAmt));
                            tvBalanceDue.setText("$" + subTotal);
                            llDiscount.setVisibility(View.VISIBLE);
                            llCouponCode.setVisibility(View.GONE);
                            coupon = jsonObject.optString("code");
                            // The label follows the coupon type: amount gives a plain label,
                            // amount_per_gallon shows the per-gallon value, and any other type is
                            // shown as a percentage. A discount stored as the text null is shown
                            // as 0.
                            if (couponObj != null) {
                                percentageValue = couponObj.getDiscount();
                                amountType = couponObj.getType();
                                if (amountType.equalsIgnoreCase("amount")) {
                                    tvDiscountType.setText("Coupon Discount:");
                                } else if (amountType.equalsIgnoreCase("amount_per_gallon")) {
                                    String typeTextValue = "0";

                                    if (couponObj.getDiscount().equalsIgnoreCase("null")) {
                                        typeTextValue = "0";
                                    } else {
                                        typeTextValue = couponObj.getDiscount();
                                    }
                                    tvDiscountType.setText("Coupon Discount: $" + Utils.convert2DecimalPlace(Float.parseFloat(typeTextValue)));
                                } else {
                                    String textType = "0";
                                    if (couponObj.getDiscount().equalsIgnoreCase("null")) {
                                        textType = "0";
                                    } else {
                                        textType = couponObj.getDiscount();
                                    }
                                    String typeText = invoice_title.equalsIgnoreCase("EstimateGallon") ? "Coupon Discount(" + textType + "%)" : "Coupon Discount(" + textType + "%):";
                                    tvDiscountType.setText(typeText);
                                }
                            }
                            tvCouponCode.setText("$" + coupon);
                            // The #,###.00 pattern always prints two decimals but no leading zero,
                            // so 1234.5 becomes 1,234.50 and 0.5 becomes .50. submitOrder sends
                            // this text without the -$.
                            tvDiscount.setText("-$" + new android.icu.text.DecimalFormat("#,###.00", android.icu.text.DecimalFormatSymbols.getInstance(Locale.US)).format(Utils.roundOffTwoDecimalPlaces(Float.parseFloat(jsonObject.optString("discount")))));
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        } else if (jsonObject.has("taxes")) {
                            JSONObject jsonObjectTax = jsonObject.optJSONObject("taxes");
                            JSONObject jsonObjectFees = jsonObject.optJSONObject("fees");
                            /**
                             * getting county tax,state tax,city tax and sales tax
                             * and delivery fees of delivery
                             */
                            for (int i = 0; i < orderDelivery.getAddressArrayList().size(); i++) {
                                // Every address receives the same four taxes plus the delivery
                                // tax, stored as strings. optDouble gives NaN for a missing key,
                                // which is stored as the text NaN.
                                if (jsonObjectTax != null) {
                                    orderDelivery.getAddressArrayList().get(i).setCountyTax(String.valueOf(jsonObjectTax.optDouble("county_tax")));
                                    orderDelivery.getAddressArrayList().get(i).setCityTax(String.valueOf(jsonObjectTax.optDouble("city_tax")));
                                    orderDelivery.getAddressArrayList().get(i).setStateTax(String.valueOf(jsonObjectTax.optDouble("state_tax")));
                                    orderDelivery.getAddressArrayList().get(i).setSalesTax(String.valueOf(jsonObjectTax.optDouble("sales_tax")));
                                    orderDelivery.getAddressArrayList().get(i).setAddressDeliveryTax(String.valueOf(jsonObjectTax.optDouble("delivery_tax")));
                                }
                            }
                            // The fees object is stored as-is; setDataOnUi turns each of its keys
                            // into an other-fee row.
                            if (jsonObjectFees != null) {
                                orderDelivery.setOtherFee(jsonObjectFees);
                            }
                            setDataOnUi();
                            // A coupon that was already chosen is sent again against the new
                            // totals. msg is null, so no earlier discount is added back first.
                            if (couponObj != null) {
                                getDiscountedValueAfterChooseen(couponObj, null);
                            }
                            pDialog.dismiss();
                        } else if (jsonOrder != null) {
                            // The server's copy of the order is parsed, and its server id is
                            // stored on the local row that submitOrder inserted.
                            OrderDelivery serverOrderDelivery = Parsing.getOrderDeliveryFromServer(response, getActivity());
                            orderDeliveryDao.updateServerId(orderDelivery.getId(), serverOrderDelivery);
                            AddressAdapter.isFuelUpdateDialogShow = false;
                            // Shows the order reply's message, or else the last text set by
                            // MyBroadcastReceiver.
                            successDialog = new SuccessDialog(getActivity(), jsonObject.optString("message", Constants.MESSAGE), iSuccessDialog, false);
                            successDialog.show();
                        } else {
                            String message = jsonObject.optString("message");
                            if (message.length() > 0) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                            // An error reply to the tax request ends its wait as well.
                            pDialog.dismiss();
                        }
                    }
                } else {
                    setDataOnUi();
                }
            }

        } catch (JSONException e) {
            // A reply that does not parse as JSON only logs the error and closes the wait dialog.
            e.printStackTrace();
            pDialog.dismiss();
        }
    }

    /**
     * calculating new price with discount after applying coupon
     */
    public void getDiscountedValueAfterChooseen(Coupon coupon, String msg) {
        // total is read from tvTotal, whether it carries a ltr or gal suffix or a "$" sign. Any
        // other text leaves it at "0.00".
        String total = "0.00";
        if (tvTotal.getText().toString().trim().contains("ltr"))
        {
            if (tvTotal.getText().toString().trim().contains(",") || tvTotal.getText().toString().trim().contains("ltr")) {
                // The regex removes each run of characters other than digits and dots, then any
                // dot not followed by a digit. So 1,308.00 gal. becomes 1308.00, and $1,308.00 in
                // the last branch also becomes 1308.00.
                total = tvTotal.getText().toString().replaceAll("[^\\d.]+|\\.(?!\\d)", "");
            } else {
                total = tvTotal.getText().toString();
            }
            if (total.contains("$")) {
                total = total.replace("$", "");
            }
        } else if (tvTotal.getText().toString().trim().contains("gal"))
        {
            if (tvTotal.getText().toString().trim().contains(",") || tvTotal.getText().toString().trim().contains("gal")) {
                total = tvTotal.getText().toString().replaceAll("[^\\d.]+|\\.(?!\\d)", "");
            } else {
                total = tvTotal.getText().toString();
            }
            if (total.contains("$")) {
                total = total.replace("$", "");
            }
        } else if (tvTotal.getText().toString().trim().contains("$")) {
            total = tvTotal.getText().toString().trim().replace("$", "").replace(",", "");
        }
        float discountValue = 0;
        // This applies only when a message is given and a coupon is already applied. Choosing the
        // same code again returns without a request. Otherwise the old discount is added back to
        // total so the new coupon is priced on the undiscounted amount: amount coupons use their
        // own value, others use the shown discount. Example: 288.00 shown with 20.00 off gives
        // 308.0.
        if (couponObj != null) {
            if (msg != null) {
                if (couponObj.getCouponCode().equalsIgnoreCase(coupon.getCouponCode())) {
                    return;
                }
                if (couponObj.getType().equalsIgnoreCase("amount")) {
                    discountValue = (Float.parseFloat(couponObj.getDiscount()));
                } else {
                    discountValue = Float.parseFloat(tvDiscount.getText().toString().replace("-$", ""));
                }
                total = "" + (Float.parseFloat(total) + discountValue);
            }
        }
        couponObj = coupon;
        float fuelTotal = 0, fuelGallons = 0;
        // Fuel coupons count only the first address's tanks whose fuel type id is in the coupon's
        // comma list. Example: a coupon for type 3, with tanks of type 3 (100 gal, 300.00) and
        // type 5 (50 gal, 200.00), gives 100 gallons and 300.00. Cylinder coupons use the total
        // less totalFeeTaxValue, and other types leave fuelTotal at 0.
        String[] fuelTypeIds = couponObj.getFuelTypeIds().split(",");
        if (couponObj.getReferenceType().equalsIgnoreCase("Fuel")) {
            for (int i = 0; i < orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList().size(); i++) {
                FuelTank fuelTank = orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList().get(i);
                if (fuelTank != null && couponObj.getFuelTypeIds().length() > 0) {
                    for (int j = 0; j < fuelTypeIds.length; j++) {
                        if (fuelTank.getFuelTypeId() == Integer.parseInt(fuelTypeIds[j])) {
                            fuelGallons += Float.parseFloat(fuelTank.getQuantity().length() > 0 ? fuelTank.getQuantity() : "0");
                            fuelTotal = fuelTotal + fuelTank.getTotal();
                        }
                    }
                }
            }
        } else {
            if (couponObj.getReferenceType().equalsIgnoreCase("Cylinder")) {
                fuelTotal = Float.parseFloat(total) - totalFeeTaxValue;
            }
        }
        // gallons keeps its earlier value unless matching fuel tanks were found.
        if (fuelGallons > 0) {
            gallons = fuelGallons;
        }
        Log.i("total_gaollons====>", "" + gallons);
        Log.i("total====>", "" + (fuelTotal + totalFeeTaxValue));
        // The amount sent is the eligible amount plus totalFeeTaxValue; for example, 300.00 + 8
        // gives 308.0. The reply comes back through onReceived.
        ServerRequest httpRequest = new ServerRequest(getActivity(),
                "https://api.fuelorders.example/api/v2/order_deliveries/apply_promo",
                ServerType.ServerRequestType.POST,
                CreateRequest.getRequestForCoupon(getActivity(), "" + (fuelTotal + totalFeeTaxValue), couponObj.getCouponCode(), couponObj.getId(), gallons), iServerRequest, true, true);
        Log.d("Gallons======++++++++>", String.valueOf(httpRequest));
        httpRequest.execute();
    }
}
