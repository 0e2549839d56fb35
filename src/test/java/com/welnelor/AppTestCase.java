package com.welnelor;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.stripe.android.Stripe;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Activity.LoginDialog;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the backend stand-in on 127.0.0.1 with `server.url` pointing at it, the
 * home screen as the splash opens it, and the steps a user takes (drawer rows, logging in).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** A customer of the stand-in's seed, verified, with one delivery address. */
    protected static final String EMAIL = "jane@example.com";
    protected static final String PASSWORD = "secret123";
    /** What the stand-in's payment endpoints answer while payments are not approved. */
    protected static final String DECLINED = "Payment declined: card payments are not enabled for this app";
    protected static final String CARD = "4111111111111111";
    protected static final String NEXT_YEAR = String.valueOf((Calendar.getInstance().get(Calendar.YEAR) + 1) % 100);

    protected Backend backend;
    protected HomeActivity home;

    @Before
    public void startBackend() {
        backend = Backend.start(0);
        System.setProperty("server.url", "http://127.0.0.1:" + backend.port());
        Backend.paymentsApproved = false;
        Stripe.approved = false;
        Constants.CURRENT_FRAGMENT = 0;
    }

    protected interface SeedChange {
        void apply(JSONObject seed) throws Exception;
    }

    /** Restarts the backend stand-in on a copy of the seed with a change made to it. */
    protected void restartBackend(SeedChange change) {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
            change.apply(seed);
            File file = File.createTempFile("seed", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
            backend.stop();
            System.setProperty("backend.seed", file.getPath());
            backend = Backend.start(0);
            System.clearProperty("backend.seed");
            System.setProperty("server.url", "http://127.0.0.1:" + backend.port());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the requests of the last screen end first, so that no reply reaches the next test. */
    @After
    public void stopBackend() {
        awaitRequests();
        System.clearProperty("server.url");
        backend.stop();
    }

    /** Lets the requests under way end and their replies be handled, with the requests those start. */
    protected static void awaitRequests() {
        for (int i = 0; i < 2; i++) {
            idleUntil("the requests end", AppTestCase::noRequestRuns);
            idle();
        }
    }

    /**
     * No request runs or waits, seen twice a moment apart: a request handed from one worker
     * thread to a new one is briefly seen by neither count.
     */
    private static boolean noRequestRuns() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 2; i++) {
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return false;
            sleep(20);
        }
        return true;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the main looper has queued. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, at most 20 seconds. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        boolean holds;
        while (!(holds = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            idle();
            sleep(10);
        }
        assertTrue("timed out waiting for: " + what, holds);
    }

    /** Opens the home screen, as SplashActivity does, and lets its first requests finish. */
    protected HomeActivity openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** The screen shown in HomeActivity's container. */
    protected Fragment current() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a row of the drawer (or any view of the home screen) by id. */
    protected void tap(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    /** The dialog shown last. */
    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Once the requests under way end, logs in through the drawer's login row and the LoginDialog it opens. */
    protected void logIn(String email, String password) {
        awaitRequests();
        if (!(latestDialog() instanceof LoginDialog) || !latestDialog().isShowing()) {
            tap(R.id.ll_login);
        }
        Dialog login = latestDialog();
        ((EditText) login.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs the seed customer in and waits until the customer and what the login fetches are stored. */
    protected void logIn() {
        logIn(EMAIL, PASSWORD);
        idleUntil("the customer is stored", () -> new CustomerDao(home).getCustomer() != null);
        awaitRequests();
    }

    protected void type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    /** Fills the card form; the year goes to the field the gateway shows. */
    protected void fillCard(String number, String month, String year, String cvv) {
        type(R.id.creditCardBox, number);
        type(R.id.mmBox, month);
        boolean twoDigits = home.findViewById(R.id.yyBox_card_connect).getVisibility() == View.VISIBLE;
        type(twoDigits ? R.id.yyBox : R.id.yyBoxStrip, year);
        type(R.id.cvvBox, cvv);
    }

    /** Saves cards for the logged-in customer at the stand-in, as payments made earlier would have. */
    protected void saveCards(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            HttpURLConnection save = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port()
                    + "/api/v2/companies/" + Constants.COMPANY_ID + "/payments/create_profile").openConnection();
            save.setRequestMethod("POST");
            save.setRequestProperty("Content-Type", "application/json");
            save.setRequestProperty("Authorization", "Bearer " + Utils.getAccessToken(home));
            save.setDoOutput(true);
            try (OutputStream out = save.getOutputStream()) {
                out.write(("{\"payment_history\":{\"account\":\"" + CARD + "\",\"expiry\":\"12" + NEXT_YEAR + "\"}}").getBytes("UTF-8"));
            }
            assertEquals(200, save.getResponseCode());
        }
    }

    /** Taps the first saved card's row, laid out as on a screen. */
    protected static void tapFirstCard(RecyclerView cards) {
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 2000);
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_card_row).performClick();
        idle();
    }
}
