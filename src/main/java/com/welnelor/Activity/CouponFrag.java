/*
 * Lists the company's promo coupons, lets the user search for a coupon by code or claim one, and
 * applies a chosen coupon either to an order in progress or to a new delivery. Coupon lists come
 * from GetCoupons and claim replies from ServerRequest, and both return through onReceived, which
 * parses JSON into Coupon objects and binds them to the RecyclerView through setAdapter. When the
 * fragment is opened with delivery arguments, orderDelivery is set and the list is narrowed to
 * coupons for that order. The isClaim flag, set before each request, decides whether parsed
 * coupons are marked as claimed.
 */
package com.welnelor.Activity;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Constants;
import com.welnelor.Model.Coupon;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.CouponAdapter;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetCoupons;
import com.welnelor.server.ServerRequest;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Passes itself as the IServerRequest callback, so every network reply of this screen lands in
 * onReceived.
 */
public class CouponFrag extends Fragment implements IServerRequest {

    private RecyclerView rvCoupon;
    /**
     * Backing list for the adapter; cleared before each parse and replaced by a new list when
     * filtering for an order.
     */
    private ArrayList<Coupon> couponList;
    private CouponAdapter couponAdapter;
    private TextView tvNoCoupon;
    private InternetConnection iConnect;
    private LinearLayout llSearch;
    private AppCompatEditText etCouponCode;
    private Button btnSearch;
    /**
     * True after a code search and false after a claim; read in onReceived to flag each parsed
     * coupon as claimed.
     */
    private boolean isClaim;
    private IServerRequest iServerRequest;
    /**
     * Null when the fragment was opened without arguments; every order-specific branch checks it.
     */
    private OrderDelivery orderDelivery;
    public ProgressBar progress_circular;
    /**
     * Text of the fuel option before its first capital "T", e.g. "FuelTank" gives "Fuel".
     */
    private String TankType;
    private String divisionId;
    private String orderGallons;
    private boolean isFromOrder;
    public String gallonLiter;
    private SharedPreferences pref;
    private SharedPreferences.Editor sEdit;
    /**
     * Bundle keys shared with other screens: the chosen coupon as JSON and the fuel option string.
     */
    public static String DISCOUNT_VALUE = "discount_value";
    public static String FUEL_OPTION = "fuel_option";
    public static String ZONE_PRICE = "zone_price";

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment with the home activity each time it becomes visible, and records
        // the current screen id in Constants.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 11;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_coupon_frag, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        TextView toolbarTitle = (TextView) view.findViewById(R.id.tv_title);
        toolbarTitle.setText(getResources().getString(R.string.promo_code));

        // Arguments are optional; without them the screen lists coupons with no order context.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderDelivery = new Gson().fromJson(bundle.getString(Utils.DELIVERY_DATA), OrderDelivery.class);

            // When arguments are present, FUEL_OPTION must be non-null or split throws.
            TankType = bundle.getString(FUEL_OPTION).split("T")[0];
            divisionId = bundle.getString(Utils.DIVISON_ID);
            orderGallons = bundle.getString(Utils.ORDER_GALLONS);
        }
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = pref.edit();
        // Defaults to an empty string when the preference was never saved.
        gallonLiter = pref.getString("gallon_liter", "");

        // initView runs last, so its initial fetch sees the order fields read above.
        initView(view);

        return view;
    }

    private void initView(View view) {

        iServerRequest = this;
        // The progress bar is looked up by the appcompat library's id rather than this app's R.
        progress_circular = (ProgressBar) view.findViewById(androidx.appcompat.R.id.progress_circular);
        couponList = new ArrayList<>();
        rvCoupon = (RecyclerView) view.findViewById(R.id.rv_coupon_list);
        tvNoCoupon = (TextView) view.findViewById(R.id.tv_no_coupon);
        etCouponCode = (AppCompatEditText) view.findViewById(R.id.et_coupon_code);
        llSearch = (LinearLayout) view.findViewById(R.id.ll_search);
        btnSearch = (Button) view.findViewById(R.id.btn_search);
        rvCoupon.setLayoutManager(new LinearLayoutManager(getContext()));
        iConnect = new InternetConnection(getActivity());
        // Search sends the trimmed, URL-encoded code and sets isClaim so the matching coupons come
        // back marked as claimed.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyBoard(getActivity());
                if (iConnect.isConnectingToInternet()) {
                    progress_circular.setVisibility(View.VISIBLE);
                    isClaim = true;
                    String url = "https://app.fueldepot.example/api/v2/companies/" + Constants.COMPANY_ID
                            + "/coupons/search?coupon_code=" + Uri.encode(etCouponCode.getText().toString().trim());
                    GetCoupons couponapi = new GetCoupons(getActivity(), iServerRequest, url);
                    couponapi.GetCouponApi();
                } else {
                    Utils.showAlertDialogForInternet(getContext());
                }
            }
        });
        // Loads the full list once views and iConnect exist; getCoupons uses both.
        getCoupons();
    }

    /**
     * Fetches every coupon for the company; the reply arrives asynchronously in onReceived.
     */
    private void getCoupons() {
        if (iConnect.isConnectingToInternet()) {
            progress_circular.setVisibility(View.VISIBLE);
            String url = "https://app.fueldepot.example/api/v2/companies/" + Constants.COMPANY_ID + "/coupons";
            GetCoupons couponapi = new GetCoupons(getActivity(), iServerRequest, url);
            couponapi.GetCouponApi();
        } else {
            Utils.showAlertDialogForInternet(getContext());
        }
    }

    @Override
    public void onReceived(String data) {
        progress_circular.setVisibility(View.GONE);
        try {
            if (data.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
                Utils.showLogoutSameLoginDialog(getContext());
            } else {
                // JSONTokener peeks at the first value so objects and arrays can be told apart
                // before full parsing.
                Object json = new JSONTokener(data).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("message")) {
                        // Only this exact text (case-insensitive) triggers a refetch; since
                        // getClaimed cleared isClaim, the refreshed list is not flagged as
                        // claimed.
                        if (jsonObject.optString("message").equalsIgnoreCase("Coupon Claimed successfully.")) {
                            couponList.clear();
                            getCoupons();
                        }
                        // The server message is shown for every object reply, success or not.
                        Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } else if (json instanceof JSONArray) {
                    couponList.clear();
                    // Clears the search box after any list reply, including the initial load.
                    etCouponCode.getText().clear();
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        Coupon coupon = new Coupon();
                        coupon.setId(jsonObject.optInt("id"));
                        coupon.setCouponTitle(jsonObject.optString("name"));
                        coupon.setCouponCode(jsonObject.optString("code"));
                        coupon.setDescription(jsonObject.optString("description"));
                        coupon.setDiscount(jsonObject.optString("amount"));
                        coupon.setRedemptionLimit(jsonObject.optString("redemption_limit"));
                        coupon.setValidTill(jsonObject.optString("valid_until"));
                        coupon.setReferenceType(jsonObject.optString("reference_type"));
                        coupon.setDivisionName(jsonObject.optString("division_name"));
                        coupon.setDivisionId(jsonObject.optString("division_id"));
                        if (isClaim) {
                            coupon.setClaimed(true);
                        }
                        // Joins non-empty payment types with ", "; e.g. ["Cash","","Card"] appends
                        // "Cash, ", skips the blank, then appends "Card" as the last element,
                        // giving "Cash, Card".
                        JSONArray payTyArr = jsonObject.optJSONArray("payment_types");
                        StringBuilder paymentTypeBuilder = new StringBuilder();
                        for (int j = 0; j < payTyArr.length(); j++) {

                            if (!TextUtils.isEmpty(payTyArr.get(j).toString())) {

                                if (j == payTyArr.length() - 1) {
                                    paymentTypeBuilder.append(payTyArr.get(j));
                                } else {
                                    paymentTypeBuilder.append(payTyArr.get(j));
                                    paymentTypeBuilder.append(", ");
                                }
                            }
                        }
                        coupon.setPayment(paymentTypeBuilder.toString());
                        coupon.setMaxAmount(jsonObject.optString("maximum_amount"));
                        coupon.setType(jsonObject.optString("type"));
                        coupon.setMinGallon(jsonObject.optString("minimum_gallons"));

                        // Fuel type ids are joined with "," and no space, e.g. [3,5] gives "3,5".
                        JSONArray fuelArr = jsonObject.optJSONArray("fuel_type_id");
                        StringBuilder fuelIdBuilder = new StringBuilder();
                        for (int j = 0; j < fuelArr.length(); j++) {

                            if (!TextUtils.isEmpty(fuelArr.get(j).toString())) {

                                if (j == fuelArr.length() - 1) {
                                    fuelIdBuilder.append(fuelArr.get(j));
                                } else {
                                    fuelIdBuilder.append(fuelArr.opt(j));
                                    fuelIdBuilder.append(",");
                                }
                            }
                        }
                        coupon.setFuelTypeIds(fuelIdBuilder.toString());

                        // Fuel names use the same joining rule as payment types.
                        JSONArray fuelNameArr = jsonObject.optJSONArray("fuel_names");
                        StringBuilder fuelNameBuilder = new StringBuilder();
                        for (int j = 0; j < fuelNameArr.length(); j++) {

                            if (!TextUtils.isEmpty(fuelNameArr.get(j).toString())) {

                                if (j == fuelNameArr.length() - 1) {
                                    fuelNameBuilder.append(fuelNameArr.get(j));
                                } else {
                                    fuelNameBuilder.append(fuelNameArr.opt(j));
                                    fuelNameBuilder.append(", ");
                                }
                            }
                        }
                        coupon.setFuelType(fuelNameBuilder.toString());

                        // Duplicates are dropped only if Coupon.equals reports a match; without an
                        // override that compares references, so every new Coupon is added.
                        if (!couponList.contains(coupon)) {
                            couponList.add(coupon);
                        }
                    }
                }

                // When the reply was a message object, couponList holds whatever was there before,
                // so the previous list is shown again.
                if (couponList.size() > 0) {
                    rvCoupon.setVisibility(View.VISIBLE);
                    tvNoCoupon.setVisibility(View.GONE);
                    String payType = "";
                    if (orderDelivery != null)
                        payType = orderDelivery.getPaymentType();

                    // Collects the fuel type id of each non-null tank at the order's first
                    // address; the adapter receives these to compare against coupons.
                    ArrayList<String> fuelTypeList = new ArrayList<>();
                    if (orderDelivery != null) {
                        if (orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList().size() > 0) {
                            for (int i = 0; i < orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList().size(); i++) {
                                FuelTank fuelTank = orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList().get(i);
                                if (fuelTank != null) {
                                    if (i == orderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList().size() - 1) {
                                        fuelTypeList.add(fuelTank.getFuelTypeId() + "");
                                    } else {
                                        fuelTypeList.add(fuelTank.getFuelTypeId() + "");
                                    }
                                }
                            }
                        }
                    }
                    // Coming from an order: keep only this division's coupons matching the order's tank type
                    ArrayList<Coupon> fuelTankConpons = new ArrayList<>();
                    // Coupons from other divisions, or with a reference type other than Fuel or
                    // Cylinder, are dropped here.
                    ArrayList<Coupon> cylinderTankConpons = new ArrayList<>();
                    if (orderDelivery != null) {
                        // Tells the adapter the list is shown in an order context.
                        isFromOrder = true;
                        for (int i = 0; i < couponList.size(); i++) {
                            Coupon coupon = couponList.get(i);
                            if (divisionId.equalsIgnoreCase(coupon.getDivisionId())) {
                                if (coupon.getReferenceType().equalsIgnoreCase("Fuel")) {
                                    fuelTankConpons.add(coupon);
                                } else if (coupon.getReferenceType().equalsIgnoreCase("Cylinder")) {
                                    cylinderTankConpons.add(coupon);
                                }
                            }
                        }

                        // A new list replaces the old one; if the order reference type is neither
                        // FuelTank nor CylinderTank, or no coupon matched, it stays empty and
                        // setAdapter shows the no-coupon text.
                        couponList = new ArrayList<>();
                        if (orderDelivery.getReferenceType().equalsIgnoreCase("FuelTank") && fuelTankConpons.size() > 0) {
                            couponList.addAll(fuelTankConpons);
                        } else if (orderDelivery.getReferenceType().equalsIgnoreCase("CylinderTank") && cylinderTankConpons.size() > 0) {
                            couponList.addAll(cylinderTankConpons);
                        }
                    }
                    setAdapter(payType, fuelTypeList);

                } else {
                    rvCoupon.setVisibility(View.GONE);
                    tvNoCoupon.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter for each reply, passing the order context so the adapter can judge each
     * coupon against payment type, fuel types, tank type, division and gallons.
     */
    private void setAdapter(String payType, ArrayList<String> fuelTypeList) {
        if (couponList.size() > 0) {
            couponAdapter = new CouponAdapter(getActivity(), couponList, this, payType, fuelTypeList, TankType, isFromOrder, divisionId, orderGallons);
            rvCoupon.setAdapter(couponAdapter);
        } else {
            rvCoupon.setVisibility(View.GONE);
            tvNoCoupon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts a claim for one coupon; the reply comes back through onReceived, where a success
     * message triggers a full reload.
     */
    public void getClaimed(Coupon coupon) {

        isClaim = false;
        String url = "https://app.fueldepot.example/api/v2/companies/" + Constants.COMPANY_ID + "/coupons/claim_coupon";
        ServerRequest ser = new ServerRequest(getActivity(), url, ServerType.ServerRequestType.POST, getRequest(coupon), iServerRequest, true, true);
        ser.execute();

    }

    /**
     * The body is {"coupon_id": id}; if put fails, the returned object lacks that key.
     */
    private JSONObject getRequest(Coupon coupon) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("coupon_id", coupon.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * With an order, the unit suffix in the order amount picks how couponDiscount parses it;
     * without one, it opens DeliveryFrag with the coupon as JSON so a new delivery starts with it.
     */
    public void getDiscount(Coupon coupon) {
        Bundle bundle = new Bundle();
        if (orderDelivery != null) {
            if (orderDelivery.getAmount().contains("gal.")) {
                couponDiscount(coupon, "gal.");
            } else if (orderDelivery.getAmount().contains("ltr.")) {
                couponDiscount(coupon, "ltr.");
            } else {
                couponDiscount(coupon, "");
            }
        } else {
            bundle.putString(DISCOUNT_VALUE, new Gson().toJson(coupon));
            Fragment fragment = new DeliveryFrag();
            fragment.setArguments(bundle);
            // commitNow runs the replacement synchronously instead of queueing it.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        }
    }

    /**
     * Strips the unit and thousands commas from the order amount and applies the coupon only if
     * its discount does not exceed that total; e.g. amount "1,200gal." with unit "gal." becomes
     * "1,200", then 1200, and a discount "50" passes.
     */
    private void couponDiscount(Coupon coupon, String unit) {
        String total = "0.0";
        Bundle bundle = new Bundle();
        // With no unit an empty amount leaves total at "0.0", so any positive discount is refused.
        if (unit.isEmpty()) {
            if (!orderDelivery.getAmount().isEmpty()) {
                total = orderDelivery.getAmount();
            }
        } else {
            if (orderDelivery.getAmount().contains(unit)) {
                total = orderDelivery.getAmount().replace(unit, "");
            } else {
                total = orderDelivery.getAmount();
            }
        }

        // Float.parseFloat throws NumberFormatException on non-numeric text; nothing here catches
        // it.
        if (Float.parseFloat(coupon.getDiscount()) <= Float.parseFloat(total.contains(",") ? total.replace(",", "") : total)) {
            bundle.putString(DISCOUNT_VALUE, new Gson().toJson(coupon));
            bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(orderDelivery));
            // Hands the coupon to the invoice fragment's shared instance before going back, so
            // that screen shows the discounted price.
            PreviewOrderPaymentInvoiceFrag.getInstance().getDiscountedValueAfterChooseen(coupon, "coupon_applied");
            Utils.onBackPressed(getActivity());
        } else {
            // Shown when the discount is larger than the order total.
            Toast.makeText(getActivity(), getActivity().getString(R.string.amonut_sufficient), Toast.LENGTH_SHORT).show();
        }
    }
}
