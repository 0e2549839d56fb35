/*
 * Home screen fragment that builds the tile menu and sends each tap to another screen, mostly
 * behind a login check. On creation it reads the stored offer title and announcement from default
 * preferences, sets up the spinner on the fuel-price tile, and, when online, asks for company
 * settings and, for a logged-in customer, division settings. Server replies come back through the
 * implemented callbacks: company settings set the website link and run the update check, and an
 * address list opens either the delivery or the profile screen. A registered broadcast receiver
 * ends the offer spinner. A static instance lets the delayed logout refresh whichever home screen
 * is showing.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.callback.IServerRequest;
import com.welnelor.callback.OnCompanySettingsReceived;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.dbadapter.SharedPrefQuotation;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetAllAddresses;
import com.welnelor.server.GetCompanySettings;
import com.welnelor.server.GetDivisionCompanySettings;
import com.welnelor.server.GetOrderFuel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces so that the server request classes and the today's-order
 * dialog can hand results back to this fragment. Each tile click comes through onClick.
 */
public class HomeFrag extends Fragment implements View.OnClickListener, IServerRequest, OnCompanySettingsReceived, TodaysOrderDialog.ITodayOrderDialog, IAddressApiRequest {
    private LinearLayout ll_order_fuel, ll_service_request, ll_previous_order, ll_visit_us, ll_contact_us, ll_my_coupons, ll_TodayFuelPrice;
    private LinearLayout ll_login_logout;
    private TextView tvTitle, tvLogin, tvText, tvSeeOrHistoryOrders, mBtnSeeFuel;
    /**
     * Filled again by getFuelTypeList on every coupon tap, together with isCustomerVerified.
     */
    private ArrayList<FuelTypes> fuelTypesArrayList = new ArrayList<>();
    private boolean isCustomerVerified = false;
    private InternetConnection iConnect;
    private ImageView iv_login_logout;
    private Customer customer;
    private Boolean dataConnectivity;
    private RelativeLayout ll_middle_logo;
    private FuelTypeDao fuelTypeDao;
    IServerRequest iServerRequest;
    private OnCompanySettingsReceived onCompanySettingsReceived;
    private ProgressDialog dialog;
    private SharedPreferences sPref;
    private String title;
    private SharedPreferences.Editor sEdit;
    private ProgressBar pbCustOffer;
    /**
     * True while a customer-offer load is still pending. It is reset from the cust_off preference
     * in onCreateView and decides whether the fuel-price spinner starts out visible.
     */
    private boolean isFirst;
    private BroadcastReceiver receiver;
    public String PACKAGE_NAME;
    public String announceMsg;
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no home view
     * exists. The delayed logout runnable checks it before calling setUser.
     */
    static HomeFrag instance;
    String latestVersion;
    String currentVersion;
    /**
     * Starts from the constant default and is replaced by the company website_url once company
     * settings arrive in onReceived.
     */
    String visitUs = Constants.VISIT_US;
    private ArrayList<Address> addressArrayList = new ArrayList<>();
    SharedPrefDelivery sharedPrefDelivery;
    SharedPrefQuotation sharedPrefQuotation;

    /**
     * Returns null after onDestroyView or before the first onCreateView.
     */
    public static HomeFrag getInstance() {
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment with the host activity each time it resumes. CURRENT_FRAGMENT 0
        // marks the home screen, and onClick sets it to 4 for service requests.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 0;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_main, container, false);
        PACKAGE_NAME = getActivity().getPackageName();
        Log.e("xyzwe", "==>package==>" + PACKAGE_NAME + "==>appidcom.welnelor.meyeroilandlp");

        // Self references that are handed to the request classes so their replies arrive in
        // onReceived and settingsReceived.
        iServerRequest = this;
        onCompanySettingsReceived = this;
        // A null customer means nobody is logged in. The field is reloaded on each click and in
        // setUser, so later logins are picked up.
        customer = new CustomerDao(getActivity()).getCustomer();
        instance = this;
        getActivity().getSupportFragmentManager().findFragmentById(R.id.container);

        if (getArguments() != null) {
            isFirst = getArguments().getBoolean("isFirst");
        }
        // Must run before the lines below, which use mBtnSeeFuel, pbCustOffer and iConnect, all
        // assigned in initView.
        initView(view);
        sPref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.getInstance());
        sEdit = sPref.edit();
        title = sPref.getString("cust_offer_title_", "");
        // Replaces any isFirst taken from the arguments with the cust_off preference, which the
        // broadcast receiver later sets to false.
        isFirst = sPref.getBoolean("cust_off", false);
        announceMsg = sPref.getString("order_announcement_message", "");

        // An empty or missing offer title falls back to the default today's-fuel label.
        if(!TextUtils.isEmpty(title)){
            mBtnSeeFuel.setText(title);
        }else{
            mBtnSeeFuel.setText(getActivity().getResources().getString(R.string.see_today_fuel));
        }
        // The offer spinner is shown only when online. Offline, both this spinner and the
        // activity's circular progress are hidden.
        if(isFirst){
            if(iConnect.isConnectingToInternet())
                pbCustOffer.setVisibility(View.VISIBLE);
            else {
                pbCustOffer.setVisibility(View.GONE);
                HomeActivity.getInstance().progress_circular.setVisibility(View.GONE);
            }

        }

        // Listens for the same action string as the receiver's ACTION constant. onDestroyView
        // unregisters it, so registration and unregistration stay paired per view.
        receiver = new MyBroadcastCustOfferFromCompanySettingReceiver();
        getActivity().registerReceiver(receiver, new IntentFilter("com.example.ACTION_CUSTOFFER"));

        dialog = new ProgressDialog(getActivity());
        sharedPrefDelivery = new SharedPrefDelivery(HomeActivity.getInstance());
        sharedPrefQuotation = new SharedPrefQuotation(HomeActivity.getInstance());
        fuelTypeDao = new FuelTypeDao(getActivity());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        // Online, company settings are always requested and division settings only for a logged-in
        // customer. Offline, the internet alert is shown only if Utils reports it is not already
        // open.
        if (iConnect.isConnectingToInternet()) {
            new GetCompanySettings(getActivity(), false, iServerRequest, null, false).getCompanySettings();
            if (customer != null) {
                new GetDivisionCompanySettings(getActivity(), onCompanySettingsReceived, dialog).getDivisionCompanySettings();
            }
        } else {
            if (!Utils.IS_INTERNET_DIALOG_OPEN) {
                pbCustOffer.setVisibility(View.GONE);
                HomeActivity.getInstance().progress_circular.setVisibility(View.GONE);
                Utils.showAlertDialogForInternetHome(getContext());

            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the activity exists so the login tile shows the current state from the start.
        setUser();
    }

    /**
     * Looks up every view, sets the default tile visibility (service request and contact shown,
     * order fuel and visit hidden), creates the connection checker and routes all nine tiles to
     * onClick.
     */
    private void initView(View view) {
        ll_order_fuel = (LinearLayout) view.findViewById(R.id.ll_order_fuel);
        ll_service_request = (LinearLayout) view.findViewById(R.id.ll_service_request);
        ll_contact_us = (LinearLayout) view.findViewById(R.id.ll_contact_us);
        ll_previous_order = (LinearLayout) view.findViewById(R.id.ll_previous_order);
        ll_my_coupons = (LinearLayout) view.findViewById(R.id.ll_my_coupons);
        ll_visit_us = (LinearLayout) view.findViewById(R.id.ll_visit_us);
        ll_login_logout = (LinearLayout) view.findViewById(R.id.ll_login_logout);
        ll_middle_logo = (RelativeLayout) view.findViewById(R.id.ll_middle_logo);
        iv_login_logout = (ImageView) view.findViewById(R.id.iv_login_logout);
        ll_TodayFuelPrice = (LinearLayout) view.findViewById(R.id.ll_TodayFuelPrice);
        tvText = (TextView) view.findViewById(R.id.tv_Text);
        tvSeeOrHistoryOrders = (TextView) view.findViewById(R.id.tvSeeOrHistoryOrders);
        ll_service_request.setVisibility(View.VISIBLE);
        ll_order_fuel.setVisibility(View.GONE);
        ll_contact_us.setVisibility(View.VISIBLE);
        ll_visit_us.setVisibility(View.GONE);
        iConnect = new InternetConnection(getActivity());

        // Compares a string resource against a fixed package name. When they match, the service
        // tile text becomes schedule service.
        if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.myexpressoil_package)))
            tvText.setText(getString(R.string.schedule_service));
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvLogin = (TextView) view.findViewById(R.id.tv_login);
        mBtnSeeFuel = (TextView) view.findViewById(R.id.tvTodayFuelPrice);
        pbCustOffer = (ProgressBar) view.findViewById(R.id.pb_cust_offer);
        dataConnectivity = Utils.isConnected(getContext());
        // On first creation title is still null here, so only tvTitle is set. The offer title is
        // applied later in onCreateView.
        setTitle();
        ll_order_fuel.setOnClickListener(this);
        ll_contact_us.setOnClickListener(this);
        ll_service_request.setOnClickListener(this);
        ll_previous_order.setOnClickListener(this);
        ll_visit_us.setOnClickListener(this);
        ll_my_coupons.setOnClickListener(this);
        ll_login_logout.setOnClickListener(this);
        ll_middle_logo.setOnClickListener(this);
        ll_TodayFuelPrice.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
        // Clearing the instance makes the delayed logout skip this view's setUser once the view is
        // gone.
        getActivity().unregisterReceiver(receiver);
    }

    private void setTitle() {
        tvTitle.setText(getResources().getString(R.string.order_fuel));
        if(!TextUtils.isEmpty(title)){
            mBtnSeeFuel.setText(title);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Picks the target fragment per tile and navigates once at the end. Tiles that need a customer
     * open LoginDialog instead, which leaves fragment null so no navigation happens.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        customer = new CustomerDao(getActivity()).getCustomer();
        Fragment fragment = null;
        switch (id) {
            case R.id.ll_order_fuel:
                if (customer != null) {
                    fragment = new DeliveryFrag();
                } else {
                    new LoginDialog(getActivity());
                }
                break;
            case R.id.ll_service_request:
                if (customer != null) {
                    // For the matching package, a service request opens an external web page
                    // instead of the in-app request screen.
                    if ("com.welnelor.meyeroilandlp".equalsIgnoreCase(getString(R.string.myexpressoil_package))) {
                        Uri uri = Uri.parse("http://www.heating-dealer.example/heating-service-request");
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } else {
                        Constants.CURRENT_FRAGMENT = 4;
                        fragment = new ServiceRequestFrag();
                    }
                } else {
                    new LoginDialog(getActivity());
                }
                break;
            case R.id.ll_previous_order:
                if (customer != null) {
                    HomeActivity.getInstance().checkVisibility(false);
                    fragment = new PreviousDeliveryFrag(true);
                } else {
                    new LoginDialog(getActivity());
                }
                break;
            case R.id.ll_visit_us:
                Log.i("link===>", visitUs);
                Uri uri = Uri.parse(visitUs);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.ll_login_logout:
                if (customer != null) {
                    showAlert();
                } else {
                    new LoginDialog(getActivity());
                    // Refreshes the login tile right after the dialog opens, using whatever
                    // customer is stored at that moment.
                    setUser();
                }
                break;
            case R.id.ll_contact_us:
                if (customer != null) {
                    HomeActivity.getInstance().checkVisibility(false);
                    fragment = new ContactUsFrag();
                } else {
                    new LoginDialog(getActivity());
                }
                break;
            case R.id.ll_middle_logo:
                if (customer != null) {
                    // The announcement dialog appears only when a message is stored and the
                    // don't-show flag is unset. Otherwise the address list is fetched directly,
                    // and its reply is handled in onAddressReceived.
                    if (TextUtils.isEmpty(announceMsg) || announceMsg == null || sPref.getBoolean(getString(R.string.is_announc_dialog), false))
                        new GetAllAddresses(getContext(), this, dialog, true).GetAllAddressesApi();
                    else showAlertDialogAnnouncementFrag();
                } else new LoginDialog(getActivity());
                break;
            case R.id.ll_my_coupons:
                if (customer != null) {
                    // If any stored fuel type has customer verification enabled, the tap opens
                    // LoginDialog and returns instead of showing coupons.
                    getFuelTypeList();
                    if (!isCustomerVerified)
                        fragment = new CouponFrag();
                    else {
                        new LoginDialog(getActivity());
                        return;
                    }
                } else {
                    new LoginDialog(getActivity());
                }
                break;
            case R.id.ll_TodayFuelPrice:
                if (iConnect.isConnectingToInternet()) {
                    // The tap is ignored while the offer spinner is visible. Once it is gone, a
                    // logged-in customer's order-fuel request replies through onReceived.
                    if (pbCustOffer.getVisibility() == View.GONE) {
                        if (customer != null) {
                            HomeActivity.getInstance().progress_circular.setVisibility(View.GONE);
                            new GetOrderFuel(getContext(), iServerRequest, true, false, null).getOrderFuelApi();
                        } else {
                            new LoginDialog(getActivity());
                        }
                    }
                } else
                    Utils.showAlertDialogForInternetHome(getContext());

                break;
        }
        if (fragment != null) Utils.navigateFrag(getActivity(), fragment);
    }

    /**
     * Sets isCustomerVerified to true if at least one fuel type's flag equals Enabled, ignoring
     * case. An empty list leaves it false.
     */
    private void getFuelTypeList() {
        fuelTypesArrayList = new FuelTypeDao(getActivity()).getFuelTypes();
        isCustomerVerified = false;
        for (FuelTypes f : fuelTypesArrayList) {
            if (f.getCustomerVerified().equalsIgnoreCase("Enabled")) {
                isCustomerVerified = true;
                break;
            }
        }
    }

    public void setUser() {
        customer = new CustomerDao(getActivity()).getCustomer();
        // Clearing the foreground image leaves only the background drawable, so the icon follows
        // the login state chosen below.
        iv_login_logout.setImageResource(0);
        tvLogin.setText(customer != null ? getResources().getString(R.string.log_out) : getResources().getString(R.string.login));
        iv_login_logout.setBackground(customer != null ? getResources().getDrawable(R.drawable.ic_login) : getResources().getDrawable(R.drawable.ic_logout));
    }

    /**
     * Asks for confirmation first. Only the yes button starts the delayed sign-out, and no does
     * nothing.
     */
    private void showAlert() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.msg_sure_logged_out)
                .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Kept for the delayed sign-out, which may run after this screen is gone.
                        final FragmentActivity activity = getActivity();
                        final ProgressDialog pDialog = new ProgressDialog(getActivity());
                        pDialog.setMessage(getString(R.string.please_wait));
                        pDialog.show();
                        // Logout runs 2000 ms later while the progress dialog is up. setUser comes
                        // after signOut so it reloads the customer once sign-out has run; it runs on
                        // the home screen shown then, if any.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Utils.signOut(activity);
                                if (getInstance() != null)
                                    getInstance().setUser();
                                // Wipes every default preference, including the offer title, the
                                // announcement message and the don't-show flag that this fragment
                                // reads.
                                SharedPreferences.Editor editor = sPref.edit();
                                editor.clear();
                                editor.apply();
                                editor.commit();
                                sharedPrefDelivery.clearSharePrefDelivery();
                                // The host activity is also refreshed only if it still exists.
                                if (HomeActivity.getInstance() != null)
                                    HomeActivity.getInstance().setUser();
                                // Uses the activity captured before the delay, so the toast does
                                // not depend on this fragment still being attached.
                                Utils.showToast(activity, activity.getString(R.string.msg_successfully_logged_out));
                                pDialog.dismiss();

                            }
                        }, 2000);

                    }
                })
                .setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }

    @Override

    public void onReceived(String response) {
        // Handles replies from both requests that were given iServerRequest. A JSON object with a
        // company key updates the link and runs the version check; any other object opens
        // TodaysOrderDialog. A reply that is not JSON, or one without company_setting, throws
        // JSONException and is only logged.
        try {
            // A reply equal to the unprocessable-entity text shows the logout dialog for the same
            // login instead of being parsed.
            if (response.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
                Utils.showLogoutSameLoginDialog(getActivity());
            } else {
                JSONObject obj = new JSONObject(response);
                if (obj.has("company")) {
                    if (obj.getJSONObject("company").has("website_url"))
                        visitUs = obj.getJSONObject("company").optString("website_url");
                    HomeActivity.setLink(obj.getJSONObject("company").getJSONObject("company_setting").optString("visit_us_label", ""));
                    // optString yields an empty string when the key is absent, and
                    // getCurrentVersion skips empty values.
                    getCurrentVersion(obj.getJSONObject("company").optString("android_propane_version"));
                } else{
                    if (!TextUtils.isEmpty(title)) {
                        tvTitle.setText(title);
                    } else tvTitle.setText(R.string.see_today_fuel);
                    HomeActivity.getInstance().progress_circular.setVisibility(View.GONE);
                    new TodaysOrderDialog(getActivity(), this);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the update dialog only when the server version is present, is not the literal null, is
     * strictly newer than the installed versionName, and the activity is not finishing.
     */
    private void getCurrentVersion(String version) {
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            Log.e("force", "=pInfo=>" + pInfo);
            currentVersion = pInfo.versionName;
            Log.e("force", "=currentVersion=>" + currentVersion);
            if (version != null && !version.equalsIgnoreCase("null") && version.length() > 0 && compareVersionNames(currentVersion, version) == -1) {
                if (!getActivity().isFinishing()) {
                    showUpdateDialog();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("force", "=force crash1=>" + e.getMessage());
        }
    }

    /**
     * Compares dot-separated numeric parts left to right and returns -1, 0 or 1. For example, 1.2
     * against 1.10 gives -1 because 2 < 10, while 1.02 against 1.2 gives 0. A non-numeric part
     * makes Integer.valueOf throw NumberFormatException.
     */
    public int compareVersionNames(String oldVersionName, String newVersionName) {
        int res = 0;

        String[] oldNumbers = oldVersionName.split("\\.");
        String[] newNumbers = newVersionName.split("\\.");

        // To avoid IndexOutOfBounds
        int maxIndex = Math.min(oldNumbers.length, newNumbers.length);

        for (int i = 0; i < maxIndex; i++) {
            int oldVersionPart = Integer.valueOf(oldNumbers[i]);
            int newVersionPart = Integer.valueOf(newNumbers[i]);

            if (oldVersionPart < newVersionPart) {
                res = -1;
                break;
            } else if (oldVersionPart > newVersionPart) {
                res = 1;
                break;
            }
        }

        // If versions are the same so far, but they have different length...
        if (res == 0 && oldNumbers.length != newNumbers.length) {
            res = (oldNumbers.length > newNumbers.length) ? 1 : -1;
        }

        return res;
    }

    /**
     * Not cancelable. The update button dismisses it after opening the store page; skip just
     * dismisses it.
     */
    private void showUpdateDialog() {
        // This local Dialog hides the ProgressDialog field of the same name inside this method.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView heading = (TextView) dialog.findViewById(R.id.text_dialog_heading);
        TextView message = (TextView) dialog.findViewById(R.id.text_dialog_message);
        heading.setText(getString(R.string.update_title));
        message.setText(getString(R.string.update_app));
        Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
        Button dialog_skip = (Button) dialog.findViewById(R.id.btn_dialog_skip);
        dialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.welnelor.meyeroilandlp")));
                dialog.dismiss();
            }
        });
        dialog_skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Opens delivery with the chosen fuel id passed as the fuelId argument.
     */
    @Override
    public void onTodayFuel(int id) {
        Fragment fragment = new DeliveryFrag();
        Bundle bundle = new Bundle();
        bundle.putInt("fuelId", id);
        fragment.setArguments(bundle);
        Utils.navigateFrag(getActivity(), fragment);
    }

    @Override
    public void settingsReceived(String response) {
        HomeActivity homeActivity;

        if (response != null && getActivity() != null) {
            homeActivity = (HomeActivity) getActivity();
            homeActivity.visibilityOfMakePaymentOption();
        }


    }

    /**
     * An empty address array sends the customer to the profile screen. Any address opens delivery.
     * For example, [] leads to the profile screen, and a one-element array leads to delivery.
     */
    @Override
    public void onAddressReceived(String response) {
        Fragment fragment = null;
        try {
            if (response.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
                Utils.showLogoutSameLoginDialog(getActivity());
            } else {
                JSONArray jsonArray = new JSONArray(response);
                if (jsonArray.length() == 0) {
                    Utils.navigateFrag(getActivity(), new CustomerProfileFrag(true, false));
                } else {
                    fragment = new DeliveryFrag();
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (fragment != null)
            Utils.navigateFrag(getActivity(), fragment);
    }

    /**
     * A non-static inner class, so it reads and writes this fragment's preferences, title and
     * views directly. It acts only when the cust_offer extra is present; the extra's content is
     * not used.
     */
    public class MyBroadcastCustOfferFromCompanySettingReceiver extends BroadcastReceiver {

        public static final String ACTION = "com.example.ACTION_CUSTOFFER";

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("cust_offer");
            if (msg != null) {
                // Clearing cust_off means a later onCreateView starts without the spinner.
                sEdit.putBoolean("cust_off", false);
                sEdit.commit();
                title = sPref.getString("cust_offer_title_", "");
                // Hiding the spinner is what lets the fuel-price tile respond in onClick.
                pbCustOffer.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(title)) {
                    mBtnSeeFuel.setText(title);
                } else {
                    mBtnSeeFuel.setText(getActivity().getResources().getString(R.string.see_today_fuel));
                }
            }
        }
    }

    /**
     * Reuses the previous-order dialog layout and replaces its heading with the stored
     * announcement. Either button dismisses the dialog and fetches addresses. The don't-show
     * button also stores a flag, so later logo taps skip the dialog.
     */
    private void showAlertDialogAnnouncementFrag() {


        final Dialog custDialog = new Dialog(getActivity());
        custDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custDialog.setCancelable(false);
        custDialog.setContentView(R.layout.dailog_previous_order);
        custDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        LinearLayoutCompat ll_announcement = (LinearLayoutCompat) custDialog.findViewById(R.id.ll_announcement);

        TextView heading = (TextView) custDialog.findViewById(R.id.text_previous_dialog_heading);
        heading.setText(getString(R.string.previous_order_alert_message));
        TextView txt_dont_show = (TextView) custDialog.findViewById(R.id.txt_dont_show);
        TextView txt_previous_dialog_ok = (TextView) custDialog.findViewById(R.id.txt_previous_dialog_ok);

        ll_announcement.setVisibility(View.VISIBLE);
        // Overwrites the heading text set just above, so the announcement is what the user sees.
        heading.setText(announceMsg);

        txt_dont_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                custDialog.dismiss();
                sPref.edit().putBoolean(getString(R.string.is_announc_dialog), true).commit();
                // dialog here is the fragment's ProgressDialog field, passed on to the address
                // request.
                new GetAllAddresses(getContext(), HomeFrag.this, dialog, true).GetAllAddressesApi();
            }
        });


        txt_previous_dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                custDialog.dismiss();
                new GetAllAddresses(getContext(), HomeFrag.this, dialog, true).GetAllAddressesApi();

            }
        });
        custDialog.show();
    }
}
