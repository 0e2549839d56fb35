/*
 * Drives the app's request classes against a local Backend and checks what reaches their callbacks
 * and what they store before calling back. Each test starts a Backend on a free port and points
 * server.url at it, and stops it afterward. A request is started, then await idles the main looper
 * until the callback fills an AtomicReference, because replies are delivered on the main thread.
 * Callbacks read the Daos or assert inside themselves, which fixes the rule that fetchers store
 * their rows before answering; signIn must run first for requests that need the access token.
 */
package com.welnelor.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welnelor.Constants;
import com.welnelor.Dao.CompanyDao;
import com.welnelor.Dao.DivisionDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.callback.IServerRequest;
import com.welnelor.orderpropane.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server plumbing against the backend stand-in: replies, the rejected session, and what the
 * fetchers store before they answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void startBackend() {
        // Port 0 lets the Backend take any free port, which is then read back for server.url.
        backend = Backend.start(0);
        System.setProperty("server.url", "http://127.0.0.1:" + backend.port());
    }

    @After
    public void stopBackend() {
        System.clearProperty("server.url");
        backend.stop();
    }

    /** Idles the main looper until the value arrives (at most 20 s). */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Callbacks are posted to the main looper, so it must be idled for one to run; the short
        // sleep gives the worker thread time, and after 20 seconds the assert fails with no reply.
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no reply arrived", ref.get());
        return ref.get();
    }

    /** Sends one request and waits for its reply. */
    private String send(String url, ServerType.ServerRequestType method, JSONObject body, boolean auth) throws Exception {
        final AtomicReference<String> reply = new AtomicReference<>();
        new ServerRequest(context, url, method, body, new IServerRequest() {
            @Override
            public void onReceived(String result) {
                reply.set(result);
            }
        }, false, auth).execute();
        return await(reply);
    }

    private void signIn() throws Exception {
        JSONObject body = new JSONObject().put("email", "jane@example.com").put("password", "secret123").put("company_id", Constants.COMPANY_ID);
        String reply = send(Constants.LOGIN_API_URL, ServerType.ServerRequestType.POST, body, false);
        // Storing the token is what lets later requests with auth set be accepted.
        Utils.putAcessToken(new JSONObject(reply).getString("access_token"), context);
    }

    @Test
    public void replyReachesCallbackOnMainThreadAndErrorsPassThrough() throws Exception {
        final AtomicReference<String> reply = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        // A wrong password: the server's error body must reach the callback as it came.
        JSONObject body = new JSONObject().put("email", "jane@example.com").put("password", "wrong").put("company_id", "172");
        new ServerRequest(context, Constants.LOGIN_API_URL, ServerType.ServerRequestType.POST, body, new IServerRequest() {
            @Override
            public void onReceived(String result) {
                thread.set(Thread.currentThread());
                reply.set(result);
            }
        }, true, false).execute();

        assertEquals("Invalid email or password", new JSONObject(await(reply)).getString("message"));
        // The callback ran on the main looper's thread, not on the worker that made the request.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    public void rejectedTokenYieldsUnprocessEntity() throws Exception {
        // A token the server rejects makes GetAllAddresses answer with the unprocess_entity string
        // instead of the server's body.
        Utils.putAcessToken("stale-token", context);
        final AtomicReference<String> reply = new AtomicReference<>();
        new GetAllAddresses(context, new IAddressApiRequest() {
            @Override
            public void onAddressReceived(String result) {
                reply.set(result);
            }
        }, null, false).GetAllAddressesApi();

        assertEquals(context.getString(R.string.unprocess_entity), await(reply));
    }

    @Test
    public void getOrderFuelStoresWhatTodaysOrderDialogReads() throws Exception {
        final AtomicReference<String> seenAtCallback = new AtomicReference<>();
        final AtomicReference<String> reply = new AtomicReference<>();
        new GetOrderFuel(context, new IServerRequest() {
            @Override
            public void onReceived(String result) {
                // Reading the Daos inside the callback proves the fetcher stored fuels, ranges and
                // division before calling back.
                ArrayList<FuelTypes> fuels = new FuelTypeDao(context).getFuelTypesByDivisionId(1);
                seenAtCallback.set(fuels.size() + " fuels, " + new RangeFuelPriceDao(context).getRangePriceByFuelId(1).size()
                        + " ranges, " + new DivisionDao(context).getDivisionDetailsByDivisionId(1).getStreetAddress());
                reply.set(result);
            }
        }, false, false, null).getOrderFuelApi();

        // Division 1 is expected to hold two fuels, fuel 1 three ranges.
        assertEquals("2 fuels, 3 ranges, 100 Peachtree St", await(seenAtCallback));
        assertFalse(new JSONObject(reply.get()).has("company"));
        // 50 gallons falls in one of fuel 1's stored ranges, priced 2.99.
        assertEquals("2.99", new RangeFuelPriceDao(context).getRangePriceByQuantity(1, 50f).getPpg());
    }

    @Test
    public void getCompanySettingsWritesOfferPreferencesAndBroadcasts() throws Exception {
        final AtomicReference<String> offer = new AtomicReference<>();
        final AtomicReference<String> reply = new AtomicReference<>();
        // The receiver is registered before the request, so the offer broadcast sent while
        // handling the reply is caught.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                offer.set(intent.getStringExtra("cust_offer"));
            }
        }, new IntentFilter("com.example.ACTION_CUSTOFFER"));

        new GetCompanySettings(context, false, new IServerRequest() {
            @Override
            public void onReceived(String result) {
                reply.set(result);
            }
        }, null, false).getCompanySettings();

        assertTrue(await(reply).contains("company_setting"));
        // The broadcast is awaited apart from the reply, since it may be handled on a later pass
        // of the looper.
        assertEquals("Spring Fill-Up", await(offer));
        assertEquals("Spring Fill-Up", PreferenceManager.getDefaultSharedPreferences(context).getString("cust_offer_title_", ""));
        assertEquals("card_connect", PreferenceManager.getDefaultSharedPreferences(context).getString("payment_", ""));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(context).getInt("existingCustQuestion", 0));
        assertEquals("Hometown Fuel Co.", new CompanyDao(context).getCompanyDetails().getName());
    }

    @Test
    public void orderListIsParsedAndStoredPageByPage() throws Exception {
        // Placing orders needs a signed-in customer.
        signIn();
        for (int i = 1; i <= 11; i++) {
            OrderDelivery order = new OrderDelivery();
            order.setReferenceType("FuelTank");
            order.setPaymentType("Cash");
            // i % 9 + 1 cycles the day digit from 1 to 9, so i = 9 gives day 1 and i = 10 gives
            // day 2.
            order.setDeliveryDay("05-0" + (i % 9 + 1) + "-2030");
            FuelTank tank = new FuelTank();
            tank.setId("1");
            tank.setFuelTypeId(1);
            // Quantities 101 to 111 make each of the 11 orders recognisable; i = 11 gives 111.
            tank.setQuantity(String.valueOf(100 + i));
            Address address = new Address();
            address.setId(1);
            address.setDivisionId(1);
            address.getFuelTypesArrayList().add(tank);
            order.getAddressArrayList().add(address);
            String placed = send("https://api.fuelorders.example/api/v2/order_deliveries", ServerType.ServerRequestType.POST,
                    CreateRequest.getRequestForOrder(context, order), true);
            // The placed order parsed back from the reply carries the quantity that was sent.
            assertEquals(String.valueOf(100 + i), Parsing.getOrderDeliveryFromServer(placed, context)
                    .getAddressArrayList().get(0).getFuelTypesArrayList().get(0).getQuantity());
        }

        String page1 = fetchOrders(1);
        ArrayList<OrderDelivery> orders = Parsing.getOrders(page1, context);
        // A page holds 10 orders, while the page object in the first element reports all 11.
        assertEquals(10, orders.size());
        assertEquals(11, new JSONArray(page1).getJSONObject(0).getJSONObject("page").getInt("totalElements"));
        OrderDelivery newest = orders.get(0);
        // The newest order, i = 11 with quantity 111, comes first, with its fuel name and street
        // filled in from stored data.
        assertEquals("111", newest.getAddressArrayList().get(0).getFuelTypesArrayList().get(0).getQuantity());
        assertEquals("Propane", newest.getAddressArrayList().get(0).getFuelTypesArrayList().get(0).getFuelTypeName());
        assertEquals("12 Oak Ave", newest.getAddressArrayList().get(0).getStreet());
        assertEquals("Scheduled", Parsing.getScheduledDeliveries(page1).getStatus());

        // Page 2 holds the oldest order alone; both pages are stored.
        String page2 = fetchOrders(2);
        // Page 2 holds the one order left over.
        assertEquals(1, Parsing.getOrders(page2, context).size());
        // Both pages' orders stay stored: 10 from page 1 plus 1 from page 2.
        assertEquals(11, new OrderDeliveryDao(context).getAllOrders().size());
        // An empty reply parses to an empty list rather than failing.
        assertTrue(Parsing.getOrders("", context).isEmpty());
    }

    /** Fetches a page and returns its reply; the orders must be stored when the callback runs. */
    private String fetchOrders(final int page) throws InterruptedException {
        final AtomicReference<String> reply = new AtomicReference<>();
        new GetOrder(context, 1, new IServerRequest() {
            @Override
            public void onReceived(String result) {
                // By the time the callback runs the page is already stored: page 1 gives min(10,
                // 11) = 10 rows, page 2 gives min(20, 11) = 11.
                assertEquals(Math.min(10 * page, 11), new OrderDeliveryDao(context).getAllOrders().size());
                reply.set(result);
            }
        }, page, false).getOrderApi();
        return await(reply);
    }
}
