/*
 * Drives the app's home activity under Robolectric through order history, quotes, coupons, push
 * notifications, the website link, background sync, paging and a lost session, asserting on
 * fragments, dialogs, toasts, stored rows and list counts. Tests share the inherited home activity
 * and the orderId field, which placeOrders sets from the last server reply so the push test can
 * name a real order. Helper requests go through the app's own ServerRequest with a callback, and
 * idleUntil keeps running the main looper until that callback has fired, so replies are read in
 * line. Lists are measured and laid out at a fixed 480 by 800 before view holders are fetched,
 * because RecyclerView binds rows only during layout.
 */
package com.welnelor.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.welnelor.AppTestCase;
import com.welnelor.Constants;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.orderpropane.R;
import com.welnelor.server.ServerRequest;
import com.welnelor.services.PushMessagingService;
import com.welnelor.services.SyncServices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7, 8, 9, 15 and 16: previous deliveries with an invoice and notes, quotes, coupons,
 * notifications with pushes and the device token, the visit-us link and the background sync; then
 * the paging of the order list, notes opened twice, an unknown coupon code, the coupons tile while
 * a fuel needs verification and a rejected session.
 */
public class HistoryJobTest extends AppTestCase {

    @Test
    public void previousDeliveryOpensItsInvoiceAndNotes() {
        openHome();
        logIn();
        placeOrders(1);
        tap(R.id.ll_previous_delivery);
        assertTrue(current() instanceof PreviousDeliveryFrag);
        // The dialog shown on entry to the list is closed through its txt_dont_show view before
        // the rows can be used.
        latestDialog().findViewById(R.id.txt_dont_show).performClick();
        // orderList waits until the adapter holds exactly one order and lays the list out; without
        // that layout findViewHolderForAdapterPosition(0) would return null.
        RecyclerView orders = orderList(1);
        orders.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertTrue(current() instanceof InvioceOrderFrag);
        // Both values come from orderBody: order_note "Back gate is open" and the address
        // sales_tax "2.00", shown as "$2.00".
        assertEquals("Back gate is open", text(R.id.tv_notes));
        assertEquals("$2.00", text(R.id.tv_sales_tax));

        tap(R.id.iv_menu);
        // The click goes to the notes link inside the row, not to the row itself, which opens the
        // invoice instead.
        orderList(1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_order_notes).performClick();
        idle();
        assertTrue(current() instanceof ConversationScreen);
        ((EditText) home.findViewById(R.id.et_message)).setText("Please call first");
        tap(R.id.iv_message_send);
        RecyclerView chat = home.findViewById(R.id.lv_chat);
        // The note is sent asynchronously, so the looper keeps running until the chat lists it as
        // its single entry.
        idleUntil("the note is listed", () -> chat.getAdapter().getItemCount() == 1);
    }

    @Test
    public void quoteRequestThenPreviousQuotes() {
        openHome();
        logIn();
        tap(R.id.ll_login);
        assertTrue(current() instanceof CustomerProfileFrag);
        // Waits until the addresses stored after login reach the AddressDao, one row for the seed
        // customer, before the quote form is opened.
        idleUntil("the addresses are stored", () -> new com.welnelor.Dao.AddressDao(home).getAddress().size() == 1);
        // HomeActivity hides this drawer row, but its click is the only way into the quote form.
        tap(R.id.ll_get_quotes);
        assertTrue(current() instanceof GetQuotaionFrag);
        ((EditText) home.findViewById(R.id.et_quote_gallons)).setText("150");
        tap(R.id.btn_quote_submit);
        // The reply arrives later, so the wait is for a showing AppCompat AlertDialog rather than
        // for any dialog.
        idleUntil("the reply alert", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        AlertDialog alert = (AlertDialog) latestDialog();
        assertEquals("Your quote request has been sent.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Confirming the alert is expected to move on to the previous quotes list, which then
        // holds the one quote just sent.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(current() instanceof PreviousQuotesFrag);
        RecyclerView quotes = home.findViewById(R.id.lv_quotes);
        assertEquals(1, quotes.getAdapter().getItemCount());
    }

    @Test
    public void couponsFromTheHomeTileAreSearchedAndClaimed() {
        openHome();
        logIn();
        // The tile is looked up in the current fragment's own view and clicked there.
        current().getView().findViewById(R.id.ll_my_coupons).performClick();
        idle();
        assertTrue(current() instanceof CouponFrag);
        RecyclerView coupons = home.findViewById(R.id.rv_coupon_list);
        // The adapter can still be null while the coupon request is pending, hence the null check
        // before counting the two public coupons.
        idleUntil("the public coupons", () -> coupons.getAdapter() != null && coupons.getAdapter().getItemCount() == 2);

        searchCoupon("flat5");
        // Searching "flat5" narrows the list from two coupons to one.
        idleUntil("the coupon found", () -> coupons.getAdapter().getItemCount() == 1);
        // Layout runs again because the adapter's content changed and the remaining row needs a
        // fresh view holder.
        layOut(coupons);
        coupons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_coupon_action).performClick();
        idleUntil("the claim", () -> "Coupon Claimed successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // After the claim toast the list reloads with three entries, the claimed coupon now among
        // them.
        idleUntil("the list with the claimed coupon", () -> coupons.getAdapter().getItemCount() == 3);
    }

    @Test
    public void pushesFillTheBadgeAndTheNotificationList() {
        openHome();
        logIn();
        placeOrders(1);
        // The service is built and created by Robolectric, and its callbacks are called directly,
        // so no push travels over a network.
        PushMessagingService push = Robolectric.buildService(PushMessagingService.class).create().get();
        push.onNewToken("device-token-1");
        // The IS_DEVICE_TOKEN preference turning true shows that the token passed to onNewToken
        // has been registered.
        idleUntil("the device token is registered",
                () -> PreferenceManager.getDefaultSharedPreferences(home).getBoolean(Constants.IS_DEVICE_TOKEN, false));

        Map<String, String> data = new HashMap<>();
        data.put("type", "1");
        // Type "1" with the id saved by placeOrders points the push at the last order placed; the
        // message becomes the notification row's text.
        data.put("id", String.valueOf(orderId));
        data.put("message", "Your order is on its way");
        push.onMessageReceived(new RemoteMessage(data));
        idle();
        // One unread push shows the badge container with the count "1".
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_count).getVisibility());
        assertEquals("1", text(R.id.tv_count));

        tap(R.id.iv_notification);
        assertTrue(current() instanceof NotificationsFrag);
        RecyclerView list = home.findViewById(R.id.rv_notifications);
        layOut(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Your order is on its way", ((TextView) row.findViewById(R.id.tv_notification_message)).getText().toString());
        // Clicking an order notification opens the previous deliveries list.
        row.performClick();
        idle();
        assertTrue(current() instanceof PreviousDeliveryFrag);

        // A coupon notification opens the coupon list, as the home tile does.
        push.onMessageReceived(new RemoteMessage(java.util.Collections.singletonMap("type", PushMessagingService.TYPE_COUPON)));
        idle();
        tap(R.id.iv_notification);
        RecyclerView notifications = home.findViewById(R.id.rv_notifications);
        layOut(notifications);
        notifications.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertTrue(current() instanceof CouponFrag);
        RecyclerView coupons = home.findViewById(R.id.rv_coupon_list);
        idleUntil("the public coupons", () -> coupons.getAdapter() != null && coupons.getAdapter().getItemCount() == 2);
    }

    @Test
    public void visitUsOpensTheSettingsWebsiteAndSyncSendsAnOfflineOrder() {
        // A website other than the app's built-in fallback, so the link is seen to come from the settings.
        restartBackend(seed -> seed.getJSONObject("company").put("website_url", "https://www.propane-co.example/"));
        openHome();
        logIn();
        ((View) home.findViewById(R.id.ll_sign_out).getParent()).findViewById(R.id.ll_visit_us).performClick();
        Intent visit = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals("https://www.propane-co.example/", visit.getDataString());
        current().getView().findViewById(R.id.ll_visit_us).performClick();
        assertEquals("https://www.propane-co.example/", shadowOf(home).getNextStartedActivity().getDataString());

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored once the offline part is done.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi entry as the active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        OrderDeliveryDao dao = new OrderDeliveryDao(home);
        // The order is parsed by the app itself from orderBody and stored locally without a server
        // id, as an order taken offline would be.
        OrderDelivery offline = Parsing.getOrders(new JSONArray().put(orderBody()).toString(), home).get(0);
        dao.insertOrderDelivery(offline);
        // One sync run while offline leaves the order unsent, its server id still 0.
        Robolectric.buildService(SyncServices.class).create().startCommand(0, 1);
        idle();
        assertEquals(0, dao.getAllOrders().get(0).getServerId());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network info alone tells the app nothing; the connectivity broadcast does,
        // and the resend then gives the stored order a positive server id.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil("the order is sent", () -> dao.getAllOrders().get(0).getServerId() > 0);
    }

    @Test
    public void pagingLoadsTheNextPageAndStopsAtTotalElements() {
        openHome();
        logIn();
        // Twelve orders with ten shown per page: the first page lists 10 and load more adds the
        // remaining 2, after which the list stops at 12.
        placeOrders(12);
        tap(R.id.ll_previous_delivery);
        latestDialog().findViewById(R.id.txt_previous_dialog_ok).performClick();
        orderList(10);

        // A refresh shows page 1 again; load more adds page 2 to it, and a refresh after paging
        // shows page 1 alone.
        pullDown(home.findViewById(R.id.swipe_delivery_refersh));
        // awaitRequests lets the refresh request finish before the rows are counted.
        awaitRequests();
        orderList(10);
        View loadMore = home.findViewById(R.id.bt_load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        orderList(12);
        pullDown(home.findViewById(R.id.swipe_delivery_refersh));
        // A refresh after paging drops page 2, so the count returns from 12 to 10.
        orderList(10);
    }

    @Test
    public void unknownCouponCodeShowsTheServersMessage() {
        openHome();
        logIn();
        // Here the coupon list is reached from the ll_coupon_list row instead of the home tile.
        tap(R.id.ll_coupon_list);
        RecyclerView coupons = home.findViewById(R.id.rv_coupon_list);
        idleUntil("the public coupons", () -> coupons.getAdapter() != null && coupons.getAdapter().getItemCount() == 2);
        searchCoupon("NOPE99");
        // The unknown code shows the server's message as a toast and leaves the two public coupons
        // listed.
        idleUntil("the server's message", () -> "Invalid coupon code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, coupons.getAdapter().getItemCount());
    }

    @Test
    public void rejectedSessionInTheOrderListLogsOut() {
        openHome();
        logIn();
        // Signing in elsewhere ends the session this app holds.
        Map<String, Object> signIn = new HashMap<>();
        signIn.put("email", EMAIL);
        signIn.put("password", PASSWORD);
        signIn.put("company_id", Constants.COMPANY_ID);
        // Signing in again with the same credentials, sent without the stored token, gives the
        // account a new session, so the session this app holds is refused on its next request.
        send("api/v2/customers/sign_in", new JSONObject(signIn), false);
        tap(R.id.ll_previous_delivery);
        // The framework AlertDialog, not the AppCompat one, is awaited here.
        idleUntil("the logout dialog", () -> latestDialog() instanceof android.app.AlertDialog && latestDialog().isShowing());
        ((android.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the logout dialog removes the stored customer, so CustomerDao returns null.
        assertEquals(null, new com.welnelor.Dao.CustomerDao(home).getCustomer());
    }

    // ---- helpers

    private int orderId;

    /** A cash order of 100 gallons of propane to the seed customer's address. */
    private static JSONObject orderBody() {
        try {
            // 100 gallons at the fuel price 2.89 gives the tank and address total 289.00;
            // sales_tax 2.00 is what the invoice test reads.
            JSONObject tank = new JSONObject().put("fuel_tank_id", 1).put("fuel_type_id", 1).put("tank_size", "250")
                    .put("tank_gauge", "100 gal").put("reading_value", "gallon").put("quantity", "100").put("total", "289.00").put("fuel_type_price", "2.89");
            JSONObject address = new JSONObject().put("address_id", 1).put("division_id", 1).put("total", "289.00")
                    .put("sales_tax", "2.00").put("fuel_tanks", new JSONArray().put(tank));
            return new JSONObject().put("reference_type", "FuelTank").put("payment_type", "Cash").put("payment_status", "Pending")
                    .put("delivery_day", "06-01-2026").put("order_note", "Back gate is open").put("user_name", "Jane Doe")
                    .put("user_email", EMAIL).put("phone_number", "4045550123").put("tank_fill_location", "Back yard")
                    .put("discount", "0.00").put("special_discount", "0.00").put("price_differential", "0.00")
                    .put("coupon_type", "100 gal.").put("order_invoice_enabled", "false")
                    .put("addresses", new JSONArray().put(address));
        } catch (Exception e) {
            // JSONObject.put throws a checked JSONException, which is rethrown as an
            // AssertionError so the method needs no throws clause and a bad body fails the test.
            throw new AssertionError(e);
        }
    }

    /** Places orders on the stand-in with the app's request class, as another device would. */
    private void placeOrders(int count) {
        for (int i = 0; i < count; i++) {
            JSONObject reply = send("api/v2/order_deliveries", orderBody(), true);
            // Each reply overwrites orderId, so after several orders it holds the id of the last
            // one.
            orderId = reply.optJSONObject("order").optInt("id");
        }
    }

    private JSONObject send(String path, JSONObject body, boolean token) {
        // The counter and the one-element array let the callback, which may capture only
        // effectively final locals, hand its result back.
        AtomicInteger done = new AtomicInteger();
        String[] reply = {null};
        new ServerRequest(home, Constants.DOMAIN_URL + path, ServerType.ServerRequestType.POST, body, result -> {
            reply[0] = result;
            done.incrementAndGet();
        }, false, token).execute();
        // Runs the looper until the callback has fired exactly once.
        idleUntil("the reply", () -> done.get() == 1);
        try {
            return new JSONObject(reply[0]);
        } catch (Exception e) {
            // A reply that is not JSON fails the test with the raw reply as its message.
            throw new AssertionError(reply[0]);
        }
    }

    /** The order list once it holds that many orders, laid out. */
    private RecyclerView orderList(int count) {
        RecyclerView orders = home.findViewById(R.id.lv_orders);
        // The adapter may not be set until the list first loads, so it is checked for null before
        // counting.
        idleUntil(count + " orders listed", () -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == count);
        layOut(orders);
        return orders;
    }

    private static void layOut(RecyclerView list) {
        idle();
        // Exact specs give the list a 480 by 800 size so that it binds rows; without measure and
        // layout no view holders exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private void searchCoupon(String code) {
        ((EditText) home.findViewById(R.id.et_coupon_code)).setText(code);
        tap(R.id.btn_search);
    }

    /** Pulls the list down: the gesture ends in the layout's refresh listener; then the refresh delay passes. */
    private static void pullDown(SwipeRefreshLayout swipe) {
        try {
            // mListener is SwipeRefreshLayout's private refresh listener; calling its onRefresh
            // directly replaces the drag gesture, which would need touch events.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The main looper clock is advanced by three seconds, running tasks posted with delays up
        // to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void couponsTileAsksToLogInWhileAFuelNeedsCustomerVerification() {
        // The second seeded fuel type is marked as needing customer verification; the coupons tile
        // then keeps HomeFrag and shows a LoginDialog.
        restartBackend(seed -> seed.getJSONArray("fuel_types").getJSONObject(1).put("customer_verified", "Enabled"));
        openHome();
        logIn();
        current().getView().findViewById(R.id.ll_my_coupons).performClick();
        idle();
        assertTrue(current() instanceof HomeFrag);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());
    }


    @Test
    public void notesOpenedTwiceLeaveNoReceiverBehind() {
        openHome();
        logIn();
        placeOrders(1);
        tap(R.id.ll_previous_delivery);
        latestDialog().findViewById(R.id.txt_dont_show).performClick();
        // The conversation is opened and left twice, and each pass must land back on the delivery
        // list.
        for (int i = 0; i < 2; i++) {
            orderList(1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_order_notes).performClick();
            idle();
            assertTrue(current() instanceof ConversationScreen);
            home.onBackPressed();
            idle();
            assertTrue(current() instanceof PreviousDeliveryFrag);
        }
        // Counts the receivers registered on the application whose filter has the notes action;
        // zero means each ConversationScreen unregistered its receiver when left.
        long notesReceivers = shadowOf(home.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(ConversationScreen.MyBroadcastReceiver.ACTION)).count();
        assertEquals(0, notesReceivers);
    }
}
