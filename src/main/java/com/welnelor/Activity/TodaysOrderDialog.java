/*
 * Shows today's fuel prices for the stored customer and lets them go on to order fuel. Building
 * the dialog shows it at once. onCreate then reads cached offer texts from the default preferences
 * and, when online with a stored customer, starts a chain of server calls: customer info, then
 * addresses, then zone price. The replies return through onReceived and onAddressReceived and end
 * in setData. setData shows either a stored offer description alone or the price list built by
 * fuelPrice from local DAO tables; a tapped fuel row or a single fuel type switches to its
 * range-price list. The order button closes the dialog and opens an announcement, the profile
 * screen or the delivery screen.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DivisionDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Division;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.callback.IServerRequest;
import com.welnelor.callback.OnitemClick;
import com.welnelor.dbadapter.SeeOtherAdapter;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.dbadapter.TodayPriceAdapter;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetAllAddresses;
import com.welnelor.server.GetCustomerInformation;
import com.welnelor.server.GetZonePrice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object is the row-click listener, the server-reply callback and the address-reply callback
 * at once, so all three kinds of event change the same fields.
 */
public class TodaysOrderDialog extends Dialog implements OnitemClick, IServerRequest, IAddressApiRequest {
    public ProgressBar progress_circular;
    public String PACKAGE_NAME, announceMsg;
    private Context context;
    private RadioButton rbDescription;
    private RecyclerView rv_Today_Fuel, rv_Fuel_Description;
    private AppCompatTextView tvFuelUpdateAt;
    private AppCompatImageView iv_cancelTodaysFuel;
    private FrameLayout frameLayout;
    /**
     * Set to true by a fuel-row tap through onClick and back to false by Back; fuelPrice reads it
     * to keep the range-price view open.
     */
    private Boolean profile = false;
    private ArrayList<FuelTypes> fuelTypesList = new ArrayList<>();
    /**
     * Filled either from a row tap or from the DAO when exactly one fuel type exists; seeAdapter
     * shows whichever came last.
     */
    private ArrayList<RangeFuelPrice> rangeFuelPrice;
    private AppCompatButton btnOrderFuel;
    private AppCompatTextView tvTitle;
    private AppCompatTextView tvOfferDescription;
    private String selectedFuels, title, description;
    private SeeOtherAdapter seeOtherAdapter;
    private ProgressDialog dialog;
    private InternetConnection iConnect;
    private TodayPriceAdapter todayPriceAdapter;
    private String divisionID, fuelTankCylinder;
    private DivisionDao divisionDao;
    private CustomerDao customerDao;
    private AddressDao addressDao;
    private Customer customer;
    /**
     * customerId comes from initView, 0 without a stored customer; addressId is the first saved
     * address, set in onAddressReceived; fuelId is changed only through sendOrderFuelId.
     */
    private int customerId, addressId, fuelId;
    /**
     * Starts at 0 and is replaced by the id from each row tap; it is passed to every new
     * TodayPriceAdapter.
     */
    private int id;
    private FuelTypeDao fuelTypeDao;
    private AppCompatTextView tvBack;
    private SharedPreferences sPref;
    private SharedPreferences.Editor sEdit;
    private ArrayList<Address> addressArrayList, addresses;
    private RangeFuelPriceDao rangeFuelPriceDao;
    /**
     * Stays null until a zone_price reply arrives, and also when that reply has no
     * price_differential object; both adapters receive it as it stands.
     */
    private JSONObject priceDiffObj = null;
    private String custPriceDifferential = "";

    SharedPrefDelivery sharedPrefDelivery;

    /**
     * show() makes Android run onCreate right away, before the next line assigns
     * iTodayOrderDialog, so nothing in onCreate can use that callback.
     */
    public TodaysOrderDialog(Context context, ITodayOrderDialog iTodayOrderDialog) {
        super(context);
        this.context = context;
        addressArrayList = new ArrayList<>();
        addresses = new ArrayList<>();
        id = 0;
        customerId = 0;
        show();
        this.iTodayOrderDialog = iTodayOrderDialog;
    }

    ITodayOrderDialog iTodayOrderDialog;

    interface ITodayOrderDialog {
        void onTodayFuel(int fuelId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_todaysfuel);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCancelable(false);
        // Both preference objects use the HomeActivity instance as context; the default
        // preferences are app-wide, so this is the same file the rest of the class reads and
        // clears.
        sharedPrefDelivery = new SharedPrefDelivery(HomeActivity.getInstance());
        sPref = PreferenceManager.getDefaultSharedPreferences(HomeActivity.getInstance());
        sEdit = sPref.edit();

        // These values are read only here, so a change made to them while the dialog is open is
        // not picked up; a non-empty description later hides the price lists entirely.
        title = sPref.getString("cust_offer_title_", "");
        description = sPref.getString("cust_offer_description_", "");
        announceMsg = sPref.getString("order_announcement_message", "");

        // This local customer is used only for the null check. initView runs before the request,
        // so customerId already holds the stored customer's id when it is sent.
        CustomerDao dao = new CustomerDao(getContext());
        Customer customer = dao.getCustomer();

        iConnect = new InternetConnection(getContext());

        initView();
        if (iConnect.isConnectingToInternet()) {
            // The progress dialog is created but never shown here; it is handed to later requests,
            // and onReceived dismisses it only if it is showing.
            dialog = new ProgressDialog(context);
            if (customer != null) {
                // Without a stored customer no request is sent, so the progress bar stays visible
                // and only the close icon responds.
                new GetCustomerInformation(context, customerId, this).getCustomerInfoApi();
            }
        } else {
            // Offline, no request is made either, so the same state remains: the spinner shows and
            // only the close icon works.
            Utils.showAlertDialogForInternet(getContext());
        }

    }

    private void initView() {
        customerDao = new CustomerDao(getContext());
        addressDao = new AddressDao(context);
        customer = customerDao.getCustomer();
        divisionDao = new DivisionDao(getContext());
        rangeFuelPriceDao = new RangeFuelPriceDao(context);
        iv_cancelTodaysFuel = findViewById(R.id.iv_cancelTodaysFuel);
        rv_Today_Fuel = findViewById(R.id.rv_Today_Fuel);
        rv_Fuel_Description = findViewById(R.id.rv_Fuel_Description);
        tvFuelUpdateAt = findViewById(R.id.tv_updated_fuel);
        tvTitle = findViewById(R.id.tv_title_offer);
        tvOfferDescription = findViewById(R.id.tv_offer_description);
        rbDescription = findViewById(R.id.rb_cust_offer_description);
        rv_Today_Fuel.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_Fuel_Description.setLayoutManager(new LinearLayoutManager(getContext()));
        btnOrderFuel = findViewById(R.id.btn_order_fuel);
        tvBack = findViewById(R.id.tv_back);
        frameLayout = findViewById(R.id.frame_layout);
        iConnect = new InternetConnection(getContext());
        customerId = customer != null ? customer.getId() : 0;
        progress_circular = findViewById(R.id.progress_today);
        // The spinner stays visible until setData hides it, which happens only at the end of the
        // reply chain.
        progress_circular.setVisibility(View.VISIBLE);
        // Set here, so the dialog can be closed while the prices still load or never arrive.
        iv_cancelTodaysFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * With a non-empty offer description, the two lists, the order button and the frame are hidden
     * and only the text shows. With an empty one, the price list and order button show and
     * fuelPrice fills them. Listeners are attached again on each call.
     */
    private void setData() {
        progress_circular.setVisibility(View.GONE);
        String offerDescription = description;
        if (!TextUtils.isEmpty(offerDescription)) {
            rv_Today_Fuel.setVisibility(View.GONE);
            rv_Fuel_Description.setVisibility(View.GONE);
            btnOrderFuel.setVisibility(View.GONE);
            tvOfferDescription.setVisibility(View.VISIBLE);
            tvOfferDescription.setText(offerDescription);
            frameLayout.setVisibility(View.GONE);
        } else {
            rv_Today_Fuel.setVisibility(View.VISIBLE);
            btnOrderFuel.setVisibility(View.VISIBLE);
            fuelPrice();
        }

        btnOrderFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Addresses are read again at tap time, so the checks below and the announcement
                // dialog use the current table rather than the list from loading.
                addressArrayList = addressDao.getAddress();
                // The dialog closes before any routing; with no stored customer the tap only
                // closes it.
                dismiss();
                if (customer != null) {
                    Fragment fragment = null;
                    // The flag key is the is_announc_dialog string, which the "don't show" handler
                    // and the other screens write too. The whole prefs file is cleared on sign-out,
                    // which resets the flag.
                    if (!TextUtils.isEmpty(announceMsg) && announceMsg != null && !sPref.getBoolean(context.getString(R.string.is_announc_dialog), false)) {
                        showAlertDialogAnnouncementFrag();
                    } else if (addressArrayList.size() == 0) {
                        Utils.navigateFrag((FragmentActivity) context, new CustomerProfileFrag(true, false));
                    } else {
                        fragment = new DeliveryFrag();
                        Utils.navigateFrag((FragmentActivity) context, fragment);
                    }
                }
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting profile means a later fuelPrice call will not reopen the range view;
                // the button hides itself with INVISIBLE, so it keeps its space.
                profile = false;
                tvBack.setVisibility(View.INVISIBLE);
                rbDescription.setVisibility(View.GONE);
                rv_Fuel_Description.setVisibility(View.GONE);
                rv_Today_Fuel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Precondition: the customer's division id must be numeric text. Integer.parseInt here sits
     * outside the try below, so any other value throws out of this method.
     */
    private void fuelPrice() {
        String fuelDivisionId = "";
        fuelTypeDao = new FuelTypeDao(getContext());
        if (customer != null) {
            ArrayList<Address> addresses = addressDao.getAddress();
            // The division record is looked up even when addresses exist, but it is used only as
            // the fallback branch.
            Division division = divisionDao.getDivisionDetailsByDivisionId(Integer.parseInt(customer.getDivisionId()));
            if (addresses.size() > 0) {
                fuelDivisionId = String.valueOf(addresses.get(0).getDivisionId());
                divisionID = TextUtils.isEmpty(fuelDivisionId) ? "" : fuelDivisionId;
            } else if (division != null) {
                fuelDivisionId = String.valueOf(division.getId());
                divisionID = TextUtils.isEmpty(fuelDivisionId) ? "" : fuelDivisionId;
            }
            // Only the two branches above set divisionID: the first saved address wins, and the
            // customer's division record is the fallback. Without either, no fuel is listed.
            if (!TextUtils.isEmpty(divisionID))
                fuelTypesList = fuelTypeDao.getFuelTypesByDivisionId(Integer.parseInt(divisionID));
        }

        // profile is true only after a row tap; the range view and Back button are restored with
        // the last selected fuel name.
        if (profile) {
            rv_Today_Fuel.setVisibility(View.GONE);
            rv_Fuel_Description.setVisibility(View.VISIBLE);
            rbDescription.setVisibility(View.VISIBLE);
            rbDescription.setChecked(true);
            rbDescription.setText(selectedFuels);
            tvBack.setVisibility(View.VISIBLE);
        }
        // With exactly one fuel type, its range prices are loaded. If any exist, the range list
        // opens directly under that fuel's name. For example, one fuel with three range rows opens
        // its range list, while one fuel with no range rows leaves the today list showing.
        if (fuelTypesList.size() == 1) {

            rv_Today_Fuel.setVisibility(View.VISIBLE);
            rv_Fuel_Description.setVisibility(View.GONE);
            rangeFuelPrice = rangeFuelPriceDao.getRangePriceByFuelId(fuelTypesList.get(0).getId());
            if (!rangeFuelPrice.isEmpty()) {

                rv_Today_Fuel.setVisibility(View.GONE);
                rv_Fuel_Description.setVisibility(View.VISIBLE);
                rbDescription.setVisibility(View.VISIBLE);
                rbDescription.setText(fuelTypesList.get(0).getName());
                seeAdapter();
            }
        }
        // The today adapter is rebuilt on every call, even while hidden, with the current
        // divisionID, addressId, id and both price differentials. It carries the zone differential
        // only when this runs after the zone_price reply.
        todayAdapter();
        // sort list of fuels by updatedAt from oldest to latest and reverse sort to get latest date
        // use for date of last update from fuel array list
        // Get first object from list and fetch its date as date of last update on fuels
        try {
            // Only the text before the 'T' is parsed as yyyy-MM-dd and shown as MM/dd/yy. With no
            // fuel types the label keeps its layout text.
            if (fuelTypesList.size() > 0) {
                fuelTypesList = sortListByUpdatedAt();
                Collections.reverse(fuelTypesList); // to reverse updated date by sort
                String date = fuelTypesList.get(0).getUpdatedAt();
                String[] dateArray = date.split("T");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                if (dateArray.length > 0) {
                    Date newDate = format.parse(dateArray[0]);
                    format = new SimpleDateFormat("MM/dd/yy");
                    tvFuelUpdateAt.setText("Last Updated On: " + format.format(newDate));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setProgressDialog() {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait....");
        dialog.setCancelable(false);
    }

    private void todayAdapter() {
        todayPriceAdapter = new TodayPriceAdapter(context, fuelTypesList, this
                , divisionID, addressId, id, priceDiffObj, custPriceDifferential);
        rv_Today_Fuel.setAdapter(todayPriceAdapter);
    }

    private void seeAdapter() {
        seeOtherAdapter = new SeeOtherAdapter(context, rangeFuelPrice, priceDiffObj, custPriceDifferential);
        rv_Fuel_Description.setAdapter(seeOtherAdapter);
    }

    /**
     * this method sort list of fuels by updatedAt from oldest to latest
     */
    private ArrayList<FuelTypes> sortListByUpdatedAt() {

        Collections.sort(fuelTypesList, new Comparator<FuelTypes>() {
            @Override
            public int compare(FuelTypes lhs, FuelTypes rhs) {
                // This is a plain string comparison, so it gives time order only while every value
                // has the same fixed-width date format.
                return lhs.getUpdatedAt().compareTo(rhs.getUpdatedAt());
            }
        });
        return fuelTypesList;
    }

    /**
     * Called by TodayPriceAdapter when a fuel row is tapped; it stores the row's state and
     * switches to that fuel's range list.
     */
    @Override
    public void onClick(Boolean profile, ArrayList<RangeFuelPrice> rangeFuelPrice, String selectedFuels, int id) {
        this.profile = profile;
        this.rangeFuelPrice = rangeFuelPrice;
        this.selectedFuels = selectedFuels;
        this.id = id;
        setDataSeeOther();
    }

    private void setDataSeeOther() {
        rbDescription.setVisibility(View.VISIBLE);
        rbDescription.setText(selectedFuels);
        rv_Today_Fuel.setVisibility(View.GONE);
        rv_Fuel_Description.setVisibility(View.VISIBLE);
        tvBack.setVisibility(View.VISIBLE);
        seeAdapter();
    }

    /**
     * Responses arrive in a chain: the customer reply stores custPriceDifferential and fetches
     * addresses, onAddressReceived then requests the zone price for the first address, and the
     * zone_price reply ends in setData. The branch order matters because zone_price is checked
     * before customer. An empty response, or a JSONException, leaves the progress bar showing.
     */
    @Override
    public void onReceived(String response) {
        // The progress dialog is closed before parsing, whatever the reply turns out to be.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        if (!TextUtils.isEmpty(response)) {
            try {
                // This marker reply is never parsed as JSON; it opens the logout dialog instead.
                if (response.equalsIgnoreCase(context.getString(R.string.unprocess_entity))) {
                    Utils.showLogoutSameLoginDialog(context);
                } else {
                    JSONObject obj = new JSONObject(response);
                    // The title is set on every parsed reply, falling back to the default text
                    // when no offer title is stored.
                    if (!TextUtils.isEmpty(title)) {
                        tvTitle.setText(title);
                    } else {
                        tvTitle.setText(R.string.see_today_fuel);
                    }
                    if (obj.has("zone_price")) {
                        priceDiffObj = obj.optJSONObject("zone_price").optJSONObject("price_differential");
                        setData();
                    } else if (obj.has("customer")) {  // get price diff for this user from customer obj
                        // A missing price_differential leaves it empty, as before any reply.
                        custPriceDifferential = obj.optJSONObject("customer").optString("price_differential");
                        // The reply to this request comes back through onAddressReceived, not
                        // onReceived.
                        new GetAllAddresses(getContext(), this, dialog, false).GetAllAddressesApi();
                    } else if (obj.has("Invalid Authorization Token")) {
                        showAlert();
                    } else {
                        // Any other JSON object also ends the chain, with no zone differential.
                        setData();
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks whether to sign out. Yes shows a spinner and, after 2000 ms, signs out, clears the
     * default and delivery preferences, refreshes the user in HomeActivity if it exists, and shows
     * a toast. No does nothing more than close the alert.
     */
    private void showAlert() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.msg_sure_logged_out)
                .setPositiveButton(context.getString(R.string.btn_yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int which) {
                                final ProgressDialog pDialog = new ProgressDialog(context);
                                pDialog.setMessage(context.getString(R.string.please_wait));
                                pDialog.show();
                                // The no-argument Handler posts to the looper of the click's
                                // thread, the main thread, so the UI calls inside run there.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        Utils.signOut(context);
                                        SharedPreferences.Editor editor = sPref.edit();
                                        editor.clear();
                                        editor.apply();
                                        editor.commit();

                                        sharedPrefDelivery.clearSharePrefDelivery();

                                        if (HomeActivity.getInstance() != null)
                                            HomeActivity.getInstance().setUser();

                                        Utils.showToast(context, context.getString(R.string.msg_successfully_logged_out));
                                        pDialog.dismiss();
                                    }
                                }, 2000L);
                            }
                        })
                .setNegativeButton(context.getString(R.string.btn_no),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    @Override
    public void onAddressReceived(String response) {
        // Unlike onReceived, this does no empty check; only the logout marker is tested before the
        // local table is read.
        if (response.equalsIgnoreCase(context.getString(R.string.unprocess_entity))) {
            Utils.showLogoutSameLoginDialog(context);
        } else {
            // Without a stored customer nothing follows, and the spinner stays visible.
            if (customer != null) {
                addresses = addressDao.getAddress();
                if (addresses.size() > 0) {
                    // The first saved address's id both drives the zone price request and is later
                    // passed to TodayPriceAdapter.
                    addressId = addresses.get(0).getId();
                    new GetZonePrice(context, this, dialog, addressId, false).GetZonePriceApi();
                } else {
                    // With no addresses there is no zone price request; setData runs with
                    // priceDiffObj still null.
                    setData();
                }
            }
        }
    }

    public void sendOrderFuelId(int order_fuel_id) {
        this.fuelId = order_fuel_id;
    }

    /**
     * Both buttons route the same way as the order button: to the profile screen when
     * addressArrayList is empty, otherwise to the delivery screen. Only "don't show" also stores
     * the flag that suppresses this dialog later.
     */
    private void showAlertDialogAnnouncementFrag() {
        final Dialog custDialog = new Dialog(context);
        // A one-element array lets the anonymous listeners assign a fragment, since captured
        // locals must be effectively final.
        final Fragment[] fragment = {null};
        custDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custDialog.setCancelable(false);
        custDialog.setContentView(R.layout.dailog_previous_order);
        custDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final LinearLayoutCompat ll_announcement = custDialog.findViewById(R.id.ll_announcement);
        final TextView text_previous_dialog_heading = custDialog.findViewById(R.id.text_previous_dialog_heading);
        text_previous_dialog_heading.setText(String.valueOf(R.string.previous_order_alert_message));
        final TextView txt_dont_show = custDialog.findViewById(R.id.txt_dont_show);
        final TextView txt_previous_dialog_ok = custDialog.findViewById(R.id.txt_previous_dialog_ok);
        ll_announcement.setVisibility(View.VISIBLE);
        // This replaces the heading text set a few lines above, so the announcement message is
        // what shows.
        text_previous_dialog_heading.setText(announceMsg);
        txt_dont_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custDialog.dismiss();
                // commit writes the flag synchronously, so it is stored before navigation starts.
                sPref.edit().putBoolean(context.getString(R.string.is_announc_dialog), true).commit();
                if (addressArrayList.size() == 0) {
                    Utils.navigateFrag((FragmentActivity) context, new CustomerProfileFrag(true, false));
                } else {
                    fragment[0] = new DeliveryFrag();
                    Utils.navigateFrag((FragmentActivity) context, fragment[0]);
                }
            }
        });
        txt_previous_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custDialog.dismiss();
                if (addressArrayList.size() == 0) {
                    Utils.navigateFrag((FragmentActivity) context, new CustomerProfileFrag(true, false));
                } else {
                    fragment[0] = new DeliveryFrag();
                    Utils.navigateFrag((FragmentActivity) context, fragment[0]);
                }
            }
        });
        custDialog.show();
    }
}
