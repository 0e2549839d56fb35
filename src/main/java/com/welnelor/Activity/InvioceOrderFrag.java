/*
 * Shows a read-only invoice or estimate for one order delivery that arrives as JSON in the
 * fragment arguments. onCreateView parses the order with Gson and calls initVariables.
 * initVariables binds the views and reads preferences and the division's small and large cylinder
 * fees, then calls setDataOnUi and after it setTitle. setDataOnUi first merges address entries
 * that share an id through setAddressUniqueList, then builds one block per address: cylinder rows
 * cost price times quantity, and fuel rows are priced per unit, by tiered proportional pricing in
 * calculateTotal, or from an entered amount, with prices passed through
 * calculateDifferentialPrice. The shared totalCost field, cylinder fees, taxes, other fees and
 * discounts then give the total and balance due. When invoice_title is "EstimateGallon", totals
 * count gallons or liters instead of money, and setTitle hides the money rows.
 */
package com.welnelor.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DivisionDao;
import com.welnelor.Dao.DivisionSettingDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Division;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.PropotionalPrice;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the most recently inflated instance in a static field for getInstance. The screen is built
 * once per instance, because onCreateView returns the cached view on later calls instead of
 * filling it again.
 */
public class InvioceOrderFrag extends Fragment {
    /**
     * Cached root view. While it is non-null, onCreateView skips inflation and every calculation,
     * so totals are computed only once per fragment instance.
     */
    private View view;
    private TextView tvFullName, tvEmail, tvPhone, tvBillStreet, tvPaymentType,
            tvDeliveryFee, tvSalesTax, tvCountyTax, tvStateTax, tvCityTax, tvTotal, tvNotes, tvBalanceDue, tvDeliveryAccountNo, tvTotalCost, tvCostName;
    private LinearLayout llMain;
    private SharedPreferences sPerfs, pref;
    private SharedPreferences.Editor sEdit;
    private TextView tv_title;
    /**
     * Assigned in onCreateView on the first inflation only, so getInstance returns null until this
     * fragment has built its view.
     */
    private static InvioceOrderFrag instace;
    private DivisionDao divisionDao;
    private DivisionSettingDao divisionSettingDao;
    private Division division;
    /**
     * smallDeliveryFee and largeDeliveryFee stay null unless the division has those settings, and
     * they are parsed as floats when a cylinder address is priced. deliveryFee and gallonFeeAmount
     * come from default preferences.
     */
    private String smallDeliveryFee, largeDeliveryFee, deliveryFee, gallonFeeAmount;
    private TextView tvTankLocation, tvDiscount, tvCouponCode, tvDiscountType, tvOtherTankLocation, tvTankType, tvGallonFee, tv_special_discount, tv_special_discount_type, tvOtherFee, tvCompanyName, tvDeliveryDay, tvFillPipeInfo, tvDeliveryDateLabel, tvOrderInvoice, tv_delivery_day1;
    private LinearLayout llCostTotal, layout_Balancedue, llDiscount, llCouponCode, llTotal, ll_special_discount, llLocation, llOtherTankLocation, ll_sales, ll_county, ll_state, ll_city, llOtherFee, llCompassPreview, llCompanyName, llDeliveryCompleted, llOrderInvoice, ll_DeliveryDay, ll_tankLoc, ll_deliveyDate;
    private String isGallonFee;
    /**
     * Running sum of line values across every address: money for invoice lines, gallons or liters
     * for estimate fuel lines. It is only ever added to, so it depends on setDataOnUi running once
     * for each instance, which the cached view in onCreateView ensures.
     */
    private Float totalCost = 0.00f;
    /**
     * discountPerGallons comes from the customer record and only feeds the discount label.
     * specialDiscountValue comes from the order and is subtracted from the total once, not
     * multiplied by any quantity.
     */
    private float discountPerGallons, specialDiscountValue;
    private FuelTypeDao fuelTypeDao;
    private OrderDeliveryDao orderDeliveryDao;
    private OrderDelivery orderDelivery;
    private String convertedString;
    /**
     * Unit preference. The text "Liters" in any case switches labels and suffixes to liters, and
     * any other value, including empty, keeps gallons.
     */
    public String gallonLiter;
    private String invoice_title;
    private TextView txtDdeliveryDate, txtGallonsDelivered, tvDeliveryCompassDateLabel;
    private String isTankLoctionEnabled, isDeliveryDateEnabled, deliveryDateLabel, orderInvoice;
    /**
     * Display format for completed-delivery dates. stringToDate reads the stored yyyy-MM-dd form,
     * and this formatter writes it back as month-day-year.
     */
    private SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
    /**
     * fuelPriceSelection equal to "propotional_price" switches fuel rows to tiered pricing.
     * fuelTankCylinder is the reference type used when the order carries none.
     */
    private String fuelPriceSelection, fuelTankCylinder;
    private int orderId = 0;


    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment with HomeActivity and sets CURRENT_FRAGMENT to 8 each time the
        // fragment resumes, including when the user comes back from another screen.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 8;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates, reads arguments and fills the UI only on the first call. Later calls return
        // the same view with its texts and totals unchanged.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_invioce_order_frag, container, false);
            instace = this;
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
            if (HomeActivity.getInstance() != null) {
                HomeActivity.getInstance().setBackButtonInvoice();
            }
            tv_title = view.findViewById(R.id.tv_title);
            sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sEdit = sPerfs.edit();
            // Missing keys default to empty strings, so none of the special cases later compared
            // against these values match, such as "propotional_price", "CylinderTank" or "Liters".
            fuelPriceSelection = sPerfs.getString("fuel_price_enabled_", "");
            fuelTankCylinder = sPerfs.getString("fuelCylindeTank_", "");
            gallonLiter = sPerfs.getString("gallon_liter", "");
            // Without arguments orderDelivery stays null, and initVariables reads it straight
            // away. The caller must therefore pass the order JSON under Utils.DELIVERY_DATA.
            Bundle bundle = getArguments();
            if (bundle != null) {
                String delivery_data = bundle.getString(Utils.DELIVERY_DATA);
                orderDelivery = new Gson().fromJson(delivery_data, OrderDelivery.class);
            }
            initVariables(view);
        }
        return view;
    }

    /**
     * Sets the cost, total and balance rows visible and the default cost label, then applies
     * invoice_title. Empty gives "Invoice". "EstimateGallon" in any case gives "Estimate", hides
     * the money rows and uses a gallons or liters label. Any other text is shown as the title
     * itself. It runs after setDataOnUi, so the visibility it sets for these rows is the final
     * one.
     */
    private void setTitle() {
        llCostTotal.setVisibility(View.VISIBLE);
        llTotal.setVisibility(View.VISIBLE);
        layout_Balancedue.setVisibility(View.VISIBLE);
        tvCostName.setText(getContext().getResources().getString(R.string.cos));
        if (TextUtils.isEmpty(invoice_title)) {
            tv_title.setText("Invoice");
        } else if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
            llCostTotal.setVisibility(View.GONE);
            tv_title.setText("Estimate");
            tvCostName.setText(getContext().getResources().getString(R.string.estimate_gallons));
            if (gallonLiter.equalsIgnoreCase("Liters")) {
                tvCostName.setText(getContext().getResources().getString(R.string.estimate_liters));
            }
            llTotal.setVisibility(View.GONE);
            layout_Balancedue.setVisibility(View.GONE);
            // Estimates show the discount text even when no coupon branch in setDataOnUi made it
            // visible.
            tvDiscount.setVisibility(View.VISIBLE);
        } else {
            tv_title.setText(invoice_title);
        }
    }

    /**
     * Returns the last instance that inflated its view, or null if none has yet.
     */
    public static InvioceOrderFrag getInstance() {
        return instace;
    }

    /**
     * Binds the views, then loads the settings that setDataOnUi reads: fee strings, flags, labels,
     * invoice title and division. It must therefore run before setDataOnUi and setTitle, which it
     * calls last in that order.
     */
    private void initVariables(View view) {
        tvFullName = view.findViewById(R.id.tv_full_name);
        tvEmail = view.findViewById(R.id.tv_email_address);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvBillStreet = view.findViewById(R.id.tv_Street_address_billing);
        tvPaymentType = view.findViewById(R.id.tv_payment_type);
        tvDeliveryFee = view.findViewById(R.id.tv_delivery_fee);
        tvSalesTax = view.findViewById(R.id.tv_sales_tax);
        tvCountyTax = view.findViewById(R.id.tv_county_tax);
        tvStateTax = view.findViewById(R.id.tv_state_tax);
        tvCityTax = view.findViewById(R.id.tv_city_tax);
        tvTotal = view.findViewById(R.id.tv_total_amount);
        tvNotes = view.findViewById(R.id.tv_notes);
        tvBalanceDue = view.findViewById(R.id.tv_balance_due);
        tvDeliveryAccountNo = view.findViewById(R.id.tv_account_number);
        llMain = view.findViewById(R.id.ll_fuel_from_address);
        tvTotalCost = view.findViewById(R.id.tv_total_cost);
        llCostTotal = view.findViewById(R.id.ll_cost_payment);
        tvCostName = view.findViewById(R.id.tv_cost_name);
        layout_Balancedue = view.findViewById(R.id.layout_Balancedue);
        tvDiscount = view.findViewById(R.id.tv_discount);
        llDiscount = view.findViewById(R.id.ll_discount);
        tvCouponCode = view.findViewById(R.id.tv_coupon_code);
        tv_special_discount = view.findViewById(R.id.tv_special_discount);
        tv_special_discount_type = view.findViewById(R.id.tv_special_discount_type);
        llCouponCode = view.findViewById(R.id.ll_couon_code);
        ll_special_discount = view.findViewById(R.id.ll_special_discount);
        llTotal = view.findViewById(R.id.ll_total);
        tvDiscountType = view.findViewById(R.id.tv_discount_type);
        tvGallonFee = view.findViewById(R.id.tv_credit_card_fee);
        tvCompanyName = view.findViewById(R.id.company_name);
        ll_sales = view.findViewById(R.id.ll_sales);
        ll_county = view.findViewById(R.id.ll_county);
        ll_state = view.findViewById(R.id.ll_state);
        ll_city = view.findViewById(R.id.ll_city);
        llOtherFee = view.findViewById(R.id.ll_other_fee);
        llCompassPreview = view.findViewById(R.id.ll_compass_preview);
        tvDeliveryDay = view.findViewById(R.id.tv_delivery_day);
        tvFillPipeInfo = view.findViewById(R.id.tv_pipe_info);
        tvTankLocation = view.findViewById(R.id.tv_fill_location);
        tvTankType = view.findViewById(R.id.tv_tank_type);
        tv_delivery_day1 = view.findViewById(R.id.tv_delivery_day1);
        ll_DeliveryDay = view.findViewById(R.id.ll_DeliveryDay);
        tvOtherTankLocation = view.findViewById(R.id.tv_other_fill_location);
        llOtherTankLocation = view.findViewById(R.id.ll_other_location);
        llLocation = view.findViewById(R.id.ll_location);
        llCompanyName = view.findViewById(R.id.ll_company_name);
        llDeliveryCompleted = view.findViewById(R.id.ll_delivery_completed);
        txtDdeliveryDate = view.findViewById(R.id.txt_deliveryDate);
        txtGallonsDelivered = view.findViewById(R.id.txt_gallons_delivered);
        tvDeliveryDateLabel = view.findViewById(R.id.tv_delivery_date_label);
        tvOrderInvoice = view.findViewById(R.id.tv_invoice_note);
        tvDeliveryCompassDateLabel = view.findViewById(R.id.tv_delivery_date);
        llOrderInvoice = view.findViewById(R.id.ll_order_invoice);
        // Same default preferences file as sPerfs, opened again. sEdit is replaced by an editor on
        // this object.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = pref.edit();

        // When the compass_package string resource equals this package name, the compass preview
        // block replaces the plain tank-location row. setDataOnUi repeats the same comparison to
        // choose unit labels, the price-per-gallon column and which location field to fill.
        if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.compass_package))) {
            llCompassPreview.setVisibility(View.VISIBLE);
            llOtherTankLocation.setVisibility(View.GONE);
        } else {
            llCompassPreview.setVisibility(View.GONE);
            llOtherTankLocation.setVisibility(View.VISIBLE);
        }

        divisionDao = new DivisionDao(getActivity());
        divisionSettingDao = new DivisionSettingDao(getActivity());
        // deliveryFee_ may hold a "$" sign, which is removed before parsing; it is charged once
        // for each distinct fuel name at each address. gallon_fee_amount defaults to "0.0", so
        // with no setting the per-unit fee is zero.
        deliveryFee = pref.getString("deliveryFee_", "");
        gallonFeeAmount = pref.getString("gallon_fee_amount", "0.0");
        deliveryDateLabel = sPerfs.getString("delivery_date_label", "");
        orderInvoice = sPerfs.getString("order_invoice_title", "");
        Log.e("value", "==small==>" + smallDeliveryFee);
        Log.e("value", "==large==>" + largeDeliveryFee);
        fuelTypeDao = new FuelTypeDao(getActivity());
        // Read from the order. setDataOnUi calls equalsIgnoreCase on it many times, so the order
        // is expected to carry a non-null title. setTitle is what maps an empty title to
        // "Invoice".
        invoice_title = orderDelivery.getInvoice_title();
        // The per-unit fee accrues only when this preference holds the text "true"; it defaults to
        // "false".
        isGallonFee = sPerfs.getString("gallon_fee_enabled", "false");
        // The division is taken from the first address only, so its cylinder fees apply to every
        // address of the order, and the address list must hold at least one entry.
        division = divisionDao.getDivisionDetailsByDivisionId(orderDelivery.getAddressArrayList().get(0).getDivisionId());
        if (division != null && division.getId() > 0) {
            // Each setting is fetched twice: once to test it for null and once to read its
            // drop-down value. A missing setting leaves the matching fee null.
            if (divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.DELIVERY_SMALL_CYLINDER_FEE) != null) {
                smallDeliveryFee = divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.DELIVERY_SMALL_CYLINDER_FEE).getGetDropDownValue();
            }
            if (divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.DELIVERY_LARGE_CYLINDER_FEE) != null) {
                largeDeliveryFee = divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.DELIVERY_LARGE_CYLINDER_FEE).getGetDropDownValue();
            }
        }
        // Row visibility is set here from emptiness alone. setDataOnUi hides the same rows again
        // when the value is the literal text "null".
        ll_DeliveryDay.setVisibility(!TextUtils.isEmpty(orderDelivery.getDeliveryDay()) && orderDelivery.getDeliveryDay().length() > 0 ? View.VISIBLE : View.GONE);
        llLocation.setVisibility(!TextUtils.isEmpty(orderDelivery.getTankFillLocation()) && orderDelivery.getTankFillLocation().length() > 0 ? View.VISIBLE : View.GONE);

        setDataOnUi();
        setTitle();
    }


    /**
     * Adds the order's price differential to a unit price, with an empty price counted as 0.0.
     * Example: price 2.50 and differential -0.25 give "2.25". With differential -3.00 the sum
     * -0.50 is not positive, so the original 2.50 is returned. With an empty differential the
     * price is returned unchanged, even if that is null or empty.
     */
    private String calculateDifferentialPrice(String price) {
        String priceDifferential = orderDelivery.getPriceDifferential();
        String valueTobe = "";
        if (!TextUtils.isEmpty(priceDifferential) || priceDifferential == "0.0") {
            String basePrice = TextUtils.isEmpty(price) ? "0.0" : price;
            String differentialValue = TextUtils.isEmpty(priceDifferential) ? "0.0" : priceDifferential;
            Float priceAfterCalculating = Float.parseFloat(basePrice) + Float.parseFloat(differentialValue);
            // Only a positive sum replaces the price, so a differential may lower a price but
            // never to zero or below.
            if (priceAfterCalculating > 0) {
                valueTobe = String.valueOf(priceAfterCalculating);
                Log.e("valueTobe", "==priceAfterCalculating==>" + valueTobe);
            } else {
                valueTobe = price;
                Log.e("valueTobe", "==price1==>" + price);
            }
        } else {
            valueTobe = price;
            Log.e("valueTobe", "==price2==>" + price);
        }
        return valueTobe;
    }
    /**
     * Fills every field from orderDelivery and computes the money, in a set order. It reads the
     * customer and special discount first, then merges addresses, builds each address block while
     * adding to totalCost, deliveryFees and creditCardFee, then reads taxes and other fees. It
     * formats the total last and applies any coupon by parsing that displayed total text back into
     * a number.
     */
    private void setDataOnUi() {
        tvFullName.setText(orderDelivery.getUserName());
        tvEmail.setText(orderDelivery.getUserEmail());

        String phoneNo = orderDelivery.getPhone();
        // Inserts dashes only when the number has none and is longer than six characters. Example:
        // "5551234567" becomes "555-123-4567". "555123" and "555-1234" are shown as given.
        if (!orderDelivery.getPhone().contains("-") && orderDelivery.getPhone().length() > 6) {
                phoneNo = orderDelivery.getPhone().substring(0, 3) + "-" +
                        orderDelivery.getPhone().substring(3, 6)
                        + "-" + orderDelivery.getPhone().substring(6, (orderDelivery.getPhone().length()));
        }
        tvPhone.setText(phoneNo);
        // The JSON can carry the literal text "null" for an absent delivery day; that hides the
        // row instead of printing the word.
        if (orderDelivery.getDeliveryDay().equals("null")) {
            ll_DeliveryDay.setVisibility(View.GONE);
        } else {
            tv_delivery_day1.setText(orderDelivery.getDeliveryDay());
        }

        // The invoice note row is shown only when the order flags it with the text "true" and the
        // note is not empty.
        if (orderDelivery.getOrderInvoiceEnabled().equalsIgnoreCase("true") && !TextUtils.isEmpty(orderDelivery.getOrderInvoice()) && orderDelivery.getOrderInvoice() != null) {
            llOrderInvoice.setVisibility(View.VISIBLE);
            tvOrderInvoice.setText(orderDelivery.getOrderInvoice());
        }

        // Both date labels use the order's own label plus a colon when present, otherwise the
        // default delivery_day resource string.
        tvDeliveryCompassDateLabel.setText(!TextUtils.isEmpty(orderDelivery.getDeliveryDateLabel()) && orderDelivery.getDeliveryDateLabel() != null ? orderDelivery.getDeliveryDateLabel() + ":" : getString(R.string.delivery_day));
        tvDeliveryDateLabel.setText(!TextUtils.isEmpty(orderDelivery.getDeliveryDateLabel()) && orderDelivery.getDeliveryDateLabel() != null ? orderDelivery.getDeliveryDateLabel() + ":" : getString(R.string.delivery_day));

        SimpleDateFormat dates = new SimpleDateFormat("MM-dd-yyyy");
        Double gallons_delivered = 0.0;
        // Only scheduled deliveries whose status contains "Delivered" count. The date shown comes
        // from the last such delivery in list order, while the gallons are summed over all of
        // them. Example: delivered amounts 100 and 50 give "150.0 gal.".
        for (int i = 0; i < orderDelivery.getScheduledDeliveries().size(); i++) {
            if (orderDelivery.getScheduledDeliveries().get(i).getStatus().contains("Delivered")) {
                // updated_at is parsed as yyyy-MM-dd. A longer timestamp still parses, because
                // SimpleDateFormat.parse reads from the start of the text and ignores anything
                // after the date.
                Date date = stringToDate(orderDelivery.getScheduledDeliveries().get(i).getUpdated_at());

                String formattedDate = df.format(date);
                llDeliveryCompleted.setVisibility(View.VISIBLE);

                txtDdeliveryDate.setText(String.valueOf(formattedDate));
                // Fall back to the requested gallons when no delivered amount is recorded
                if (orderDelivery.getScheduledDeliveries().get(i).getGallons_delivered().contains("null")) {
                    gallons_delivered = gallons_delivered + Double.valueOf(orderDelivery.getScheduledDeliveries().get(i).getGallons_requested());
                } else {
                    gallons_delivered = gallons_delivered + Double.valueOf(orderDelivery.getScheduledDeliveries().get(i).getGallons_delivered());
                }
            }
        }
        // The suffix here is "gal." whatever the liters preference says.
        txtGallonsDelivered.setText(gallons_delivered + " gal.");
        CustomerDao customerDao = new CustomerDao(getActivity());
        Customer customer = customerDao.getCustomer();
        // The company name row appears only for customers whose user type is "Organization" in any
        // case.
        if (customer.getUserType().equalsIgnoreCase("Organization")) {
            llCompanyName.setVisibility(View.VISIBLE);
            tvCompanyName.setText(orderDelivery.getUserCompanyName());
        }

        // The discount is parsed only when it is non-empty and not the exact text "0.0"; otherwise
        // discountPerGallons keeps its default of 0.
        if (customer != null && !TextUtils.isEmpty(customer.getDiscount()) && !customer.getDiscount().equalsIgnoreCase("0.0")) {
            discountPerGallons = Float.parseFloat(customer.getDiscount());
        }
        String referenceTankType = orderDelivery.getReferenceType() != null ? orderDelivery.getReferenceType() : fuelTankCylinder;
        // The special discount applies only to non-cylinder orders, and only when the customer's
        // discount text is also non-empty. Otherwise specialDiscountValue stays 0, so nothing is
        // subtracted from the total for it.
        if (orderDelivery.getSpecialDiscount() != null && !TextUtils.isEmpty(customer.getDiscount()) && !orderDelivery.getSpecialDiscount().equalsIgnoreCase("0.0") && !referenceTankType.equalsIgnoreCase("CylinderTank")) {
            ll_special_discount.setVisibility(View.VISIBLE);
            specialDiscountValue = Float.parseFloat(orderDelivery.getSpecialDiscount());
        } else {
            ll_special_discount.setVisibility(View.GONE);
        }
        tvDeliveryDay.setText(orderDelivery.getDeliveryDay());
        tvFillPipeInfo.setText(orderDelivery.getTankPipeInfo());
        // The compass build fills the preview location field, and the others fill the plain field.
        // In both, "N/A" in any case is replaced by the no_ans string.
        if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.compass_package))) {
            tvTankLocation.setText(orderDelivery.getTankFillLocation().equalsIgnoreCase("N/A") ? getString(R.string.no_ans) :  orderDelivery.getTankFillLocation());
        } else {
            if (orderDelivery.getTankFillLocation().equals("null")) {
                llLocation.setVisibility(View.GONE);
            } else {
                tvOtherTankLocation.setText(orderDelivery.getTankFillLocation().equalsIgnoreCase("N/A") ? getString(R.string.no_ans) :  orderDelivery.getTankFillLocation());
            }
        }
        tvTankType.setText(orderDelivery.getTankType());
        tvNotes.setText(orderDelivery.getOrderNote());
        Log.e("Address", "address====" + orderDelivery.getBillingStreetAddress());
        tvBillStreet.setText(orderDelivery.getBillingStreetAddress()
                + ", " + orderDelivery.getBillingCity() +
                ", " + orderDelivery.getBillingState() +
                ", " + orderDelivery.getBillingZip());
        tvDeliveryAccountNo.setText(customer != null ? customer.getAccountNumber() : "");
        tvPaymentType.setText(Utils.cashToCod(getContext(), orderDelivery.getPaymentType()));
        // Clears any earlier address blocks. Each loop pass below adds exactly one child, so
        // getChildAt(i) reaches the block just inflated only if llMain starts empty.
        if (llMain.getChildCount() > 0)
            llMain.removeAllViews();
        // Must run before the loop. It replaces the order's address list with one entry per
        // address id that holds all its tanks or cylinders, so each address gets one block and one
        // set of fees.
        setAddressUniqueList();
        // Gathers each address's distinct fuel names. The same fuel at two addresses is listed
        // twice, so the per-fuel delivery fee is charged once per address and fuel pair.
        ArrayList<String> allFuelNameList = new ArrayList<>();
        // creditCardFee sums the per-unit fee over fuel rows. deliveryFees sums one cylinder fee
        // per cylinder address.
        float creditCardFee = 0;
        float deliveryFees = 0.0f;
        for (int i = 0; i < orderDelivery.getAddressArrayList().size(); i++) {
            ArrayList<String> fuelNameList = new ArrayList<>();
            Address address = orderDelivery.getAddressArrayList().get(i);
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent and then added, so each address block is a new child of
            // llMain in address order.
            View addFuelTank = layoutInflater.inflate(R.layout.preview_fuel_tank_from_address, null, false);
            llMain.addView(addFuelTank);
            final TextView tvDeliveryAddress = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_delivery_address);
            final TextView tvPreviewAddrss = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_preview_address);
            final TextView tvCostGaugeDeliver = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_cost_gauge);
            final LinearLayout llPreviewAnotherTankFuel = (LinearLayout) llMain.getChildAt(i).findViewById(R.id.ll_preview_tank_fuel);
            final TextView tvGal = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_gal);
            final TextView tvPPG = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_ppg);
            final LinearLayout llFuelPreview = (LinearLayout) llMain.getChildAt(i).findViewById(R.id.ll_fuel_preview);
            final LinearLayout llCylinderPreview = (LinearLayout) llMain.getChildAt(i).findViewById(R.id.ll_cylinder_preview);
            final TextView tvHeaderPrice = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_header_price);
            final LinearLayout ll_address_type = (LinearLayout) llMain.getChildAt(i).findViewById(R.id.ll_address_type);
            final TextView tv_address_type = (TextView) llMain.getChildAt(i).findViewById(R.id.tv_address_type);
            // The address-type row is hidden when the type is empty or the text "null". The text
            // is set either way, with a leading space.
            if (!TextUtils.isEmpty(address.getAddressType()) && !address.getAddressType().equalsIgnoreCase("null")) {
                ll_address_type.setVisibility(View.VISIBLE);
            } else {
                ll_address_type.setVisibility(View.GONE);
            }
            tv_address_type.setText(" " + address.getAddressType());
            // The compass build always uses its short gal label; the other builds follow the
            // gallons or liters preference.
            if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.compass_package))) {
                tvGal.setText(getString(R.string.gal));
            } else {
                if (gallonLiter.equalsIgnoreCase("Liters")) {
                    tvGal.setText(getString(R.string.liters));
                } else {
                    tvGal.setText(getString(R.string.gallons));
                }
            }


            tvDeliveryAddress.setText("Delivery Address :");
            if (address != null) {
                tvPreviewAddrss.setText(Utils.getAddress(address));
                String referenceType = orderDelivery.getReferenceType() != null ? orderDelivery.getReferenceType() : fuelTankCylinder;
                // Cylinder orders list only cylinders that have a size and a positive quantity.
                // The rows are sorted by the number in their size, and each row costs price times
                // quantity.
                if (referenceType.equalsIgnoreCase("CylinderTank")) {
                    llCylinderPreview.setVisibility(View.VISIBLE);
                    llFuelPreview.setVisibility(View.GONE);
                    if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                        tvHeaderPrice.setVisibility(View.GONE);
                    } else {
                        tvHeaderPrice.setVisibility(View.VISIBLE);
                    }
                    ArrayList<TankCylinder> cylinderList = new ArrayList<>();
                    if (llPreviewAnotherTankFuel.getChildCount() > 0)
                        llPreviewAnotherTankFuel.removeAllViews();
                    if (address.getTankCylinderArrayList() != null) {
                        for (int j = 0; j < address.getTankCylinderArrayList().size(); j++) {
                            if (!TextUtils.isEmpty(address.getTankCylinderArrayList().get(j).getTankSize())) {
                                // An empty quantity is treated as "0" and dropped, so only
                                // cylinders actually ordered are listed and priced.
                                String quantity = !TextUtils.isEmpty(address.getTankCylinderArrayList().get(j).getQuantity()) ? address.getTankCylinderArrayList().get(j).getQuantity() : "0";
                                if (Float.parseFloat(quantity) > 0) {
                                    cylinderList.add(address.getTankCylinderArrayList().get(j));
                                }
                            }
                        }
                        // Sorts ascending by the digits and dots left in the size, so "20 lb"
                        // comes before "100 lb". The stripped text is parsed with Integer.valueOf,
                        // so sizes are expected to be whole numbers.
                        Collections.sort(cylinderList, new Comparator<TankCylinder>() {
                            @Override
                            public int compare(TankCylinder o1, TankCylinder o2) {
                                return Integer.valueOf(o1.getTankSize().replaceAll("[^\\d.]", "")).compareTo(Integer.valueOf(o2.getTankSize().replaceAll("[^\\d.]", "")));
                            }
                        });
                        // Reset for each address, so each address's cylinder fee depends only on
                        // its own largest cylinder.
                        float largestCylinderSize = 0.00f;
                        for (int j = 0; j < cylinderList.size(); j++) {
                            if (!TextUtils.isEmpty(cylinderList.get(j).getTankSize())) {
                                LayoutInflater layoutInflaterFuel = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View addFuelGauge = layoutInflaterFuel.inflate(R.layout.cylinder_value_preview_address, null, false);
                                llPreviewAnotherTankFuel.addView(addFuelGauge);
                                // Every listed cylinder has a size, so each pass adds one child
                                // and getChildAt(j) finds the row just inflated.
                                TextView tvTankSize = (TextView) llPreviewAnotherTankFuel.getChildAt(j).findViewById(R.id.tv_tank_size);
                                TextView tvPriceFuel = (TextView) llPreviewAnotherTankFuel.getChildAt(j).findViewById(R.id.tv_price);

                                TextView tvCost = (TextView) llPreviewAnotherTankFuel.getChildAt(j).findViewById(R.id.tv_cost);
                                TextView tvCostTotall = (TextView) llPreviewAnotherTankFuel.getChildAt(j).findViewById(R.id.tv_cost_total);
                                if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                    tvPriceFuel.setVisibility(View.GONE);
                                } else {
                                    tvPriceFuel.setVisibility(View.VISIBLE);
                                }

                                TankCylinder tankCylinder = cylinderList.get(j);
                                String quantity = tankCylinder.getQuantity();
                                String tankSize = !TextUtils.isEmpty(tankCylinder.getTankSize()) ? tankCylinder.getTankSize() : "0";
                                String cylinderPrice = !TextUtils.isEmpty(tankCylinder.getFuelTypePrice()) ? tankCylinder.getFuelTypePrice() : "0";
                                tvTankSize.setText(!TextUtils.isEmpty(tankCylinder.getTankSize()) ? tankCylinder.getTankSize() : "");
                                tvPriceFuel.setText(Utils.convert2DecimalPlace(Float.parseFloat(cylinderPrice)));
                                tvCost.setText(quantity.contains(".") ? Utils.convert2DecimalPlace(Float.parseFloat(tankCylinder.getQuantity())) : tankCylinder.getQuantity());
                                // The number in the size decides the fee, e.g. "20 lb" counts as 20.
                                if (Float.parseFloat(tankSize.replaceAll("[^\\d.]", "")) > largestCylinderSize) {
                                    largestCylinderSize = Float.parseFloat(tankSize.replaceAll("[^\\d.]", ""));
                                }

                                // Example: price 25.00 and quantity 2 give 50.00. The line total
                                // is shown and added to totalCost.
                                Float costTotal = Float.parseFloat(cylinderPrice) * Float.parseFloat(tankCylinder.getQuantity());
                                tvCostTotall.setText(Utils.convert2DecimalPlace(costTotal));
                                totalCost = totalCost + costTotal;
                            }
                        }

                        // One cylinder fee an address, chosen by its largest cylinder: 20 or less
                        // takes the small fee, anything larger the large fee.
                        deliveryFees += largestCylinderSize <= 20 ? Float.parseFloat(smallDeliveryFee) : Float.parseFloat(largeDeliveryFee);
                        Log.e("value", "=deliveryFees=>" + deliveryFees);
                    }
                } else {
                    // Fuel-tank orders show one gauge row per tank, priced according to the tank's
                    // reading mode.
                    llCylinderPreview.setVisibility(View.GONE);
                    llFuelPreview.setVisibility(View.VISIBLE);
                    // Only the compass build shows the price-per-gallon column.
                    if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.compass_package))) {
                        tvPPG.setVisibility(View.VISIBLE);
                    } else {
                        tvPPG.setVisibility(View.GONE);
                    }


                    // Estimates label the column as estimated gallons or liters and hide the unit
                    // label. Invoices show a subtotal or cost label with the unit.
                    if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                        tvCostGaugeDeliver.setText(this.getContext().getResources().getString(R.string.Estimate_gallon));
                        if (gallonLiter.equalsIgnoreCase("Liters")) {
                            tvCostGaugeDeliver.setText(this.getContext().getResources().getString(R.string.Estimate_liter));
                        }
                        tvGal.setVisibility(View.GONE);
                    } else {
                        if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.compass_package))) {
                            tvCostGaugeDeliver.setText(this.getContext().getResources().getString(R.string.sub_total));
                        } else {
                            tvCostGaugeDeliver.setText(this.getContext().getResources().getString(R.string.cost));
                        }
                        tvGal.setVisibility(View.VISIBLE);
                    }

                    if (llPreviewAnotherTankFuel.getChildCount() > 0)
                        llPreviewAnotherTankFuel.removeAllViews();


                    if (address.getFuelTypesArrayList() != null) {
                        for (int j = 0; j < address.getFuelTypesArrayList().size(); j++) {
                            FuelTank fuelTank = address.getFuelTypesArrayList().get(j);
                            LayoutInflater layoutInflaterFuel = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View addFuelGauge = layoutInflaterFuel.inflate(R.layout.preview_tank_fuel_gauge, null, false);
                            llPreviewAnotherTankFuel.addView(addFuelGauge);
                            TextView tvFuelName = (TextView) llPreviewAnotherTankFuel.getChildAt(j).findViewById(R.id.tv_fuelName);
                            TextView tvTankGauage = (TextView) llPreviewAnotherTankFuel.getChildAt(j).findViewById(R.id.tv_tank_gauage);
                            TextView tvTankSize = (TextView) llPreviewAnotherTankFuel.getChildAt(j).findViewById(R.id.tv_tank_size);
                            TextView tvCost = (TextView) llPreviewAnotherTankFuel.getChildAt(j).findViewById(R.id.tv_cost);
                            TextView tvValuePPG = (TextView) llPreviewAnotherTankFuel.getChildAt(j).findViewById(R.id.tv_value_ppg);
                            // Fuel type from the local table. Its name and price are used only
                            // when the tank itself carries none.
                            FuelTypes fuelTypes = fuelTypeDao.getFuelTypes(address.getFuelTypesArrayList().get(j).getFuelTypeId());

                            String fuelName = address.getFuelTypesArrayList().get(j).getFuelTypeName() != null
                                    ? address.getFuelTypesArrayList().get(j).getFuelTypeName() :
                                    fuelTypes.getName();

                            tvFuelName.setText(fuelName);
                            if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                tvCost.setVisibility(View.GONE);
                            } else {
                                tvCost.setVisibility(View.VISIBLE);
                            }
                            String tankGauge = fuelTank.getTankGauge();
                            String tankSize = fuelTank.getTankSize();
                            String readingValue = fuelTank.getReadingValue();
                            String fuelPrice = fuelTank.getFuelTypePrice() != null ? fuelTank.getFuelTypePrice() : fuelTypes.getPrice();
                            String enteredAmount = "";
                            String quantity = "";
                            // The reading mode decides the source. "tank_reading" uses the entered
                            // quantity and "amount" uses the entered money. Any other mode takes
                            // the number in the gauge text, e.g. "250 gal" becomes "250" and "150.5"
                            // stays 150.5.
                            if (readingValue.equalsIgnoreCase("tank_reading")) {
                                quantity = fuelTank.getQuantity();
                            } else if (readingValue.equalsIgnoreCase("amount")) {
                                enteredAmount = fuelTank.getEstimateCost();
                            } else {
                                quantity = tankGauge.replaceAll("[^\\d.]", "");
                            }

                            // For gallon, liter and tank_reading modes this is quantity times the
                            // adjusted price, e.g. 150 at 2.25 gives 337.50. Under proportional
                            // pricing with tiers present, calculateTotal replaces it.
                            float quantityCost;
                            if (readingValue.equalsIgnoreCase("gallon") || readingValue.equalsIgnoreCase("liter") || readingValue.equalsIgnoreCase("tank_reading")) {
                                String calculatedPrice = calculateDifferentialPrice(fuelPrice);
                                Log.e("priceeee", "==range price==>" + fuelPrice);
                                Log.e("priceeee", "==range priceAfterCalculating==>" + calculatedPrice);
                                quantityCost = Float.parseFloat(!TextUtils.isEmpty(quantity) ? quantity : "0.0") * Float.parseFloat(calculatedPrice);
                                if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                    if (fuelTank.getPropotionalPrice() != null) {
                                        // Tiers get the tank's own price as the fallback for empty
                                        // tier prices. calculateTotal applies the differential
                                        // itself, so the adjusted price computed above is not
                                        // passed in.
                                        quantityCost = calculateTotal(Float.parseFloat(!TextUtils.isEmpty(quantity) ? quantity : "0.0"), fuelTank.getPropotionalPrice(), fuelTank.getFuelTypePrice());
                                    } else {
                                        String calculatedPriceProportionalPrice = calculateDifferentialPrice(fuelPrice);
                                        quantityCost = Float.parseFloat(!TextUtils.isEmpty(quantity) ? quantity : "0.0") * Float.parseFloat(calculatedPriceProportionalPrice);
                                    }
                                }
                                if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.compass_package))) {
                                    // The compass price per gallon is the line cost divided by the
                                    // quantity, so tiered totals show their average unit price.
                                    tvValuePPG.setText("" + Utils.roundOffTwoDecimalPlaces(quantityCost / Float.parseFloat(!TextUtils.isEmpty(quantity) ? quantity : "0.0")));
                                }
                                tvTankGauage.setText(!TextUtils.isEmpty(quantity) ? "" + quantity : "0.0");
                                // Estimate lines add gallons to totalCost, not money, which is why
                                // the estimate total later gets a unit suffix.
                                if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                    if (address.getFuelTypesArrayList().get(j).getReadingValue().equalsIgnoreCase("gallon") ||
                                            address.getFuelTypesArrayList().get(j).getReadingValue().equalsIgnoreCase("liter")
                                    ) {
                                        // For "gallon" and "liter" readings, the number in the
                                        // gauge is taken as the gallon count.
                                        tankGauge = fuelTank.getTankGauge().replaceAll("[^\\d.]", "");
                                        tvCost.setText(fuelTank.getTankGauge() != null ? Utils.convert2DecimalPlace(Float.parseFloat(tankGauge)) + " gal." : "0 gal.");
                                        totalCost = totalCost + Float.parseFloat(tankGauge != null ? tankGauge : "0");
                                    } else {
                                        // In tank_reading mode the estimate comes from
                                        // setQuantityCost, which turns a percentage reading and
                                        // tank size into a fill quantity.
                                        String quantityValue = setQuantityCost(fuelTank, fuelTank.getTankGauge().toString(), fuelName, fuelTank.getTankSize().toLowerCase());
                                        tvCost.setText(quantityValue.length() > 0 ? Utils.convert2DecimalPlace(Float.parseFloat(quantityValue)) + " gal." : "0 gal.");
                                        totalCost = totalCost + Float.parseFloat(quantityValue.length() > 0 ? quantityValue : "0");
                                    }
                                } else {
                                    // Invoice lines show the money cost and add it to totalCost.
                                    tvCost.setText(Utils.convert2DecimalPlace(quantityCost));
                                    totalCost = totalCost + Float.parseFloat(quantityCost + "");

                                }

                            } else {
                                // Amount mode: the entered money is divided by the price to get
                                // gallons, and quantityCost stays 0.
                                quantityCost = 0;
                                String calculatedPrice = calculateDifferentialPrice(fuelPrice);
                                Log.e("priceeee", "==range price==>" + fuelPrice);
                                Log.e("priceeee", "==range priceAfterCalculating==>" + calculatedPrice);


                                float quantityGallons;
                                // Example: 100.00 entered at an adjusted price of 2.50 gives 40
                                // gallons.
                                quantityGallons = Float.parseFloat(!TextUtils.isEmpty(enteredAmount) ? enteredAmount : "0.0") / Float.parseFloat(calculatedPrice);
                                if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                    float estimateGallons = 0;
                                    // Under proportional pricing, entered money is converted at
                                    // the max tier price, adjusted by the differential, when that
                                    // price exists. Otherwise the tank's adjusted price is used.
                                    if (fuelTank.getPropotionalPrice() != null && !TextUtils.isEmpty(fuelTank.getPropotionalPrice().getMaxPrice())) {

                                        String calculatedPriceProportionalPrice = calculateDifferentialPrice(fuelTank.getPropotionalPrice().getMaxPrice());
                                        estimateGallons = Float.parseFloat(enteredAmount) / Float.parseFloat(calculatedPriceProportionalPrice);

                                    } else {
                                        String calculatedPriceProportionalPrice = calculateDifferentialPrice(fuelPrice);
                                        estimateGallons = Float.parseFloat(enteredAmount) / Float.parseFloat(calculatedPriceProportionalPrice);
                                    }
                                    quantityGallons = estimateGallons;
                                }

                                if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.compass_package))) {
                                    // Gallons are cast to int before dividing, e.g. 100.00 over
                                    // 39.8 gallons divides by 39 and gives about 2.56.
                                    tvValuePPG.setText("" + Utils.roundOffTwoDecimalPlaces(Float.parseFloat(enteredAmount) / (int) quantityGallons));
                                }
                                // The gallon count is shown truncated to a whole number, e.g. 40.9
                                // shows as 40. The per-unit fee below reads this text back.
                                tvTankGauage.setText(!TextUtils.isEmpty("" + quantityGallons) ? "" + Utils.convert2DecimalPlace((int) quantityGallons) : "0");

                                if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                    if (address.getFuelTypesArrayList().get(j).getReadingValue().equalsIgnoreCase("gallon") ||
                                            address.getFuelTypesArrayList().get(j).getReadingValue().equalsIgnoreCase("liter")
                                    ) {
                                        // Gallon and liter readings in an estimate use the digits
                                        // and dots of the gauge text as the gallon count.
                                        String tankGaugeValue = fuelTank.getTankGauge().replaceAll("[^\\d.]", "");
                                        tvCost.setText(fuelTank.getTankGauge() != null ? Utils.convert2DecimalPlace(Float.parseFloat(tankGaugeValue)) + " gal." : "0 gal.");
                                        totalCost = totalCost + Float.parseFloat(tankGaugeValue != null ? tankGaugeValue : "0");
                                    } else {
                                        // Other modes in an estimate add the truncated gallons
                                        // from the amount conversion to totalCost.
                                        tvCost.setText(quantityGallons > 0 ? Utils.convert2DecimalPlace((int) quantityGallons) + " gal." : "0 gal.");
                                        totalCost = totalCost + Float.parseFloat(Utils.convert2DecimalPlace((int) quantityGallons));
                                    }

                                } else {
                                    // Invoices in amount mode show the entered money as the cost
                                    // and add it to totalCost.
                                    tvCost.setText("" + enteredAmount);
                                    totalCost = totalCost + Float.parseFloat("" + enteredAmount);
                                }
                            }
                            // An empty quantity becomes "0.0" before the per-gallon division that
                            // feeds the compass column.
                            quantity = TextUtils.isEmpty(quantity) ? "0.0" : quantity;
                            Float EachGallonCost = quantityCost / Float.parseFloat(quantity);
                            tvTankSize.setText(fuelTank.getTankSize());
                            if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.compass_package))) {
                                tvValuePPG.setVisibility(View.VISIBLE);
                                tvValuePPG.setText(Utils.convert2DecimalPlace(EachGallonCost));
                            }
                            // Every tank's fuel name is recorded; duplicates within this address
                            // are removed after the loop.
                            fuelNameList.add(fuelName);
                            // The per-unit fee accrues when gallon_fee_enabled is the text
                            // "true". Example: 0.05 × 150 = 7.50.
                            if (isGallonFee.equalsIgnoreCase("true")) {
                                // Reads the quantity back from the gauge text, so amount mode uses
                                // the truncated whole gallons. Example: 0.05 per unit on a row
                                // showing 40 adds 2.00.
                                creditCardFee = creditCardFee + Float.parseFloat(gallonFeeAmount) * Float.parseFloat(tvTankGauage.getText().toString());
                            }


                        }
                    }
                }
            }
            // A set removes repeated fuel names within one address before they join
            // allFuelNameList.
            HashSet<String> hashSetFuelName = new HashSet<>(fuelNameList);

            allFuelNameList.addAll(new ArrayList<String>(hashSetFuelName));

        }
        // The cylinder fees, then one delivery fee per distinct fuel name
        float totalDeliveryFee = deliveryFees;
        // Example: a "$5.00" fee, with "Propane" at one address and "Propane" and "Diesel" at
        // another, gives 3 × 5.00 = 15.00 on top of the cylinder fees.
        for (int i = 0; i < allFuelNameList.size(); i++) {
            System.out.println("final_fuel===>" + allFuelNameList.size());
            totalDeliveryFee += deliveryFee.length() > 0 ? Float.parseFloat(deliveryFee.replace("$", "")) : 0;
        }
        // The delivery fee row shows the cylinder fees plus the per-fuel fees.
        tvDeliveryFee.setText("$" + Utils.convert2DecimalPlace(totalDeliveryFee));


        tvGallonFee.setText("$" + Utils.convert2DecimalPlace(creditCardFee));
        // All four tax rows start hidden and are shown below only when some address has a positive
        // amount for that tax.
        ll_sales.setVisibility(View.GONE);
        ll_county.setVisibility(View.GONE);
        ll_state.setVisibility(View.GONE);
        ll_city.setVisibility(View.GONE);
        float countyTaxAmount = 0.0f;
        float stateTaxamount = 0.0f;
        float cityTaxAmount = 0.0f;
        float saleTaxAmount = 0.0f;
        // Each tax amount holds the value from the last address with a positive figure for it.
        // Example: sales tax 4.00 at the first address and 6.00 at the second shows 6.00 and uses
        // 6.00 in the total.
        for (int i = 0; i < orderDelivery.getAddressArrayList().size(); i++) {
            Address address = new Address();
            address = orderDelivery.getAddressArrayList().get(i);

            if (!TextUtils.isEmpty(address.getSalesTax()) && Double.parseDouble(address.getSalesTax()) > 0) {
                tvSalesTax.setText("$" + String.format("%.2f", Double.parseDouble(address.getSalesTax())));
                ll_sales.setVisibility(View.VISIBLE);
                saleTaxAmount = Float.parseFloat(address.getSalesTax());
            }
            if (!TextUtils.isEmpty(address.getCountyTax()) && Double.parseDouble(address.getCountyTax()) > 0) {
                tvCountyTax.setText("$" + String.format("%.2f", Double.parseDouble(address.getCountyTax())));
                ll_county.setVisibility(View.VISIBLE);
                countyTaxAmount = Float.parseFloat(address.getCountyTax());
            }
            if (!TextUtils.isEmpty(address.getStateTax()) && Double.parseDouble(address.getStateTax()) > 0) {
                tvStateTax.setText("$" + String.format("%.2f", Double.parseDouble(address.getStateTax())));
                ll_state.setVisibility(View.VISIBLE);
                stateTaxamount = Float.parseFloat(address.getStateTax());
            }
            if (!TextUtils.isEmpty(address.getCityTax()) && Double.parseDouble(address.getCityTax()) > 0) {
                tvCityTax.setText("$" + String.format("%.2f", Double.parseDouble(address.getCityTax())));
                ll_city.setVisibility(View.VISIBLE);
                cityTaxAmount = Float.parseFloat(address.getCityTax());
            }
        }
        float otherFeeTotal = 0;
        // Each key of the other-fee object becomes a row named by the key, and its numeric value
        // is added to otherFeeTotal, e.g. {"Hazmat": "3.50"} adds 3.50. The iterator moves once
        // per pass, so keys.next() and getChildAt(i) stay in step. A failure in one pass is
        // printed and that fee is not added.
        if (orderDelivery.getOtherFee() != null) {
            JSONObject jsonObject = orderDelivery.getOtherFee();
            Iterator keys = jsonObject.keys();

            if (llOtherFee.getChildCount() > 0)
                llOtherFee.removeAllViews();
            for (int i = 0; i < jsonObject.length(); i++) {
                try {
                    LayoutInflater layoutInflaterOtherFee = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View addFuelOtherFee = layoutInflaterOtherFee.inflate(R.layout.add_fee_view, null, false);
                    llOtherFee.addView(addFuelOtherFee);
                    TextView tvOtherFeeName = (TextView) llOtherFee.getChildAt(i).findViewById(R.id.tv_other_fee);
                    TextView tvOtherFeeValue = (TextView) llOtherFee.getChildAt(i).findViewById(R.id.tv_other_fee_value);
                    String key = (String) keys.next();
                    String value = jsonObject.getString(key);

                    tvOtherFeeName.setText(key);
                    tvOtherFeeValue.setText("$" + String.format("%.2f", Double.parseDouble(value)));

                    otherFeeTotal = otherFeeTotal + Float.parseFloat(value);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        convertedString = null;
        // US separators with two decimals. The pattern has no required integer digit, so 0.5
        // formats as ".50" and 1250 as "1,250.00".
        DecimalFormat formatter = new DecimalFormat("#,###.00", DecimalFormatSymbols.getInstance(Locale.US));
        convertedString = formatter.format(totalCost);

        // Estimates show totalCost as a gallon or liter count; invoices show it as money.
        if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
            tvTotalCost.setText(convertedString + " gal.");
            if (gallonLiter.equalsIgnoreCase("Liters"))
                tvTotalCost.setText(convertedString + " ltr.");
        } else {
            tvTotalCost.setText("$" + convertedString);
        }

        // The label shows the customer's per-unit discount, while the amount beside it is the
        // order's special discount.
        tv_special_discount_type.setText("Discount/gal " + "($" + Utils.convert2DecimalPlace(discountPerGallons) + ")");
        if (gallonLiter.equalsIgnoreCase("Liters"))
            tv_special_discount_type.setText("Discount/Liter " + "($" + Utils.convert2DecimalPlace(discountPerGallons) + ")");
        // Any minus sign is stripped after formatting, so a special discount stored as -2.00 or
        // 2.00 is shown as -$2.00 and subtracted as 2.00.
        Float specialDiscountValueGallon = Float.parseFloat(Utils.convert2DecimalPlace(specialDiscountValue).contains("-") ? Utils.convert2DecimalPlace(specialDiscountValue).replace("-", "") : Utils.convert2DecimalPlace(specialDiscountValue));
        tv_special_discount.setText("-$" + Utils.convert2DecimalPlace(specialDiscountValueGallon));
        specialDiscountValue = specialDiscountValueGallon;


        Double otherFee = 0.00;
        // Each part goes through Utils.convert2DecimalPlace text and back to a number before
        // summing, and empty text counts as 0.0.
        Float specialDiscPgal = Float.parseFloat(TextUtils.isEmpty(Utils.convert2DecimalPlace(specialDiscountValue)) ? "0.0" : Utils.convert2DecimalPlace(specialDiscountValue));
        Float optionalFees = Float.parseFloat(TextUtils.isEmpty(Utils.convert2DecimalPlace(totalDeliveryFee)) ? "0.0" : Utils.convert2DecimalPlace(totalDeliveryFee));
        Double countryTaxUS = Double.parseDouble(TextUtils.isEmpty(Utils.convert2DecimalPlace(countyTaxAmount)) ? "0.0" : Utils.convert2DecimalPlace(countyTaxAmount));
        Double stateTaxUS = Double.parseDouble(TextUtils.isEmpty(Utils.convert2DecimalPlace(stateTaxamount)) ? "0.0" : Utils.convert2DecimalPlace(stateTaxamount));
        Double cityTaxUS = Double.parseDouble(TextUtils.isEmpty(Utils.convert2DecimalPlace(cityTaxAmount)) ? "0.0" : Utils.convert2DecimalPlace(cityTaxAmount));
        Double saleTax = Double.parseDouble(TextUtils.isEmpty(Utils.convert2DecimalPlace(saleTaxAmount)) ? "0.0" : Utils.convert2DecimalPlace(saleTaxAmount));

        otherFee = Double.parseDouble(!TextUtils.isEmpty(Utils.convert2DecimalPlace(otherFeeTotal)) ? Utils.convert2DecimalPlace(otherFeeTotal) : "0.0");

        // Total = cost + cylinder fees + city, state, county and sales tax + other fees − special
        // discount. Example: 337.50 + 10.00 + 5.00 − 2.00 = 350.50.
        Double totalPrice = totalCost + deliveryFees + cityTaxUS + stateTaxUS + countryTaxUS + saleTax + otherFee + (-specialDiscPgal);
        // Same US pattern as the cost, so the money and gallon totals share one format.
        DecimalFormat formatters = new DecimalFormat("#,###.00", DecimalFormatSymbols.getInstance(Locale.US));
        String formattedTotal = formatters.format(totalPrice);

        tvBalanceDue.setText("$" + formattedTotal);
        // Estimates show the same figure with a gallon or liter suffix instead of a dollar sign.
        tvTotal.setText(invoice_title.equalsIgnoreCase("EstimateGallon") ? formattedTotal + " gal." : "$" + formattedTotal);

        if (gallonLiter.equalsIgnoreCase("Liters"))
            tvTotal.setText(invoice_title.equalsIgnoreCase("EstimateGallon") ? formattedTotal + " ltr." : "$" + formattedTotal);

        // A coupon is applied to the money total already displayed. Commas, "$" and the unit
        // suffix are stripped first, e.g. "$1,250.00" becomes 1250.00, and 1250.00 − 25 =
        // 1,225.00.
        if (!orderDelivery.getDiscount().equalsIgnoreCase("null") && !TextUtils.isEmpty(orderDelivery.getDiscount())) {
            // A coupon shows the discount row and hides the separate coupon-code row.
            llDiscount.setVisibility(View.VISIBLE);
            llCouponCode.setVisibility(View.GONE);
            tvCouponCode.setText("$" + orderDelivery.getCouponCode());
            String total = tvTotal.getText().toString().contains(",") ? tvTotal.getText().toString().replace(",", "") : tvTotal.getText().toString();
            total = total.contains("$") ? total.replace("$", "") : total;
            total = total.contains("gal.") ? total.replace("gal.", "") :
                    total.contains("ltr.") ? total.replace("ltr.", "") : total;

            Float amount = Float.parseFloat(total);
            // The discount is subtracted as a positive amount whether it is stored with a minus
            // sign or not, so "-25" and "25" both take 25 off.
            amount = amount - Float.parseFloat(orderDelivery.getDiscount().replace("-", ""));
            DecimalFormat formatter1 = new DecimalFormat("#,###.00", DecimalFormatSymbols.getInstance(Locale.US));
            String amountnew = formatter1.format(amount);
            // The order's amount field picks the label: "amount" gives a plain label,
            // "amount_per_gallon" shows the per-gallon rate, and anything else is shown as a
            // percentage. A percentage of "null" shows as 0.
            if (orderDelivery.getAmount().equalsIgnoreCase("amount")) {
                tvDiscountType.setText("Coupon Discount:");
            } else if (orderDelivery.getAmount().equalsIgnoreCase("amount_per_gallon")) {
                String discountCalc = !orderDelivery.getPercentageValue().equalsIgnoreCase("null") ? orderDelivery.getPercentageValue() : "0";
                tvDiscountType.setText("Coupon Discount: $" + Utils.convert2DecimalPlace(Float.parseFloat(discountCalc)));
            } else {
                String discountCalc = !orderDelivery.getPercentageValue().equalsIgnoreCase("null") ? orderDelivery.getPercentageValue() : "0";
                tvDiscountType.setText(invoice_title.equalsIgnoreCase("EstimateGallon") ? "Coupon Discount(" + discountCalc + "%)" : "Coupon Discount(" + discountCalc + "%):");
            }
            tvDiscount.setVisibility(View.VISIBLE);
            // The discount itself is shown with a leading "-$", whichever label was chosen.
            tvDiscount.setText("-$" + Utils.convert2DecimalPlace(Float.parseFloat(orderDelivery.getDiscount())));
            // An estimate's total counts gallons, which a money discount does not lower.
            if (!invoice_title.equalsIgnoreCase("EstimateGallon")) {
                tvTotal.setText("$" + amountnew);
                tvBalanceDue.setText("$" + amountnew);
            }
        }
    }

    /**
     * Parses the leading yyyy-MM-dd part of the text. If the text does not start with a date, it
     * prints the stack trace and returns null.
     */
    private Date stringToDate(String aDate) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simpledateformat.parse(aDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Tiered total from the raw tier prices, with no differential. Example with min 2.00, max
     * 1.80, steady 1.60, maximum surcharge 10 and minimum surcharge 5: 50 gallons gives 2.00×50+10
     * = 110, 80 gives 2.00×80+5 = 165, 100 gives 200, 150 gives 200+1.80×50 = 290, and 300 gives
     * 1.60×300 = 480. A quantity of 0 or less gives 0.
     */
    private float calculateTotalWithoutPriceDifferential(float quantity, PropotionalPrice item) {
        Log.d("minprice==>", item.getMinPrice());
        Log.d("maxprice==>", item.getMaxPrice());
        Log.d("steady==>", item.getSteadyPrice());
        Log.d("minsurcharge==>", item.getMinimumSurcharge());
        Log.d("maxsurcharge==>", item.getMaximumSurcharge());
        float total = 0f;
        float maximumSurcharge = 0.0f;
        if (quantity > 0 && quantity < 75) {
            // 0-75 => min price * quantity + maximumSurcharge
            maximumSurcharge = Float.parseFloat(item.getMinPrice());
            total = maximumSurcharge * quantity;
            total = total + Float.parseFloat(item.getMaximumSurcharge());
        } else if ((quantity >= 75) && (quantity < 100)) {
            total = Float.parseFloat(item.getMinPrice()) * quantity;
            total = total + Float.parseFloat(item.getMinimumSurcharge());
        } else if (quantity == 100) {
            total = Float.parseFloat(item.getMinPrice());
            total = total * quantity;

        } else if (quantity > 100 && quantity <= 250) {
            // 100-250 => 100 gallons * minPrice + maxPrice * (quantity - 100)
            maximumSurcharge = Float.parseFloat(item.getMinPrice()) * 100;
            maximumSurcharge = maximumSurcharge + (Float.parseFloat(item.getMaxPrice()) * (quantity - 100));
            total = maximumSurcharge;
        } else if (quantity > 250) {
            // above 250 => steadyPrice * quantity
            maximumSurcharge = Float.parseFloat(item.getSteadyPrice());
            total = maximumSurcharge * quantity;
        }
        Log.d("propotionalwithtoal===>", "" + total);

        return total;
    }

    /**
     * Tiered total with the price differential applied to each tier's unit price. Empty min, max or
     * steady prices fall back to the given price, and empty surcharges count as 0. A quantity of 0
     * or less gives 0.
     */
    private float calculateTotal(float quantity, PropotionalPrice item, String price) {
        Float fuelTypesPrice = Float.parseFloat(TextUtils.isEmpty(price) ? "0.0" : price);
        String steadyPrice = TextUtils.isEmpty(item.getSteadyPrice()) ? String.valueOf(fuelTypesPrice) : item.getSteadyPrice();
        String minPrice = TextUtils.isEmpty(item.getMinPrice()) ? String.valueOf(fuelTypesPrice) : item.getMinPrice();
        String maximumSurcharge = TextUtils.isEmpty(item.getMaximumSurcharge()) ? "0.0" : item.getMaximumSurcharge();
        String minimumSurcharge = TextUtils.isEmpty(item.getMinimumSurcharge()) ? "0.0" : item.getMinimumSurcharge();

        float total = 0f;
        float maximumSurchargeValue = 0.0f;
        float minimumSurchargeValue = 0.0f;
        // Example with min 2.00, differential 0.25 and maximum surcharge 10: 50 gallons gives
        // 2.25×50+10 = 122.50.
        if (quantity > 0 && quantity < 75) {
            // 0-75 => min price * quantity + maximumSurcharge
            maximumSurchargeValue = Float.parseFloat(maximumSurcharge);

            minPrice = calculateDifferentialPrice(minPrice);
            total = Float.parseFloat(minPrice) * quantity;
            total = total + maximumSurchargeValue;
        } else if ((quantity >= 75) && (quantity < 100)) {
            // Between 75 and just under 100 the smaller minimum surcharge is added instead, e.g.
            // 80 at 2.25 plus 5 gives 185.00.
            minimumSurchargeValue = Float.parseFloat(minimumSurcharge);

            minPrice = calculateDifferentialPrice(minPrice);
            total = Float.parseFloat(minPrice) * quantity;
            total = total + minimumSurchargeValue;
        } else if (quantity == 100) {
            minPrice = calculateDifferentialPrice(minPrice);
            // At exactly 100 no surcharge is added, e.g. 2.25 × 100 = 225.00.
            total = Float.parseFloat(!TextUtils.isEmpty(minPrice) ? minPrice : price);
            total = total * quantity;

        } else if (quantity > 100 && quantity <= 250) {
            // 100-250 => 100 gallons * minPrice + maxPrice * (quantity - 100)
            minPrice = calculateDifferentialPrice(minPrice);

            // Example with min 2.00, max 1.80, differential 0.25 and 150 gallons: 2.25×100 +
            // 2.05×50 = 225 + 102.50 = 327.50.
            maximumSurchargeValue = Float.parseFloat(minPrice) * 100;
            maximumSurchargeValue = maximumSurchargeValue + (Float.parseFloat(calculateDifferentialPrice(TextUtils.isEmpty(item.getMaxPrice()) ? String.valueOf(fuelTypesPrice) : item.getMaxPrice())) * (quantity - 100));
            total = maximumSurchargeValue;
        } else if (quantity > 250) {
            // above 250 => steadyPrice * quantity
            steadyPrice = calculateDifferentialPrice(steadyPrice);
            // Above 250 the whole quantity is charged at the adjusted steady price, e.g. 300 at
            // 1.85 gives 555.00.
            total = Float.parseFloat(!TextUtils.isEmpty(steadyPrice) ? steadyPrice : "0.0");
            total = total * quantity;
        }
        return total;
    }

    /**
     * Returns the fill quantity as text, from a gauge reading and a tank size, or empty when the
     * reading or fuel name is empty. Every non-digit is removed, so "65%" reads as 65 and "500
     * gal" as 500, and decimal points are dropped too, so "62.5" becomes 625.
     */
    public String setQuantityCost(FuelTank fuelTank, String reading, String fuelName, String size) {
        String calculatedQuantity = "";
        if (!TextUtils.isEmpty(reading) && reading != null && !TextUtils.isEmpty(fuelName) && fuelName != null) {
            String cleanString = reading.replaceAll("\\D+", "");
            String tankSize = size.replaceAll("\\D+", "");

            Float gaugeReading = !TextUtils.isEmpty(cleanString) ? Float.parseFloat(cleanString) : 0.0f;
            Float tankCapacity = !TextUtils.isEmpty(tankSize) ? Float.parseFloat(tankSize) : 0.0f;

            FuelTypes fuelTypes = new FuelTypeDao(getActivity()).getFuelTypeIdByDivisionId(fuelName, orderDelivery.getAddressArrayList().get(0).getDivisionId());
            PropotionalPrice item = new PropotionalPriceDao(getActivity()).getPriceByFuelId(fuelTypes != null ? fuelTypes.getId() : 0);

            calculatedQuantity = getEachQuantity(fuelName, gaugeReading, tankCapacity);
        }
        return calculatedQuantity;
    }

    /**
     * Propane fills to 80 percent of capacity and any other fuel to 100. Example: propane at 30 in
     * a 500 gallon tank gives (80−30)×500/100 = 250.0, and another fuel at 30 in a 275 gallon tank
     * gives (100−30)×275/100 = 192.5. The propane test is a case-insensitive substring match on
     * the name.
     */
    private String getEachQuantity(String fuelName, float gaugeReading, float tankCapacity) {
        String fillQuantity = "";
        if (fuelName != null && !TextUtils.isEmpty(fuelName) && fuelName.toLowerCase().contains("propane")) {
            fillQuantity = String.valueOf((80 - gaugeReading) * tankCapacity / 100);
        } else {
            fillQuantity = String.valueOf((100 - gaugeReading) * tankCapacity / 100);
        }
        return fillQuantity;
    }

    /**
     * Collapses entries that share an address id into one Address, kept in first-seen order, whose
     * tank or cylinder list holds the items from every entry with that id. Example: id 7 with tank
     * A and id 7 with tank B become one id-7 address holding A and B. The order's address list is
     * then replaced.
     */
    private void setAddressUniqueList() {
        Map<Integer, ArrayList<FuelTank>> fuelTankHashMap = new HashMap<Integer, ArrayList<FuelTank>>();
        Map<Integer, ArrayList<TankCylinder>> cylinderHashMap = new HashMap<Integer, ArrayList<TankCylinder>>();
        ArrayList<Address> unqueAddressArrayList = new ArrayList<>();
        for (int i = 0; i < orderDelivery.getAddressArrayList().size(); i++) {
            Address address = orderDelivery.getAddressArrayList().get(i);
            // Falls back to the stored tank/cylinder preference when the order carries no reference
            // type. Non-"FuelTank" orders require a non-null cylinder list on every address.
            String referenceType = orderDelivery.getReferenceType() != null ? orderDelivery.getReferenceType() : fuelTankCylinder;
            if (referenceType.equalsIgnoreCase("FuelTank") && address != null && address.getFuelTypesArrayList() != null) {
                for (FuelTank fuelTank : address.getFuelTypesArrayList()) {
                    if (fuelTankHashMap.size() == 0) {
                        ArrayList<FuelTank> fuelTypesArrayList = new ArrayList<>();
                        fuelTypesArrayList.add(fuelTank);
                        fuelTankHashMap.put(address.getId(), fuelTypesArrayList);
                    } else if (!fuelTankHashMap.containsKey(address.getId())) {
                        ArrayList<FuelTank> fuelTypesArrayList = new ArrayList<>();
                        fuelTypesArrayList.add(fuelTank);
                        fuelTankHashMap.put(address.getId(), fuelTypesArrayList);
                    } else {
                        ArrayList<FuelTank> fuelTypesArrayList = fuelTankHashMap.get(address.getId());
                        fuelTypesArrayList.add(fuelTank);
                        fuelTankHashMap.put(address.getId(), fuelTypesArrayList);
                    }
                }
                // The address gets the same list object that is stored in the map, so later
                // entries with this id append into the list held by the first kept Address.
                address.setFuelTypesArrayList(new ArrayList<FuelTank>());
                address.setFuelTypesArrayList(fuelTankHashMap.get(address.getId()));

                // Only the first Address object seen for an id is kept; later duplicates add their
                // items but are not listed again.
                if (getAddressById(unqueAddressArrayList, address.getId()) == null) {
                    unqueAddressArrayList.add(address);
                }

            } else {
                for (TankCylinder tankCylinder : address.getTankCylinderArrayList()) {
                    if (cylinderHashMap.size() == 0) {
                        ArrayList<TankCylinder> cylinderArrayList = new ArrayList<>();
                        cylinderArrayList.add(tankCylinder);
                        cylinderHashMap.put(address.getId(), cylinderArrayList);
                    } else if (!cylinderHashMap.containsKey(address.getId())) {
                        ArrayList<TankCylinder> cylinderArrayList = new ArrayList<>();
                        cylinderArrayList.add(tankCylinder);
                        cylinderHashMap.put(address.getId(), cylinderArrayList);
                    } else {
                        ArrayList<TankCylinder> cylinderArrayList = cylinderHashMap.get(address.getId());
                        cylinderArrayList.add(tankCylinder);
                        cylinderHashMap.put(address.getId(), cylinderArrayList);
                    }
                }
                // Same merging for cylinders: the kept Address shares the map's list, so cylinders
                // from later duplicates land in it.
                address.setTankCylinderArrayList(new ArrayList<TankCylinder>());
                address.setTankCylinderArrayList(cylinderHashMap.get(address.getId()));

                if (getAddressById(unqueAddressArrayList, address.getId()) == null) {
                    unqueAddressArrayList.add(address);
                }
            }

        }

        orderDelivery.setAddressArrayList(unqueAddressArrayList);
    }

    /**
     * Linear search that compares ids as ints and returns null when none matches. It uses the
     * stream API, which needs Android API level 24 or library desugaring.
     */
    private Address getAddressById(final ArrayList<Address> addresses, final Integer id) {
        return addresses.stream().filter(o -> o.getId() == id.intValue()).findFirst().orElse(null);
    }

    /**
     * Fill formula from raw strings: the digits of labelHead are the gauge reading and the digits
     * of price are the tank size. Propane in any case fills to 80 percent, other fuels to 100.
     * Example: "40%" and "250 gal" for propane give (80−40)×250/100 = 100.
     */
    private Float calculateGallons(String labelHead, String price, String fuelType, String tankSize) {
        Float fOverall = 0.0f;
        Float gaugeValue = 0.0f;

        String cleanString = labelHead.replaceAll("\\D+", "");
        String tankSizeCleanString = price.replaceAll("\\D+", "");

        Float quantity = !TextUtils.isEmpty(cleanString) ? Float.parseFloat(cleanString) : 0.0f;
        Float gaugeTankSize = !TextUtils.isEmpty(tankSizeCleanString) ? Float.parseFloat(tankSizeCleanString) : 0.0f;

        if (!TextUtils.isEmpty(fuelType) && fuelType.toLowerCase().contains("propane")) {
            fOverall = ((80 - quantity) * gaugeTankSize) / 100;
        } else {
            fOverall = ((100 - quantity) * gaugeTankSize) / 100;
        }

        return fOverall;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
