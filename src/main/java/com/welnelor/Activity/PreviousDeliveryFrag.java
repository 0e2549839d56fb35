/*
 * Shows the customer's order history: orders stored locally through OrderDeliveryDao are listed
 * first, then GetOrder requests a page of orders from the server and calls back into onReceived
 * with the raw response. onReceived either replaces the shown list (isRefersh true, as on first
 * load, the refresh button and pull-to-refresh) or appends the new page to it (after the load-more
 * button clears isRefersh and increments pageNumber). Before any list reaches the adapter,
 * setAddressUniqueList merges each order's addresses by id, gathers their tanks or cylinders and
 * writes the order's summed taxes onto every kept address. The flags hasMore, isRefersh and
 * isPullDown are set before refresh is called and read again when the response arrives, so that
 * order must be kept. A dialog is shown on creation while the stored show-alert flag is true.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.NotesDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.Notes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.ScheduledDeliveries;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.OnLoadMoreListener;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.OrderAdapter;
import com.welnelor.dbadapter.SharedPrefDelivery;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IServerRequest so it can be handed to GetOrder as the response callback, and
 * OnClickListener for the load-more button.
 */
public class PreviousDeliveryFrag extends Fragment implements IServerRequest, View.OnClickListener,OnLoadMoreListener {
    private ProgressBar pbPrevious, pbLoadMore;
    private OrderDelivery orderDelivery;
    private ArrayList<OrderDelivery> orderDeliveries;
    private RecyclerView lvOrder;
    private Button btnRefresh, btnLoadMore;
    private TextView noDataFound, tvTitle;
    private InternetConnection iConnect;
    private RelativeLayout rlLoader;
    /**
     * orderId comes from the "ID" argument and picks the row to scroll to after a refresh;
     * pageNumber is sent with each request.
     */
    private int orderId = 0, pageNumber = 1;
    private String from;
    /**
     * hasMore makes addRemoveLoader show the load-more spinner; isRefersh true means the next
     * response replaces the list and false means it is appended.
     */
    private boolean hasMore,isRefersh = true;
    /**
     * Either flag makes onReceived scroll to the top instead of to the requested order.
     */
    public Boolean isPullDown = false,fromStart = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SharedPreferences.Editor sEdit;
    private SharedPreferences sPerfs;
    private Dialog dialog;
    private IServerRequest iServerRequest;
    private SharedPrefDelivery sharedPrefDelivery;
    private OrderAdapter orderAdapter;
    private OrderDeliveryDao orderDao;
    /**
     * Replaced only when a response contains "scheduled_deliveries".
     */
    ScheduledDeliveries scheduledDeliveries;

    public PreviousDeliveryFrag() {
    }
    /**
     * fromStart is kept so that every refresh response scrolls the list to its first row.
     */
    public PreviousDeliveryFrag(Boolean fromStart) {
        this.fromStart = fromStart;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment with HomeActivity and records it as the current fragment, so it
        // happens again each time the fragment comes back to the foreground.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.previous_delivery, container, false);
        btnRefresh = view.findViewById(R.id.btnRefresh);
        noDataFound = view.findViewById(R.id.tv_noDataFound);
        pbPrevious = view.findViewById(R.id.pbDelivery);
        swipeRefreshLayout = view.findViewById(R.id.swipe_delivery_refersh);
        pbLoadMore = view.findViewById(R.id.pb_load_more);
        btnLoadMore = view.findViewById(R.id.bt_load_more);
        rlLoader = view.findViewById(R.id.rl_loader);
        tvTitle = view.findViewById(R.id.tv_title);
        scheduledDeliveries = new ScheduledDeliveries();
        tvTitle.setText(getString(R.string.order_history));
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments orderId stays 0, which then matches only an order whose server id
            // is 0.
            orderId = bundle.getInt("ID");
            from = bundle.getString("notification");
        }
        sPerfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sEdit = sPerfs.edit();
        sharedPrefDelivery = new SharedPrefDelivery(getActivity());
        rlLoader.setVisibility(View.VISIBLE);
        dialog = new Dialog(getContext());
        iServerRequest = this;
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pbPrevious.setVisibility(View.VISIBLE);
                isRefersh = true;
                pageNumber = 1;
                // The button resets to page 1 and clears Utils.ID, so a requested order that is
                // not in the list falls back to row 0.
                Utils.ID = 0;
                isPullDown = true;
                refresh(true);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // The spinner keeps turning for 3000 ms before the reload starts; unlike
                        // the button, this path leaves Utils.ID unchanged.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                pbPrevious.setVisibility(View.GONE);
                                isRefersh = true;
                                isPullDown = true;
                                pageNumber = 1;
                                refresh(true);

                            }
                        }, 3000);
                    }
                }
        );
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        orderDao = new OrderDeliveryDao(getActivity());
        initVIew(view);
        // The flag is cleared only by the dialog's "don't show" action.
        if (sharedPrefDelivery.get_SHOW_ALERT()) {
            showAlertDialogInPrviousOrderFrag();
        }
        return view;
    }

    private void initVIew(View view) {
        lvOrder = view.findViewById(R.id.lv_orders);
        btnLoadMore.setOnClickListener(this);
        iConnect = new InternetConnection(getActivity());
        // When offline neither the local orders nor the server request are loaded, so the list
        // stays empty until a refresh.
        if (iConnect.isConnectingToInternet()) {
            SetData();
            refresh(false);
        } else {
            Utils.showAlertDialogForInternet(getContext());
        }
    }

    /**
     * Show the orders saved locally
     */
    public void SetData() {
        // hasMore is still false here on first load, so this hides the load-more spinner.
        addRemoveLoader();
        // Clears the old list object before the field is pointed at the freshly loaded one.
        if (orderDeliveries != null)
            orderDeliveries.clear();
        orderDeliveries = orderDao.getAllOrders();
        for (int i = 0; i < orderDeliveries.size(); i++) {
            // Notes are looked up by each order's server id and attached to the order before
            // display.
            ArrayList<Notes> notesArrayList = new NotesDao(getContext()).getNotesFromId(orderDeliveries.get(i).getServerId());
            orderDeliveries.get(i).setNotesArrayList(notesArrayList);
        }

        lvOrder.setLayoutManager(new LinearLayoutManager(getActivity()));
        lvOrder.setHasFixedSize(true);
        // Addresses are merged before the adapter sees the list, as in onReceived.
        setAddressUniqueList();
        setAdapter(orderDeliveries);
        checkSize();
    }

    public void checkSize(){
        // An empty list shows the no-data text; any other size hides it.
        if(orderDeliveries.size() == 0)
            noDataFound.setVisibility(View.VISIBLE);
        else
            noDataFound.setVisibility(View.GONE);
    }

    public void addRemoveLoader() {
        // Reads the hasMore field, not a refresh parameter of the same name.
        int visibility = hasMore ? View.VISIBLE : View.GONE;
        pbLoadMore.setVisibility(visibility);
    }

    /**
     * The parameter hasMore shadows the field: addRemoveLoader still reads the field, while the
     * parameter only decides the main spinner.
     */
    public void refresh(boolean hasMore) {
        rlLoader.setVisibility(View.GONE);
        btnLoadMore.setVisibility(View.GONE);
        addRemoveLoader();
        // false (first load) shows the main spinner; true (refresh or load-more) hides it because
        // another indicator is already on screen.
        pbPrevious.setVisibility(hasMore ? View.GONE : View.VISIBLE);
        Customer customer = new CustomerDao(getContext()).getCustomer();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            Date date = dateFormat.parse(orderDao.getMaxDateOrderItem() != null ? orderDao.getMaxDateOrderItem().getCreatedAt() : "");
            if (date != null) {
                dateFormat.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request uses the current pageNumber, which starts at 1, grows by one per load-more
        // tap and goes back to 1 on a refresh.
        new GetOrder(getContext(), customer.getId(), iServerRequest, pageNumber, false).getOrderApi();
    }

    public void closeDialog() {
        pbPrevious.setVisibility(View.GONE);
    }

    @Override
    public void onReceived(String msg) {
        pbPrevious.setVisibility(View.GONE);
        int newPosition = 0;
        // Cleared on every response, so the load-more spinner goes away on the next
        // addRemoveLoader call.
        hasMore = false;
        if (isRefersh) {
            // position of the requested order, or Utils.ID when it is not in the list
            for (int i = 0; i < orderDeliveries.size(); i++) {
                if (orderId == orderDeliveries.get(i).getServerId()) {
                    newPosition = i;
                    break;
                }
                // Each non-matching row sets Utils.ID before the loop moves on, so a match at row
                // 3 yields 3, no match yields Utils.ID and an empty list leaves 0.
                newPosition = Utils.ID;
            }
            // Scrolling is skipped entirely for appended pages, leaving the user where they were.
            if (isPullDown || fromStart) lvOrder.smoothScrollToPosition(0);
            else {
                lvOrder.smoothScrollToPosition(newPosition);
            }

        }
        // This checks the list as it stands before the response replaces or extends it at the end
        // of this method.
        if(orderDeliveries.size() >= 10) {
            // Example: a list of 10 or more rows shows the load-more button, 9 rows leaves it
            // hidden.
            rlLoader.setVisibility(View.VISIBLE);
            btnLoadMore.setVisibility(View.VISIBLE);
        }
        try {
            if (!TextUtils.isEmpty(msg)) {
                // This server message ends the session: a dialog still showing is dismissed, the
                // logout dialog is shown, and the list is left untouched.
                if(msg.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))){
                    if (dialog.isShowing()) dialog.dismiss();
                    Utils.showLogoutSameLoginDialog(getActivity());
                    return;

                } else{
                    if (msg.contains("scheduled_deliveries")) {
                        // The response is parsed a second time for scheduled deliveries only when
                        // that key appears in the raw text.
                        scheduledDeliveries = Parsing.getScheduledDeliveries(msg);
                    }
                    JSONArray jsonArray = new JSONArray(msg);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The last element's page number wins; a response that is not a JSON array
                        // or lacks "page" throws, is caught, and leaves pageNumber as sent.
                        pageNumber = jsonObject.optJSONObject("page").optInt("number");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The parsed response replaces the whole list, or after a load-more request is appended
        // to it.
        ArrayList<OrderDelivery> shown = orderDeliveries;
        // Only the newly parsed page goes through setAddressUniqueList; rows already shown were
        // merged when they arrived.
        orderDeliveries = Parsing.getOrders(msg.toString(), getContext());
        setAddressUniqueList();
        if (!isRefersh) {
            // The old list object is extended and kept, so the adapter receives the earlier rows
            // followed by the new page.
            shown.addAll(orderDeliveries);
            orderDeliveries = shown;
        }
        setAdapter(orderDeliveries);
        checkSize();
    }

    private void setAdapter(ArrayList<OrderDelivery> orderDeliveries) {
        // A new OrderAdapter is built on every update instead of notifying the existing one; this
        // fragment is passed as its third argument.
        orderAdapter = new OrderAdapter(getActivity(), orderDeliveries,this);
        lvOrder.setAdapter(orderAdapter);
    }

    private void setAddressUniqueList() {
        // Works in place on each order of the orderDeliveries field, using the orderDelivery field
        // as the current order.
        for (int j = 0; j < orderDeliveries.size(); j++) {
            orderDelivery = orderDeliveries.get(j);
            HashMap<Integer,ArrayList<FuelTank>> fuelTankHashMap = new HashMap<>();
            HashMap<Integer,ArrayList<TankCylinder>> cylinderTankHashMap = new HashMap<>();
            ArrayList<Address> addressArrayList = new ArrayList<>();
            // Totals cover the whole order, not one address.
            double totalCityTaxAmount = 0, totalSalesTaxAmount = 0, totalCountyTaxAmount = 0, totalStateTaxAmount = 0, totalDeliveryTaxAmount = 0;
            for (int k = 0; k < orderDelivery.getAddressArrayList().size(); k++) {
                Address address = orderDelivery.getAddressArrayList().get(k);
                // Tax strings must be empty or numeric, since Double.parseDouble throws on
                // anything else; zero and negative values are skipped, and the sum is rounded
                // after every addition.
                if (!TextUtils.isEmpty(address.getSalesTax()) && Double.parseDouble(address.getSalesTax()) > 0) {
                    totalSalesTaxAmount = totalSalesTaxAmount + Double.parseDouble(address.getSalesTax());
                    totalSalesTaxAmount = Utils.roundOffTwoDecimalPlaces(totalSalesTaxAmount);
                }
                if (!TextUtils.isEmpty(address.getCountyTax()) && Double.parseDouble(address.getCountyTax()) > 0) {
                    totalCountyTaxAmount = totalCountyTaxAmount + Double.parseDouble(address.getCountyTax());
                    totalCountyTaxAmount = Utils.roundOffTwoDecimalPlaces(totalCountyTaxAmount);
                }
                if (!TextUtils.isEmpty(address.getStateTax()) && Double.parseDouble(address.getStateTax()) > 0) {
                    totalStateTaxAmount = totalStateTaxAmount + Double.parseDouble(address.getStateTax());
                    totalStateTaxAmount = Utils.roundOffTwoDecimalPlaces(totalStateTaxAmount);
                }
                if (!TextUtils.isEmpty(address.getCityTax()) && Double.parseDouble(address.getCityTax()) > 0) {
                    totalCityTaxAmount = totalCityTaxAmount + Double.parseDouble(address.getCityTax());
                    totalCityTaxAmount = Utils.roundOffTwoDecimalPlaces(totalCityTaxAmount);
                }
                if (!TextUtils.isEmpty(address.getAddressDeliveryTax()) && Double.parseDouble(address.getAddressDeliveryTax()) > 0) {
                    totalDeliveryTaxAmount = totalDeliveryTaxAmount + Double.parseDouble(address.getAddressDeliveryTax());
                    totalDeliveryTaxAmount = Utils.roundOffTwoDecimalPlaces(totalDeliveryTaxAmount);
                }
            }

            // Second pass over the original address list: group tanks by address id and keep one
            // address per id.
            for (int k = 0; k < orderDelivery.getAddressArrayList().size(); k++) {
                Address address = orderDelivery.getAddressArrayList().get(k);
                // Orders whose reference type is neither "FuelTank" nor "CylinderTank" keep no
                // addresses at all, because nothing is added to addressArrayList.
                if (orderDelivery.getReferenceType().equalsIgnoreCase("FuelTank")) {
                   if(address != null && address.getFuelTypesArrayList() != null){
                       for (FuelTank fuelTank : address.getFuelTypesArrayList()) {
                           // The empty-map case and the missing-key case do the same thing: start
                           // a new list for this address id.
                           if (fuelTankHashMap.size() == 0) {
                               ArrayList<FuelTank> fuelTanks = new ArrayList<>();
                               fuelTanks.add(fuelTank);
                               fuelTankHashMap.put(address.getId(), fuelTanks);
                           } else if (!fuelTankHashMap.containsKey(address.getId())) {
                               ArrayList<FuelTank> fuelTanks = new ArrayList<>();
                               fuelTanks.add(fuelTank);
                               fuelTankHashMap.put(address.getId(), fuelTanks);
                           } else {
                               ArrayList<FuelTank> fuelTanks = fuelTankHashMap.get(address.getId());
                               fuelTanks.add(fuelTank);
                               fuelTankHashMap.put(address.getId(), fuelTanks);
                           }
                       }
                       // Every kept address carries the order's totals, e.g. sales taxes "1.25"
                       // and "2.10" on two addresses both become "3.35".
                       address.setSalesTax(totalSalesTaxAmount+"");
                       address.setCountyTax(totalCountyTaxAmount + "");
                       address.setStateTax(totalStateTaxAmount + "");
                       address.setCityTax(totalCityTaxAmount + "");
                       address.setAddressDeliveryTax(totalDeliveryTaxAmount+"");
                       address.setFuelTypesArrayList(new ArrayList<>());
                       // The address points at the map's list, so tanks found later on another
                       // address with the same id are added to this same list; an address id that
                       // never had a tank gets null.
                       address.setFuelTypesArrayList(fuelTankHashMap.get(address.getId()));
                       // Duplicates by id are dropped, so two addresses with id 5 leave only the
                       // first, holding the tanks of both.
                       if (getAddressById(addressArrayList, address.getId()) == null) {
                           addressArrayList.add(address);
                       }
                   }
                }else if(orderDelivery.getReferenceType().equalsIgnoreCase("CylinderTank")){
                    // Cylinders are grouped by address id just as fuel tanks are above.
                    for (TankCylinder tankCylinder: address.getTankCylinderArrayList()) {
                        if (cylinderTankHashMap.size() == 0) {
                            ArrayList<TankCylinder> tankCylinders = new ArrayList<>();
                            tankCylinders.add(tankCylinder);
                            cylinderTankHashMap.put(address.getId(), tankCylinders);
                        } else if (!cylinderTankHashMap.containsKey(address.getId())) {
                            ArrayList<TankCylinder> tankCylinders = new ArrayList<>();
                            tankCylinders.add(tankCylinder);
                            cylinderTankHashMap.put(address.getId(), tankCylinders);
                        } else {
                            ArrayList<TankCylinder> tankCylinders = cylinderTankHashMap.get(address.getId());
                            tankCylinders.add(tankCylinder);
                            cylinderTankHashMap.put(address.getId(), tankCylinders);
                        }
                    }
                    address.setSalesTax(totalSalesTaxAmount+"");
                    address.setCountyTax(totalCountyTaxAmount + "");
                    address.setStateTax(totalStateTaxAmount + "");
                    address.setCityTax(totalCityTaxAmount + "");
                    address.setAddressDeliveryTax(totalDeliveryTaxAmount+"");
                    address.setTankCylinderArrayList(new ArrayList<>());
                    address.setTankCylinderArrayList(cylinderTankHashMap.get(address.getId()));
                    if (getAddressById(addressArrayList, address.getId()) == null) {
                        addressArrayList.add(address);
                    }
                }
            }
            // Replaces the order's addresses with the merged, de-duplicated list.
            orderDelivery.setAddressArrayList(addressArrayList);
        }
    }
    /**
     * Linear search returning the first address with a matching id, or null when none matches.
     */
    private Address getAddressById(ArrayList<Address> addressArrayList, Integer addressId) {
        for (Address address : addressArrayList) {
            if (address.getId() == addressId) {
                return address;
            }
        }
        return null;
    }

    private void showAlertDialogInPrviousOrderFrag() {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so it closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dailog_previous_order);
        LinearLayoutCompat llAnnouncement=dialog.findViewById(R.id.ll_announcement);
        TextView tvHeading = dialog.findViewById(R.id.text_previous_dialog_heading);
        tvHeading.setText(getString(R.string.previous_order_alert_message));
        TextView tvDontShow = dialog.findViewById(R.id.txt_dont_show);
        TextView tvOk = dialog.findViewById(R.id.txt_previous_dialog_ok);

        llAnnouncement.setVisibility(View.GONE);
        tvDontShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false so onCreateView no longer shows this dialog.
                sharedPrefDelivery.set_SHOW_ALERT(false);
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnLoadMore.getId()) {
            // Requests the next page; onReceived may then overwrite pageNumber with the page
            // number the server reports.
            pageNumber++;
            btnLoadMore.setVisibility(View.GONE);
            rlLoader.setVisibility(View.GONE);
            // hasMore shows the load-more spinner and isRefersh false makes onReceived append the
            // new page and skip scrolling.
            hasMore = true;
            isRefersh = false;
            refresh(true);
        }
    }

    @Override
    public void onLoadMore() {
        rlLoader.setVisibility(View.GONE);
        btnLoadMore.setVisibility(View.GONE);

    }
}
