/*
 * Drives the single-activity shell of the app: a navigation drawer, a toolbar with a menu button,
 * a logo and a notification bell, and one container into which every screen fragment is swapped.
 * Drawer and toolbar clicks check whether a customer is signed in, and usually the current
 * Constants.CURRENT_FRAGMENT value, before building a fragment and handing it to
 * Utils.navigateFrag. Network work goes through GetOrderFuel, ServerRequest and
 * GetDivisionCompanySettings, and their results come back to this same object through the callback
 * interfaces it implements. Signed-in state, offer titles, announcement flags and
 * device-registration flags live in the default SharedPreferences, which sign-out clears.
 * Broadcasts from notifications reach the activity through one application-level receiver and one
 * local receiver; both are registered in onCreate and unregistered in onDestroy.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welnelor.Constants;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CompanyDao;
import com.welnelor.Dao.CompanySettingDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DivisionSettingDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.NotificationDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Coupon;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.callback.INotifiactionUpdate;
import com.welnelor.callback.IServerRequest;
import com.welnelor.callback.IcylinderResponseReceived;
import com.welnelor.callback.OnCompanySettingsReceived;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.dbadapter.SharedPrefQuotation;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetDivisionCompanySettings;
import com.welnelor.server.GetOrderFuel;
import com.welnelor.server.ServerRequest;
import com.welnelor.services.SyncServices;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Passes itself as the listener for every server, settings, notification and dialog callback it
 * implements, so each response lands in the matching method below.
 */
public class HomeActivity extends AppCompatActivity implements IServerRequest
        , OnCompanySettingsReceived, View.OnClickListener, INotifiactionUpdate, TodaysOrderDialog.ITodayOrderDialog, IcylinderResponseReceived, IAddressApiRequest {

    /**
     * Cached signed-in customer, or null when signed out; setUser, openProfileDialog and a
     * successful device registration reload it from CustomerDao.
     */
    private Customer customer = null;
    String fetchDataType = "";
    boolean isProfileDialogOpen = false;
    /**
     * Set just before the price request from the see-price drawer item so that onReceived knows to
     * open TodaysOrderDialog; onReceived clears it when that response arrives.
     */
    private boolean isTodayDialogOpen = false;
    private Toolbar toolbar;
    /**
     * Static handle to the live activity, used by getInstance and setLink; onDestroy resets it to
     * null, so static callers must check for null.
     */
    private static HomeActivity instace;
    private LinearLayout llOrderDelivery;
    private LinearLayout llCreditCard;
    private LinearLayout llPreviousDelivery;
    private LinearLayout llPreviousQuotes;
    private LinearLayout llGetQuotes;
    private LinearLayout llHome;
    private LinearLayout llFeedback;
    private LinearLayout llShare;
    private LinearLayout llSeePrice;
    private LinearLayout llSignOut, lLogin;
    private LinearLayout llCoupon;
    private LinearLayout llContactUs;
    private LinearLayout ll_visit_us;
    public TextView tvVisitUsLable;
    private LinearLayout ll_make_a_payment;
    private View view_make_payment;
    private ArrayList<FuelTypes> fuelTypesArrayList = new ArrayList<>();
    private TextView tvUserName, tvUserEmail, tvHistory;
    public String PACKAGE_NAME;
    private SharedPreferences gcmPref;
    private String android_id;
    private String menuFragment;
    private DivisionSettingDao divisionSettingDao;
    private String paymentType;
    /**
     * True when at least one stored fuel type reports "Enabled" for customer verification;
     * getFuelTypeList recomputes it and the quote items read it.
     */
    private boolean isCustomerVerified = false;
    private AddressDao addressDao;
    SharedPrefDelivery sharedPrefDelivery;
    SharedPrefQuotation sharedPrefQuotation;
    private Context context;
    /**
     * Request code that onActivityResult checks before forwarding a result to the fragment in the
     * container.
     */
    public static final int REQUEST_CODE = 1;
    private BroadcastReceiver receiver;
    /**
     * Read from the launch intent and passed to the first HomeFrag as its "isFirst" argument.
     */
    private boolean isFirst = false;
    private ProgressDialog dialog;
    /**
     * Last "type" extra from the launch or a new intent; the bell click passes it to
     * NotificationsFrag as "cuponType".
     */
    private String cuponType;
    private CompanyDao companyDao;
    private DrawerLayout drawer;
    private CompanySettingDao companySettingDao;
    /**
     * Filled by visibilityOfMakePaymentOption with each comma-separated payment type; it is never
     * cleared, so repeated calls append the same entries again.
     */
    private ArrayList<String> paymentList = new ArrayList<String>();
    private ImageView ivBayShoreLogo;
    /**
     * Created in init, so it is null until init has run; onCreate tests connectivity with it only
     * after calling init.
     */
    private InternetConnection iConnect;
    public String updateVisitUsLabel;
    ActionBarDrawerToggle toggle;
    Fragment fragment;
    public ProgressBar progress_circular;

    private Button btnRefresh;
    private FrameLayout container;
    private InternetConnection icCheck;
    private Boolean dataConnectivity;
    private SharedPreferences sPref;
    private SharedPreferences.Editor sEdit;
    CustomerInfo customerInfo;
    private String title;
    private ImageView ivHomeLogo;
    private OnCompanySettingsReceived onCompanySettingsReceived;
    private IcylinderResponseReceived icylinderResponseReceived;
    public String announceMsg;
    private LinearLayout nav_header_layout;
    private ImageView iv_menu;
    private ImageView ivCount;
    private ImageView ivBell;
    private LinearLayout ll_count;
    private TextView tv_count;
    private RelativeLayout rlNotification;

    private TextView Customeroffer_title;
    /**
     * Holds this activity as an IServerRequest, so GetOrderFuel and ServerRequest results reach
     * onReceived.
     */
    private IServerRequest IserverRequest;
    private TextView tvBuildVersion;
    private ArrayList<Address> addressArrayList = new ArrayList<>();

    /**
     * Returns null before onCreate runs and after onDestroy.
     */
    public static HomeActivity getInstance() {
        return instace;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the soft keyboard closed when the activity first shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Customeroffer_title = (TextView) findViewById(R.id.Customeroffer_title);


        // Extras exist only when the activity was started with them; without them isFirst stays
        // false and cuponType stays null.
        if (getIntent().getExtras() != null) {
            isFirst = getIntent().getExtras().getBoolean("isFirst");
            cuponType = getIntent().getStringExtra("type");
        }
        // Registered on the application context with a custom action, so it is unregistered on
        // that same context in onDestroy.
        receiver = new MyBroadcastNotificationReceiver();
        getApplication().registerReceiver(receiver, new IntentFilter(MyBroadcastNotificationReceiver.ACTION));

        sPref = PreferenceManager.getDefaultSharedPreferences(this);
        sEdit=sPref.edit();
        // An empty or missing offer title falls back to the default price label string.
        title= sPref.getString("cust_offer_title_","");
        updateVisitUsLabel = sPref.getString("visit_us_label","");

        if (!TextUtils.isEmpty(title))
            Customeroffer_title.setText(title);
        else
            Customeroffer_title.setText(getResources().getString(R.string.see_today_fuel_price));
        sharedPrefDelivery = new SharedPrefDelivery(this);
        sharedPrefQuotation = new SharedPrefQuotation(this);
        // Self-references are taken before init and the network calls below, because those calls
        // receive them as listeners.
        IserverRequest = this;
        onCompanySettingsReceived = this;
        icylinderResponseReceived=this;
        // Assigned before init, because init and the callbacks it wires up may reach the static
        // instance.
        instace = this;
        // context must be set before init, since getBuildVersion and the drawer item handlers read
        // it.
        this.context = this;
        divisionSettingDao = new DivisionSettingDao(context);
        companySettingDao = new CompanySettingDao(context);
        companyDao = new CompanyDao(context);
        dialog = new ProgressDialog(context);
        icCheck = new InternetConnection(this);
        instace = this;
        // The device id is stored under Constants.DEVICE_ID with commit, which writes
        // synchronously, and getJsonRequest later sends it to the server.
        this.android_id = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        getSharedPreferences(Constants.GCM_PREF, MODE_PRIVATE).edit().putString(Constants.DEVICE_ID, android_id).commit();
        CustomerDao customerDao = new CustomerDao(this);
        customer = customerDao.getCustomer();
        addressDao = new AddressDao(this);
        // Starts SyncServices only when Utils reports that it is not already running; any
        // exception is printed and onCreate continues.
        try {
            if (context != null && !Utils.isServiceRunning(context, SyncServices.class)) {
                context.startService(new Intent(context, SyncServices.class));
            }
        } catch (Exception e) {
            System.out.println(e);
        }

        // init binds all views and creates iConnect and progress_circular, so every line below
        // that touches them depends on this call coming first.
        init();
        IntentFilter iFilter = new IntentFilter("tokenReceiver");
        // Any local broadcast with this action and a "token" extra triggers a device-token upload
        // for the signed-in customer.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, iFilter);
        dataConnectivity = Utils.isConnected(getApplicationContext());
        // When offline none of the branches below run, so neither prices nor the first-launch
        // login dialog are requested.
        if (iConnect.isConnectingToInternet()) {
            if (customer != null && customer.getDivisionId() != null) {
                // The division id must parse as an integer, or parseInt throws here; the lookup
                // runs twice, once to test for null and once to read the value.
                if (divisionSettingDao.getDivisionCompanySettings(Integer.parseInt(customer.getDivisionId()), Constants.PAYMENT) != null) {
                    paymentType = divisionSettingDao.getDivisionCompanySettings(Integer.parseInt(customer.getDivisionId()), Constants.PAYMENT).getGetDropDownValue();
                }
                // Fetches fuel data silently in the background, and the response is delivered to
                // onReceived.
                new GetOrderFuel(context, IserverRequest, false, false,this).getOrderFuelApi();
            } else {
                progress_circular.setVisibility(View.GONE);
                // IS_FIRST_TIME defaults to true, so the login dialog appears once per install
                // until the flag is written false; sign-out clears the preferences and makes it
                // appear again.
                if (sPref.getBoolean(Constants.IS_FIRST_TIME, true)) {
                    LoginDialog loginDialog = new LoginDialog(this);
                    progress_circular.setVisibility(View.GONE);
                    sPref.edit().putBoolean(Constants.IS_FIRST_TIME, false).commit();
                }
            }
        }
    }

    /**
     * Forwards a freshly received push token to the server, but only while a customer is signed
     * in.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("token") != null) {
                if (customer != null) {
                    sendDeviceIdAndGCMoverServer(customer);
                }
            }
        }
    };

    /**
     * Uploads the device and push token for the given customer once: the POST is skipped when
     * IS_DEVICE_TOKEN is already true, and onReceived sets that flag only when the reply message
     * is "Successfully Registered".
     */
    public void sendDeviceIdAndGCMoverServer(Customer customer) {
        if (icCheck.isConnectingToInternet()) {
            SharedPreferences gcmPref = context.getSharedPreferences(Constants.GCM_PREF, MODE_PRIVATE);
            // An empty string is sent when no push token has been stored yet.
            String gcm_device_token = gcmPref.getString(Constants.GCM_DEVICE_TOKEN, "");
            System.out.println("devicetoekn===>" + gcm_device_token);
            if (!sPref.getBoolean(Constants.IS_DEVICE_TOKEN, false)) {
                String url = ("https://api.fuelorders.example/" + "companies" + "/" + Constants.COMPANY_ID + "/" + Constants.DEVICE_TOKEN);
                // getJsonRequest returns null if building the body fails, and that null is still
                // passed to ServerRequest.
                new ServerRequest(this, url, ServerType.ServerRequestType.POST, getJsonRequest(gcm_device_token, customer),
                        IserverRequest, true, false).execute();
            }
        } else {
            Utils.showToast(this, "Please connect internet for better use of notification");
        }

    }

    /**
     * Clears the static instance and unregisters both receivers, so no late broadcast or static
     * setLink call reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instace = null;
        getApplication().unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
    }

    /**
     * On each resume the fragment in the container is committed again, and if the container is
     * empty a new HomeFrag carrying the isFirst flag is created.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Highlights the drawer item that matches the fragment type without first resetting the
        // other items; setOnItemSelected does a full reset.
        if (fragment != null) {
            checkVisibility(false);
            if (fragment instanceof HomeFrag) {
                llHome.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof GetQuotaionFrag) {
                llGetQuotes.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof PreviousQuotesFrag) {
                llPreviousQuotes.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof DeliveryFrag) {
                llOrderDelivery.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof PreviousDeliveryFrag) {
                llPreviousDelivery.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof MakePaymentFragment) {
                ll_make_a_payment.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof FeedbackFrag) {
                llFeedback.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof ContactUsFrag) {
                llContactUs.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof ShareFrag) {
                llShare.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof CustomerProfileFrag) {
                lLogin.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
            if (fragment instanceof CouponFrag) {
                llCoupon.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirst", isFirst);
            fragment = new HomeFrag();
            fragment.setArguments(bundle);
        }
        // Replaces the container without adding to the back stack, so resuming never adds an extra
        // back step.
        onChangeMethod(fragment);
    }

    /**
     * Plain replace with no back-stack entry, unlike onNewIntent, which adds one.
     */
    public void onChangeMethod(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }


    /**
     * Lets code that has no activity reference update the "visit us" label; it does nothing while
     * no instance exists.
     */
    public static void setLink(String url) {
        if (instace != null) instace.tvVisitUsLable.setText(url);
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ivBell = (ImageView) findViewById(R.id.iv_notification);
        ivCount = (ImageView) findViewById(R.id.iv_count);
        rlNotification = (RelativeLayout) findViewById(R.id.rlNotification);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        ivHomeLogo = (ImageView) findViewById(R.id.iv_logo);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        tvBuildVersion = (TextView) findViewById(R.id.tv_build_version);
        ll_count = (LinearLayout) findViewById(R.id.ll_count);
        tv_count = (TextView) findViewById(R.id.tv_count);
        view_make_payment = (View) findViewById(R.id.view_make_payment);
        tvHistory = (TextView) findViewById(R.id.tvHistory);
        container = (FrameLayout) findViewById(R.id.container);
        // The progress bar is looked up with an appcompat id rather than an app id.
        progress_circular = (ProgressBar) findViewById(androidx.appcompat.R.id.progress_circular);
        ivBayShoreLogo = (ImageView) findViewById(R.id.iv_bayshore_logo);
        iConnect = new InternetConnection(this);
        nav_header_layout = (LinearLayout) findViewById(R.id.nav_header_layout);
        // getBuildVersion returns an empty string on failure, so the label then reads just "V-".
        tvBuildVersion.setText("V-" + getBuildVersion());
        // The logo and header colour are chosen by comparing a fixed package string with several
        // package-name string resources; when none match, the default logo shows and the header
        // keeps its layout colour.
        ivBayShoreLogo.setVisibility(View.GONE);
        /***
         * check package name and according to set image
         */
        if ("com.example.fuelorders".equalsIgnoreCase(getString(R.string.bayshores_package))) {
            ivBayShoreLogo.setVisibility(View.VISIBLE);
            ivHomeLogo.setVisibility(View.GONE);
        } else {
            ivBayShoreLogo.setVisibility(View.GONE);
            ivHomeLogo.setVisibility(View.VISIBLE);
        }
        if ("com.example.fuelorders".equalsIgnoreCase(getString(R.string.shotmeyer_package))) {
            nav_header_layout.setBackgroundColor(getColor(R.color.color_get_shotmeyer));
        }
        if ("com.example.fuelorders".equalsIgnoreCase(getString(R.string.libertyoil_package))) {
            nav_header_layout.setBackgroundColor(getColor(R.color.color_libertyoil));
        }
        if ("com.example.fuelorders".equalsIgnoreCase(getString(R.string.orderpropane_package))) {
            nav_header_layout.setBackgroundColor(getColor(R.color.bg_color_crystal_flash));
        }
        // The toggle is built here and exposed through getToggle; any drawer state change hides
        // the soft keyboard.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                Utils.hideKeyBoard(HomeActivity.this);
            }


            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Log.e(getClass().getName(), "Drawer Open");


            }
        };
        // Shows the unread badge once at start-up from the stored notification count.
        checkNotificationCount();
        // The bell works as a home button when CURRENT_FRAGMENT is 7, and otherwise opens
        // notifications.
        ivBell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the whole back stack before going home, then restores the menu and bell
                // icons and refreshes the badge.
                if(Constants.CURRENT_FRAGMENT == 7){
                    Fragment fragment = new HomeFrag();
                    Utils.clearBackStackFragment(getSupportFragmentManager());
                    Utils.navigateFrag(HomeActivity.this, fragment);
                    iv_menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_icon));
                    ivBell.setBackgroundResource(R.drawable.icon_notofi_inactive);
                    checkNotificationCount();
                }else {
                    // Opens notifications only for a signed-in user when the container holds some
                    // fragment other than NotificationsFrag; in every other case, including an
                    // empty container, the login toast is shown.
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (customer != null && fragment != null && !(fragment instanceof NotificationsFrag)) {
                        fragment = new NotificationsFrag();
                        Bundle bundle = new Bundle();
                        bundle.putString("cuponType", cuponType);
                        fragment.setArguments(bundle);
                        Utils.navigateFrag(HomeActivity.this, fragment);
                        // While notifications are open the bell shows the home icon and the menu
                        // button becomes a back arrow, and the badge is hidden.
                        ivBell.setBackgroundResource(R.drawable.home);
                        iv_menu.setImageResource(R.drawable.left_arrow);
                        ivCount.setVisibility(View.GONE);
                        ll_count.setVisibility(View.GONE);
                    } else {
                        Utils.showToast(context, "You need login to get notifications");
                    }
                }
            }
        });
        // The logo returns home unless CURRENT_FRAGMENT is already 0.
        ivHomeLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Constants.CURRENT_FRAGMENT != 0) {
                    fragment = new HomeFrag();
                    iv_menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_icon));
                    ivBell.setBackgroundResource(R.drawable.icon_notofi_inactive);
                    Utils.navigateFrag(HomeActivity.this, fragment);
                }
            }
        });
        // On notifications and invoice screens the menu button acts as back; everywhere else it
        // opens the drawer.
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null && fragment instanceof NotificationsFrag) {
                    onBackPressed();
                } else if (fragment != null && fragment instanceof InvioceOrderFrag) {
                    onBackPressed();
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }

            }
        });

        // Every drawer item shares this activity's onClick, which switches on the view id.
        lLogin = (LinearLayout) findViewById(R.id.ll_login);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserEmail = (TextView) findViewById(R.id.tv_user_email);
        llSignOut = (LinearLayout) findViewById(R.id.ll_sign_out);

        lLogin.setOnClickListener(this);
        llSignOut.setOnClickListener(this);

        llHome = (LinearLayout) findViewById(R.id.ll_home);
        llHome.setOnClickListener(this);

        llGetQuotes = (LinearLayout) findViewById(R.id.ll_get_quotes);
        llGetQuotes.setOnClickListener(this);

        llPreviousQuotes = (LinearLayout) findViewById(R.id.ll_previous_quotes);
        llPreviousQuotes.setOnClickListener(this);

        llOrderDelivery = (LinearLayout) findViewById(R.id.ll_order_delivery);
        llOrderDelivery.setOnClickListener(this);

        llPreviousDelivery = (LinearLayout) findViewById(R.id.ll_previous_delivery);
        llPreviousDelivery.setOnClickListener(this);

        ll_make_a_payment = (LinearLayout) findViewById(R.id.ll_make_a_payment);
        ll_make_a_payment.setOnClickListener(this);

        llFeedback = (LinearLayout) findViewById(R.id.ll_feedback);
        llFeedback.setOnClickListener(this);

        ll_visit_us = (LinearLayout) findViewById(R.id.ll_visit_us);
        tvVisitUsLable = (TextView) findViewById(R.id.tv_visit_us);
        ll_visit_us.setOnClickListener(this);

        llContactUs = (LinearLayout) findViewById(R.id.ll_contact_us);
        llContactUs.setOnClickListener(this);

        llShare = (LinearLayout) findViewById(R.id.ll_share);
        llShare.setOnClickListener(this);

        llSeePrice = (LinearLayout) findViewById(R.id.ll_see_price);
        llSeePrice.setOnClickListener(this);


        llCoupon = (LinearLayout) findViewById(R.id.ll_coupon_list);
        llCoupon.setOnClickListener(this);

        llCreditCard = (LinearLayout) findViewById(R.id.ll_credit_card);
        llCreditCard.setOnClickListener(this);


        /**
         * hide the GET QUOTE and PREVIOUS QUOTES options
         */
        View getQuote = (View) findViewById(R.id.ll_get_quotes_view);
        // The quote items and their separators are hidden after setUser, so the quote cases in
        // onClick can be reached only if another caller makes them visible again.
        View privQuote = (View) findViewById(R.id.ll_previous_quotes_view);

        setUser();
        llGetQuotes.setVisibility(View.GONE);
        llPreviousQuotes.setVisibility(View.GONE);
        privQuote.setVisibility(View.GONE);
        getQuote.setVisibility(View.GONE);
        tvVisitUsLable.setText(updateVisitUsLabel);
    }

    /**
     * To show the option of make a payment tab
     */
    public void visibilityOfMakePaymentOption() {
        // Shows the payment drawer item when the comma-separated PAYMENT_TYPE setting contains
        // "credit card" in any case. Items are not trimmed, so "Cash,Credit Card" matches on its
        // second item while "Cash, Credit Card" gives " Credit Card", which does not match. The
        // credit card item is also shown only when the PAYMENT setting equals "card_connect".
        if (customer != null && companySettingDao.getCompanySettings(Constants.PAYMENT_TYPE) != null) {

            String settings = companySettingDao.getCompanySettings(Constants.PAYMENT_TYPE).getGetDropDownValue();
            String[] splite_value = settings.split(",");
            for (int i = 0; i < splite_value.length; i++) {
                if (splite_value[i].contains(",")) {
                    splite_value[i].replace(",", "");
                }
                paymentList.add(splite_value[i]);
                int creditCardMatch = splite_value[i].toLowerCase().equalsIgnoreCase("credit card") ? 1 : 0;
                if (creditCardMatch > 0) {
                    ll_make_a_payment.setVisibility(View.VISIBLE);
                    view_make_payment.setVisibility(View.GONE);
                    paymentType = companySettingDao.getCompanySettings(Constants.PAYMENT).getGetDropDownValue();
                    if (paymentType.equalsIgnoreCase("card_connect")) {
                        llCreditCard.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void checkNotificationCount() {
        // A count above zero shows the badge and the number, and zero hides both; the DAO is
        // queried again for each use of the count.
        if (new NotificationDao(this).getUnReadNotificationCount() > 0) {
            ivCount.setVisibility(View.VISIBLE);
            ll_count.setVisibility(View.VISIBLE);
            tv_count.setText("");
            System.out.println("count===>" + new NotificationDao(this).getUnReadNotificationCount());
            tv_count.setText("" + new NotificationDao(this).getUnReadNotificationCount());
        } else {
            ivCount.setVisibility(View.GONE);
            ll_count.setVisibility(View.GONE);
        }
    }

    /**
     * Reads versionName from the PackageManager and returns an empty string if the lookup throws.
     */
    private String getBuildVersion() {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Reloads the customer from the database, so after sign-out the drawer switches to the login
     * label and hides the sign-out item.
     */
    public void setUser() {
        Log.i("user_set====>", "user");
        CustomerDao customerDao = new CustomerDao(this);
        customer = customerDao.getCustomer();
        if (customer != null) {
            llSignOut.setVisibility(View.VISIBLE);
            tvUserName.setText("Profile");
            tvUserEmail.setVisibility(View.VISIBLE);
            tvUserEmail.setText(customer.getEmail());
        } else {
            tvUserName.setText(getString(R.string.login_sign_up));
            tvUserEmail.setVisibility(View.GONE);
            llSignOut.setVisibility(View.GONE);
        }
    }

    /**
     * Each case sets a fragment to open, or returns early after a toast, which leaves the drawer
     * open, or breaks with no fragment when it has already navigated or shown a dialog. Any
     * fragment that was set is opened below, and then the drawer closes.
     */
    @Override
    public void onClick(View v) {
        Fragment fragment = null;

        // Most cases check CURRENT_FRAGMENT against a case-specific value and skip rebuilding when
        // they match.
        switch (v.getId()) {
            case R.id.ll_home:
                if(Constants.CURRENT_FRAGMENT != 0) {
                    checkVisibility(false);
                }
                fragment = new HomeFrag();
                break;
            case R.id.ll_get_quotes:
                if(Constants.CURRENT_FRAGMENT != 3)
                {
                checkVisibility(false);}
                // Refreshes isCustomerVerified from the stored fuel types before the signed-out
                // check below reads it.
                getFuelTypeList();
                if (customer != null) {
                    fragment = new GetQuotaionFrag();
                } else {
                    // A signed-out user may open quotes only when no fuel type requires
                    // verification; when one does, a toast is shown and the method returns.
                    if (!isCustomerVerified) {
                        fragment = new GetQuotaionFrag();
                    } else {
                        Utils.showToast(context, "You need login to get a quote");
                        return;
                    }
                }
                break;

            case R.id.ll_previous_quotes:
                if(Constants.CURRENT_FRAGMENT != 4)
                {
                // The verification flag is refreshed only when CURRENT_FRAGMENT is not 4;
                // otherwise the value from the last scan is used.
                getFuelTypeList();}
                if (customer != null) {
                    fragment = new PreviousQuotesFrag();

                } else {
                    if (!isCustomerVerified) {
                        fragment = new PreviousQuotesFrag();
                    } else {
                        Utils.showToast(context, "You need login view previous quotations");
                        return;
                    }
                }
                break;

            case R.id.ll_order_delivery:

                // Addresses are reloaded before the dialog or the checks below, because the
                // announcement dialog's buttons also read this list.
                addressArrayList = addressDao.getAddress();
                if(Constants.CURRENT_FRAGMENT != 1){
                sPref = PreferenceManager.getDefaultSharedPreferences(this);
                announceMsg =sPref.getString("order_announcement_message","");
                if (customer != null) {
                    // The announcement dialog shows only when a message is stored and the user has
                    // not chosen "don't show"; its buttons then navigate, and the dialog flag is
                    // cleared again on sign-out.
                    if (!TextUtils.isEmpty(announceMsg) && announceMsg != null) {
                        if(!sPref.getBoolean(getString(R.string.is_announc_dialog),false)){
                            fragment = showAlertDialogAnnouncementFrag();
                            break;
                        }
                    }
                    checkVisibility(false);
                    // With no saved address the user is sent to the profile screen with the
                    // constructor flags (true, false), and fragment stays null.
                    if(addressArrayList.size() == 0) {
                        Utils.navigateFrag(this, new CustomerProfileFrag(true, false));
                        break;
                    }
                    fragment = new DeliveryFrag();

                }else {
                    Utils.showToast(context, "You need login before to order fuel");
                    return;
                }
                }
              break;

            case R.id.ll_previous_delivery:

                if(Constants.CURRENT_FRAGMENT != 2){

                if (customer != null) {
                    checkVisibility(false);
                    fragment = new PreviousDeliveryFrag();
                } else {
                    Utils.showToast(this, "You need login view previous orders");
                    return;
                }}
                break;
            case R.id.ll_make_a_payment:
                if (customer != null) {
                    checkVisibility(false);
                    fragment = new MakePaymentFragment();
                } else {
                    Utils.showToast(this, "You need login view previous orders");
                    return;
                }
                break;

            case R.id.ll_feedback:
                if(Constants.CURRENT_FRAGMENT != 6){
                if (customer != null) {
                    checkVisibility(false);
                    fragment = new FeedbackFrag();
                } else {
                    Utils.showToast(this, "You need login to submit your feedback");
                    return;
                }}
                break;
            case R.id.ll_contact_us:
                if(Constants.CURRENT_FRAGMENT != 5){
                checkVisibility(false);
                fragment = new ContactUsFrag();}
                break;
            case R.id.ll_share:
                checkVisibility(false);
                fragment = new ShareFrag();
                break;
            // Asks for today's prices, and onReceived opens TodaysOrderDialog when they arrive;
            // when offline an alert is shown and the drawer still closes.
            case R.id.ll_see_price:

                if (iConnect.isConnectingToInternet()) {
                    if (customer != null) {
                        checkVisibility(false);
                        progress_circular.setVisibility(View.VISIBLE);
                        isTodayDialogOpen = true;
                        new GetOrderFuel(this, IserverRequest, true, false,this).getOrderFuelApi();
                    } else {
                        Utils.showToast(this, "You need login view Today's Fuel Price");
                        return;
                    }
                } else {
                    Utils.showAlertDialogForInternetHome(this);
                }


                break;
            // Sign-out only asks for confirmation here; the work happens after a delay in
            // showAlert.
            case R.id.ll_sign_out:
                showAlert();
                break;

            // Signed out, this opens LoginDialog; signed in, it opens the profile fragment.
            case R.id.ll_login:
                if (customer == null) {
                    LoginDialog loginDialog = new LoginDialog(this);
                } else {
                    isProfileDialogOpen = true;
                    fragment = new CustomerProfileFrag();
                }
                break;
            case R.id.ll_credit_card:
                if (customer != null) {
                    checkVisibility(false);
                    fragment = new CreditCardFrag();

                } else {
                    Utils.showToast(this, "You need login view Credit card details");
                    return;
                }


                break;
            case R.id.ll_coupon_list:
                if (customer != null) {
                    checkVisibility(false);
                    fragment = new CouponFrag();
                } else {
                    Utils.showToast(this, "You need login to get coupons");
                    return;
                }

                break;
            // Uses the company's stored link when it is non-empty and falls back to
            // Constants.VISIT_US, then hands the URI to whatever app handles ACTION_VIEW.
            case R.id.ll_visit_us:
                String visit_us_link = null;
                if (companyDao.getCompanyDetails().getVisitUsLink() != null && !TextUtils.isEmpty(companyDao.getCompanyDetails().getVisitUsLink())) {
                    visit_us_link = companyDao.getCompanyDetails().getVisitUsLink();
                } else
                    visit_us_link = Constants.VISIT_US;
                Log.i("link===>", visit_us_link);
                Uri uri = Uri.parse(visit_us_link);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;

        }
        if (fragment != null) {
            // Only CreditCardFrag gets an argument, IS_CREDIT_DRAWER set to true; other fragments
            // just reset the bell icon.
            if (fragment instanceof CreditCardFrag) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(Utils.IS_CREDIT_DRAWER, true);
                fragment.setArguments(bundle);
            } else if (!(fragment instanceof NotificationsFrag)) {
                ivBell.setBackgroundResource(R.drawable.icon_notofi_inactive);
            }

            Utils.navigateFrag(this, fragment);
        }

        drawer.closeDrawer(GravityCompat.START);

    }

    /**
     * Scans every stored fuel type and stops at the first whose customer-verified value equals
     * "Enabled", ignoring case; with an empty list the flag stays false.
     */
    private void getFuelTypeList() {
        FuelTypeDao fuelTypeDao = new FuelTypeDao(context);
        fuelTypesArrayList = fuelTypeDao.getFuelTypes();
        isCustomerVerified = false;
        for (FuelTypes bean : fuelTypesArrayList) {
            String customerVerified = bean.getCustomerVerified();
            if (customerVerified.equalsIgnoreCase("Enabled")) {
                isCustomerVerified = true;
                break;
            }
        }
    }

    /**
     * Builds {"device_token": {device_id, customer_id, gcm_device_id, device_type:"android"}}, and
     * returns null if any put throws.
     */
    private JSONObject getJsonRequest(String gcm_device_token, Customer customer) {
        JSONObject jsonObject = null;
        try {
            Log.i("Device Id===", android_id);
            JSONObject jsonParent = new JSONObject();
            jsonObject = new JSONObject();
            jsonObject.put("device_id", android_id);
            jsonObject.put("customer_id", customer.getId());
            jsonObject.put("gcm_device_id", gcm_device_token);
            jsonObject.put("device_type", "android");
            jsonParent.put("device_token", jsonObject);
            return jsonParent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Back closes an open drawer first; otherwise a profile fragment gets special handling, and
     * any other screen pops normally.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragment instanceof CustomerProfileFrag) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                // A profile fragment opened with OpenEditDialog set to "openDialog" clears the
                // entire back stack, since a null name with INCLUSIVE pops every entry. A profile
                // fragment with any other arguments does not pop at all.
                if ("openDialog".equals(arguments.getString("OpenEditDialog"))) {
                    FragmentManager fm = getSupportFragmentManager();
                    fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
            checkVisibility(false);
        }

        // These two resets run on every path, including the drawer-close path.
        ivBell.setBackgroundResource(R.drawable.icon_notofi_inactive);
        iv_menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_icon));

    }

    /**
     * Resets every drawer item to the theme colour, then highlights the one that matches the
     * fragment type; passing null highlights the see-price item.
     */
    public void setOnItemSelected(Fragment fragment) {
        llHome.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llGetQuotes.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llPreviousQuotes.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llOrderDelivery.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llPreviousDelivery.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        ll_make_a_payment.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llFeedback.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        ll_visit_us.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llContactUs.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llShare.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llSeePrice.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llCreditCard.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        lLogin.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));
        llCoupon.setBackgroundColor(context.getResources().getColor(R.color.app_theme_main));

        if (fragment instanceof HomeFrag) {
            llHome.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof GetQuotaionFrag) {
            llGetQuotes.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof PreviousQuotesFrag) {
            llPreviousQuotes.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof DeliveryFrag) {
            llOrderDelivery.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof PreviousDeliveryFrag) {
            llPreviousDelivery.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof MakePaymentFragment) {
            ll_make_a_payment.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof FeedbackFrag) {
            llFeedback.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof ContactUsFrag) {
            llContactUs.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof ShareFrag) {
            llShare.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof CreditCardFrag) {
            llCreditCard.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof CustomerProfileFrag) {
            lLogin.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }
        if (fragment instanceof CouponFrag) {
            llCoupon.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }

        if (fragment == null) {
            llSeePrice.setBackgroundColor(context.getResources().getColor(R.color.selected_item));
        }

    }

    /**
     * Shared response handler for device registration and fuel price requests; a reply equal to
     * the unprocess_entity string triggers the logout dialog instead of JSON parsing, and any
     * parse failure is printed and ignored.
     */
    @Override
    public void onReceived(String result) {
        try {


            if (result.equalsIgnoreCase(getString(R.string.unprocess_entity))) {
                Utils.showLogoutSameLoginDialog(this);
            } else {
                JSONObject jsonObject = new JSONObject(result);
                String msg = jsonObject.optString("message");
                // The flag was set by the see-price click, so only that request opens
                // TodaysOrderDialog, with this activity as its listener; background fetches leave
                // it false.
                if (isTodayDialogOpen) {
                    isTodayDialogOpen = false;
                    progress_circular.setVisibility(View.GONE);
                    TodaysOrderDialog todaysOrderDialog = new TodaysOrderDialog(this, this);
                }
                // A successful registration marks the token as sent, reloads the customer, then
                // requests fuel data and division settings; the settings reply arrives in
                // settingsReceived.
                if (msg.equalsIgnoreCase("Successfully Registered")) {
                    sPref.edit().putBoolean(Constants.IS_DEVICE_TOKEN, true).commit();
                    customer = new CustomerDao(this).getCustomer();
                    new GetOrderFuel(context, this, true, true,  this).getOrderFuelApi();
                    new GetDivisionCompanySettings(context, onCompanySettingsReceived, dialog).getDivisionCompanySettings();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * runOnUiThread runs the view updates on the main thread, whichever thread delivers the
     * callback.
     */
    @Override
    public void onNotifiactionUpdate() {
        Utils.print("This is called in HomeActiviy  11");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_count.setText("");
                int unReadNotificationCount = new NotificationDao(HomeActivity.this).getUnReadNotificationCount();
                // A zero count leaves the badge text empty rather than showing "0".
                tv_count.setText(unReadNotificationCount > 0 ? "" + unReadNotificationCount : "");
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                // While notifications are on screen, that fragment is told to refresh and the
                // badge is left as it is; on other screens the badge is made visible even when the
                // count is zero.
                if (fragment instanceof NotificationsFrag) {
                    Utils.print("This is called in HomeActiviy 22");
                    ((NotificationsFrag) fragment).onNotifiaction();
                } else {
                    ivCount.setVisibility(View.VISIBLE);
                    ll_count.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * true hides the notification bar and false shows it; every call in this file passes false.
     */
    public void checkVisibility(boolean flag) {
        if (flag) {
            rlNotification.setVisibility(View.GONE);
        } else {
            rlNotification.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After Yes, the sign-out steps run after a 2000 ms delay behind a progress dialog; No just
     * closes the alert.
     */
    public void showAlert() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(R.string.msg_sure_logged_out)
                .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final ProgressDialog pDialog = new ProgressDialog(HomeActivity.this);
                        pDialog.setMessage(getString(R.string.please_wait));
                        pDialog.show();
                        // The Handler is created in a click callback on the main thread, so the
                        // delayed steps run there too.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Utils.signOut(HomeActivity.this);
                                setUser();
                                // Clearing the default preferences also resets IS_DEVICE_TOKEN,
                                // IS_FIRST_TIME, the offer title and the announcement flag, so the
                                // next sign-in uploads the token again.
                                SharedPreferences.Editor editor = sPref.edit();
                                editor.clear();
                                editor.apply();
                                editor.commit();
                                sharedPrefDelivery.clearSharePrefDelivery();
                                sharedPrefQuotation.clearSharePrefQuotes();
                                // HomeFrag is refreshed only if its static instance currently
                                // exists.
                                HomeFrag homeFrag = HomeFrag.getInstance();
                                if (homeFrag != null) {
                                    HomeFrag.getInstance().setUser();
                                }
                                Utils.showToast(HomeActivity.this, getString(R.string.msg_successfully_logged_out));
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
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Refreshes the data of the previous-deliveries or previous-quotes screen when one is in the
     * container; other screens are left alone.
     */
    public void refreshPreviousFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof PreviousDeliveryFrag) {
            ((PreviousDeliveryFrag) fragment).SetData();
        } else if (fragment instanceof PreviousQuotesFrag) {
            ((PreviousQuotesFrag) fragment).refreshData();
        }
    }

    /**
     * Reloads the customer and the drawer header, and re-creates the CustomerInfo dialog with the
     * fresh customer only if it is currently showing.
     */
    public void openProfileDialog() {
        customer = new CustomerDao(this).getCustomer();
        setUser();
        if (customerInfo != null) {
            if (customerInfo.isShowing()) {
                customerInfo.dismiss();
                customerInfo = new CustomerInfo(this, customer);
            }
        }


    }

    /**
     * Callback from TodaysOrderDialog that opens delivery with the chosen fuel id passed as
     * "fuelId".
     */
    @Override
    public void onTodayFuel(int fuelId) {
        DeliveryFrag fragment = new DeliveryFrag();
        Bundle bundle = new Bundle();
        bundle.putInt("fuelId", fuelId);
        fragment.setArguments(bundle);
        Utils.navigateFrag(this, fragment);
    }

    /**
     * Only REQUEST_CODE results with RESULT_OK are forwarded to the fragment in the container, and
     * they must arrive with non-null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                Coupon coupon = (Coupon) bundle.getSerializable("coupon");
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                fragment.onActivityResult(requestCode, resultCode, data);


            }
        }
    }


    /**
     * Handles intents delivered to the running activity; the "type" extra must be present, because
     * it is compared with equalsIgnoreCase.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String menuFragment = intent.getStringExtra("menuFragment");
            cuponType = intent.getStringExtra("type");
            String message = "";
            // message starts as an empty string, so the null check below always passes and
            // NotificationsFrag always gets a "data" argument.
            if (intent.getStringExtra("data") != null) {
                message = intent.getStringExtra("data");
            }
            if (cuponType.equalsIgnoreCase("notification")) {
                Fragment fragment = new NotificationsFrag();
                if (message != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", message);
                    fragment.setArguments(bundle);
                }
                // Unlike onChangeMethod, these transactions are added to the back stack, so back
                // returns to the previous screen.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();

            } else {
                // For any other type, the coupon screen opens only when a "menuFragment" extra is
                // present.
                if (menuFragment != null) {
                    Fragment fragment = new CouponFrag();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        }
    }

    /**
     * Reply from GetDivisionCompanySettings; if it is not the unprocess_entity marker, the payment
     * drawer items are recomputed.
     */
    @Override
    public void settingsReceived(String result) {
        if (result.equalsIgnoreCase(getString(R.string.unprocess_entity))) {
            Utils.showLogoutSameLoginDialog(this);
        } else {
            visibilityOfMakePaymentOption();
        }

    }

    @Override
    public void onCylinderResReceived(String result) {

    }

    @Override
    public void onAddressReceived(String result) {
        if (result.equalsIgnoreCase(getString(R.string.unprocess_entity))) {
            Utils.showLogoutSameLoginDialog(this);
        }
    }

    /**
     * Inner class, so it can reach the activity's preferences and views; it handles offer updates,
     * notification types and company-settings changes, each independently of the others.
     */
    public class MyBroadcastNotificationReceiver extends BroadcastReceiver {
        /**
         * onCreate registers the receiver for this action on the application context.
         */
        public final static String ACTION = "com.example.ACTION_CUSTOFFER";

        @Override
        public void onReceive(Context context, Intent intent) {
            String notificationType = "";
            String custOffer = "";
            String notificationCompanySettings = "";
            notificationType = intent.getStringExtra("type");
            custOffer = intent.getStringExtra("cust_offer");
            notificationCompanySettings = intent.getStringExtra("companySettings");
            // Any cust_offer extra stores "cust_off" as false and reloads the offer title, falling
            // back to the default price label when it is empty.
            if(custOffer != null){
                sEdit.putBoolean("cust_off",false);
                sEdit.commit();
                title= sPref.getString("cust_offer_title_","");
                if (!TextUtils.isEmpty(title))
                HomeActivity.this.Customeroffer_title.setText(title);
                else
                HomeActivity.this.Customeroffer_title.setText(getResources().getString(R.string.see_today_fuel_price));
            }
            // Types "1", "3" and "4" refresh the history screen, "2" refreshes the profile,
            // "card_connect" shows the credit card item, and any other non-null type hides it.
            if (notificationType != null) {
                if (notificationType.equals("1")) {
                    HomeActivity.this.refreshPreviousFragment();
                } else if (notificationType.equals("2")) {
                    HomeActivity.this.openProfileDialog();
                } else if (notificationType.equals("3")) {
                    HomeActivity.this.refreshPreviousFragment();
                } else if (notificationType.equals("4")) {
                    HomeActivity.this.refreshPreviousFragment();
                } else if (notificationType.equalsIgnoreCase("card_connect")) {
                    HomeActivity.this.llCreditCard.setVisibility(View.VISIBLE);

                } else {
                    HomeActivity.this.llCreditCard.setVisibility(View.GONE);
                }
            }

            // Only the exact value "companySettings", in any case, recomputes the payment items.
            if (notificationCompanySettings != null) {
                if (notificationCompanySettings.equalsIgnoreCase("companySettings")) {
                    HomeActivity.this.visibilityOfMakePaymentOption();
                }
            }
        }
    }

    /**
     * Restores the normal toolbar state: menu icon, inactive bell and the current unread badge.
     */
    public void setNavigationButton(){
        iv_menu.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_icon));
        ivBell.setBackgroundResource(R.drawable.icon_notofi_inactive);
        checkNotificationCount();
    }

    /**
     * Back-arrow toolbar state with the bell showing the home icon and the badge hidden.
     */
    public void setBackButton(){
        ivBell.setBackgroundResource(R.drawable.home);
        iv_menu.setImageResource(R.drawable.left_arrow);
        ivCount.setVisibility(View.GONE);
        ll_count.setVisibility(View.GONE);
    }
    /**
     * Same as setBackButton, but the bell keeps its inactive icon.
     */
    public void setBackButtonInvoice(){
        ivBell.setBackgroundResource(R.drawable.icon_notofi_inactive);
        iv_menu.setImageResource(R.drawable.left_arrow);
        ivCount.setVisibility(View.GONE);
        ll_count.setVisibility(View.GONE);
    }
    protected ActionBarDrawerToggle getToggle() {
        return toggle;
    }

    public interface GallonSeleted {
        void onSelectedGallons(String list, int id);
    }

    /**
     * showing Anouncement Alert Dialog
     */

    private Fragment showAlertDialogAnnouncementFrag() {

        // Listeners can only capture effectively final locals, so the chosen fragment is kept in a
        // one-element array. It is filled only when a button is tapped after this method has
        // returned, so both listeners navigate by themselves.
        final Fragment[] fragment = {null};
        final Dialog custDialog = new Dialog(HomeActivity.this);
        custDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be dismissed with back or an outside tap, so one of its two buttons
        // must be used.
        custDialog.setCancelable(false);
        custDialog.setContentView(R.layout.dailog_previous_order);
        custDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayoutCompat ll_announcement = (LinearLayoutCompat) custDialog.findViewById(R.id.ll_announcement);
        TextView textHeading = (TextView) custDialog.findViewById(R.id.text_previous_dialog_heading);
        textHeading.setText(getString(R.string.previous_order_alert_message));
        TextView txtDontShow = (TextView) custDialog.findViewById(R.id.txt_dont_show);
        TextView textYes = (TextView) custDialog.findViewById(R.id.txt_previous_dialog_ok);
        ll_announcement.setVisibility(View.VISIBLE);
        // This overwrites the heading set a few lines above, so the stored announcement text is
        // what the dialog shows.
        textHeading.setText(announceMsg);
        txtDontShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custDialog.dismiss();
                // "Don't show" stores the flag that onClick checks, so the announcement is skipped
                // until the preferences are cleared.
                sPref.edit().putBoolean(getString(R.string.is_announc_dialog),true).commit();
                HomeActivity.this.checkVisibility(false);
                // Both buttons use the address list loaded by onClick: the profile screen opens
                // when it is empty and delivery opens otherwise.
                if(addressArrayList.size() == 0){
                    Utils.navigateFrag(HomeActivity.this , new CustomerProfileFrag(true,false));
                }else {
                    fragment[0] = new DeliveryFrag();
                    Utils.navigateFrag(HomeActivity.this, fragment[0]);
                }
            }
        });
        textYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custDialog.dismiss();
                HomeActivity.this.checkVisibility(false);
                if(addressArrayList.size() == 0){
                    Utils.navigateFrag(HomeActivity.this , new CustomerProfileFrag(true,false));
                }else {
                    fragment[0] = new DeliveryFrag();
                    Utils.navigateFrag(HomeActivity.this, fragment[0]);
                }
            }
        });
        custDialog.show();
        // Returns the array slot as it stands when the dialog opens.
        return fragment[0];
    }
}
