/*
 * Drives the app's account screens end to end: the splash and version check, logging in and out,
 * signing up with a code, and editing profile addresses. The tests run against the backend that
 * AppTestCase exposes. Verification codes are read from stdout, which readMail copies into a
 * buffer that codeIn scans with a regex. Dialogs are found through Robolectric's list of shown
 * dialogs, with the newest showing one of a class taken first. Delayed work such as the sign-out
 * runs only when a test advances the main looper clock.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.welnelor.AppTestCase;
import com.welnelor.Constants;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.Address;
import com.welnelor.orderpropane.R;
import com.welnelor.services.PushMessagingService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs: the start with its version check, logging in and out, signing up with the
 * verification code, and the profile with its addresses.
 */
public class AccountJobTest extends AppTestCase {

    /**
     * The real stdout, kept so readMail can echo to it and restoreConsole can put it back.
     */
    private final PrintStream console = System.out;
    /** What the stand-in prints, where it "mails" the verification codes. */
    private final ByteArrayOutputStream mail = new ByteArrayOutputStream();

    /**
     * readMail replaces System.out for the whole JVM, so each test must restore it; otherwise
     * later tests would keep writing into this instance's buffer.
     */
    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    /** Copies stdout into mail from now on. */
    private void readMail() {
        // Call this before the code is printed, since only output written after the swap reaches
        // mail. Autoflush is on so each println is flushed at once.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // The lock stops codeIn from reading mail while a byte is being appended.
                synchronized (mail) {
                    mail.write(b);
                }
                console.write(b);
            }
        }, true));
    }

    /** The code the stand-in mailed to this email. */
    private String mailedCode(String email) {
        // mail only grows and codeIn returns the first match, so the second call returns the same
        // code the wait saw.
        idleUntil("the code is mailed", () -> codeIn(email) != null);
        return codeIn(email);
    }

    private String codeIn(String email) {
        synchronized (mail) {
            Matcher m = Pattern.compile("verification code for " + Pattern.quote(email) + " / .*: (\\d+)").matcher(mail.toString());
            return m.find() ? m.group(1) : null;
        }
    }

    /** The showing dialog of this class, shown last. */
    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> type) {
        // The wait fails with this message if no showing dialog of the class appears. The cast is
        // safe because find only returns instances of type.
        idleUntil(type.getSimpleName() + " shown", () -> find(type) != null);
        return (T) find(type);
    }

    private static Dialog find(Class<?> type) {
        // The list is reversed in a fresh list so the most recently shown dialog is checked first.
        // Dismissed dialogs stay in the shown list, so isShowing filters them out.
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(dialogs);
        for (Dialog d : dialogs) if (type.isInstance(d) && d.isShowing()) return d;
        return null;
    }

    private static void type(Dialog d, int id, String value) {
        ((EditText) d.findViewById(id)).setText(value);
        idle();
    }

    /** Touches the spinner, as its touch listener expects, and picks the item. */
    private static void choose(View root, int id, String item) {
        Spinner spinner = root.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // A cancel touch at (0, 0) comes before the selection, which is what the spinner's touch
        // listener expects.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        // An item that is not offered fails the test and names the spinner's resource entry.
        throw new AssertionError(item + " not offered in " + root.getResources().getResourceEntryName(id));
    }

    /** Picks the second entry (the first after the placeholder) in the first tank row. */
    private static void chooseFirstTank(ViewGroup rows) {
        ((Spinner) rows.getChildAt(0).findViewById(R.id.sp_fuel_type)).setSelection(1);
        ((Spinner) rows.getChildAt(0).findViewById(R.id.sp_tank_size)).setSelection(1);
        idle();
    }

    /** Fills the delivery address of the sign-up form (GA, Fulton, Atlanta 30301, one tank). */
    private static void fillSignUpAddress(Dialog d, String password) {
        // More than one address type means a real entry beyond the first. Waiting here keeps
        // choose from failing on lists that are still empty.
        idleUntil("the form's lists are loaded", () -> ((Spinner) d.findViewById(R.id.sp_signup_address_type)).getCount() > 1
                && ((Spinner) d.findViewById(R.id.sp_signup_no_of_tanks)).getCount() > 0);
        // State, county and city are picked in that order, so each choice is made among the items
        // offered at that point.
        choose(d.getWindow().getDecorView(), R.id.sp_signup_address_type, "Residential");
        type(d, R.id.et_signup_Street, "5 Pine Rd");
        choose(d.getWindow().getDecorView(), R.id.sp_signup_state, "GA");
        choose(d.getWindow().getDecorView(), R.id.sp_signup_country, "Fulton");
        choose(d.getWindow().getDecorView(), R.id.sp_signup_city, "Atlanta");
        type(d, R.id.et_signup_zip, "30301");
        chooseFirstTank((ViewGroup) d.findViewById(R.id.ll_signup_tank));
        d.findViewById(R.id.cb_same_as_delivery).performClick();
        type(d, R.id.cs_et_password, password);
        type(d, R.id.cs_et_confirmpassword, password);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until HomeFrag has handled the company settings, version check included. */
    private void awaitCompanySettings() {
        // HomeFrag sets currentVersion once the company settings are handled, so a non-null value
        // means the update decision has been made.
        idleUntil("company settings handled", () -> current() instanceof HomeFrag && ((HomeFrag) current()).currentVersion != null);
    }

    /** The update dialog if it is showing, else null. */
    private static Dialog updateDialog() {
        // Dialogs without the heading view are skipped before the text is read, which avoids a
        // null cast.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.text_dialog_heading) != null
                    && text(d, R.id.text_dialog_heading).equals(RuntimeEnvironment.getApplication().getString(R.string.update_title))) {
                return d;
            }
        }
        return null;
    }

    /** From the drawer's profile row: adds an address with one tank and waits until it is listed. */
    private AddNewAddressDialog addAddress(String street) {
        tap(R.id.ll_login);
        CustomerProfileFrag profile = (CustomerProfileFrag) current();
        RecyclerView list = profile.getView().findViewById(R.id.rv_profile_address);
        // Waits for the existing addresses, so the count taken next is not read from a list that
        // is still loading.
        idleUntil("the saved addresses are listed", () -> list.getAdapter().getItemCount() > 0);
        int before = list.getAdapter().getItemCount();
        profile.getView().findViewById(R.id.btn_profile_add_address).performClick();
        AddNewAddressDialog add = shown(AddNewAddressDialog.class);
        View form = add.getWindow().getDecorView();
        idleUntil("the form is built", () -> ((Spinner) add.findViewById(R.id.sp_address_type)).getCount() > 0);
        choose(form, R.id.sp_address_type, "Commercial");
        type(add, R.id.et_Street, street);
        choose(form, R.id.sp_state, "GA");
        choose(form, R.id.sp_county, "DeKalb");
        choose(form, R.id.sp_city, "Decatur");
        type(add, R.id.et_zip, "30302");
        ViewGroup tanks = (ViewGroup) add.findViewById(R.id.ll_tank);
        // More than one size is required because chooseFirstTank picks index 1.
        assertTrue("tank sizes offered", ((Spinner) tanks.getChildAt(0).findViewById(R.id.sp_tank_size)).getCount() > 1);
        chooseFirstTank(tanks);
        add.findViewById(R.id.btn_save).performClick();
        // Exactly one more row proves the save went through. A duplicate or a failed save would
        // leave the wait unmet.
        idleUntil("the new address is listed", () -> list.getAdapter().getItemCount() == before + 1);
        return add;
    }

    /** Taps the positive button of the latest (platform or AppCompat) alert dialog. */
    private static void confirm() {
        // The latest dialog may be an AppCompat or a platform alert, and the two getButton methods
        // live on unrelated classes. Any other dialog type throws ClassCastException.
        Dialog d = latestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
    }

    /** Confirms the logout question and lets the delayed sign-out run. */
    private void confirmLogout() {
        confirm();
        // The main looper is paused, so the posted sign-out runs only when its clock moves. This
        // step assumes the delay is at most 3 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void splashOpensHomeWithDrawerAndTiles() {
        // setup() drives the splash through its lifecycle. The test then waits until it has
        // started its next activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil("the splash hands over", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home is built from the splash's own intent, so any extras that intent carries reach
        // HomeActivity.
        home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idle();
        assertTrue(current() instanceof HomeFrag);
        assertNotNull(home.findViewById(R.id.ll_login));
        assertNotNull(home.findViewById(R.id.ll_login_logout));
        assertEquals(home.getString(R.string.login_sign_up), ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
        awaitCompanySettings();
        // The installed version equals the one the server reports, so no update dialog may show.
        assertNull("same version: no update dialog", updateDialog());
    }

    @Test
    public void logInThenLogOutFromDrawerAndFromHomeTile() {
        openHome();
        logIn();
        assertEquals(EMAIL, ((TextView) home.findViewById(R.id.tv_user_email)).getText().toString());
        assertEquals(home.getString(R.string.log_out), ((TextView) home.findViewById(R.id.tv_login)).getText().toString());

        // This first logout goes through the drawer's sign-out row; the second uses
        // ll_login_logout.
        tap(R.id.ll_sign_out);
        confirmLogout();
        assertNull(new CustomerDao(home).getCustomer());
        assertEquals(home.getString(R.string.msg_successfully_logged_out), toast());
        assertEquals(home.getString(R.string.login), ((TextView) home.findViewById(R.id.tv_login)).getText().toString());

        // Logging in again loads the company settings that logging out cleared: an address is added.
        logIn();
        addAddress("3 Lake Dr");
        // Leaves the profile screen so the ll_login_logout tile can be tapped.
        home.onBackPressed();
        idle();
        tap(R.id.ll_login_logout);
        confirmLogout();
        assertNull(new CustomerDao(home).getCustomer());
        assertEquals(home.getString(R.string.login_sign_up), ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void signUpAsNewCustomerWithTheMailedCode() {
        readMail();
        openHome();
        // Opening home shows the login dialog; its sign-up button opens the form.
        shown(LoginDialog.class).findViewById(R.id.btn_login_sign_up).performClick();
        SignUpDialog signUp = shown(SignUpDialog.class);
        type(signUp, R.id.cs_et_name, "Sam New");
        type(signUp, R.id.cs_et_email, "sam@example.com");
        fillSignUpAddress(signUp, "newpass1");
        signUp.findViewById(R.id.btn_signup).performClick();

        Verification verification = shown(Verification.class);
        // Blocks until the server has printed the code for this address.
        type(verification, R.id.et_verification_code, mailedCode("sam@example.com"));
        verification.findViewById(R.id.btn_verify).performClick();
        // A successful verification returns to the login dialog, and the new account's credentials
        // must then log in.
        shown(LoginDialog.class);
        logIn("sam@example.com", "newpass1");
        idleUntil("the new customer is logged in", () -> new CustomerDao(home).getCustomer() != null);
        assertEquals("Sam New", new CustomerDao(home).getCustomer().getName());
    }

    @Test
    public void signUpAsExistingCustomerSetsPasswordThenCompletesAddress() {
        readMail();
        openHome();
        shown(LoginDialog.class).findViewById(R.id.btn_login_sign_up).performClick();
        SignUpDialog signUp = shown(SignUpDialog.class);
        signUp.findViewById(R.id.existing_cust).performClick();
        type(signUp, R.id.et_email, "old@example.com");
        signUp.findViewById(R.id.btn_signup).performClick();

        Verification verification = shown(Verification.class);
        assertEquals(View.VISIBLE, verification.findViewById(R.id.ll_verification_password).getVisibility());
        type(verification, R.id.et_verification_password, "oldpass1");
        type(verification, R.id.et_verification_confirm_password, "oldpass1");
        String code = mailedCode("old@example.com");
        // The wrong code is picked so it never equals the real one: a mailed 000000 gives 111111,
        // and any other code gives 000000.
        type(verification, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        verification.findViewById(R.id.btn_verify).performClick();
        idleUntil("a wrong code is refused", () -> "Invalid verification code".equals(toast()));
        // A refused code leaves the verification dialog open so the right code can be typed.
        assertTrue(verification.isShowing());
        type(verification, R.id.et_verification_code, code);
        verification.findViewById(R.id.btn_verify).performClick();
        shown(LoginDialog.class);
        logIn("old@example.com", "oldpass1");

        // No delivery address yet: the sign-up form opens, filled from the account, to add one.
        SignUpDialog complete = shown(SignUpDialog.class);
        // Reference inequality shows this is a new form, opened after login, not the first sign-up
        // dialog.
        assertTrue(complete != signUp);
        // The name is taken from the existing account, not typed by the test.
        idleUntil("the account fills the form", () -> text(complete, R.id.cs_et_name).equals("Old Timer"));
        fillSignUpAddress(complete, "oldpass1");
        complete.findViewById(R.id.btn_signup).performClick();
        shown(LoginDialog.class);
        logIn("old@example.com", "oldpass1");
        idleUntil("the customer is logged in", () -> new CustomerDao(home).getCustomer() != null);
    }

    @Test
    public void profileListsAddsAndEditsAddressesAndRebuildsInfoOnPush() {
        openHome();
        logIn();
        // Add an address with a fuel tank to the seed's one.
        AddNewAddressDialog add = addAddress("7 Mill Rd");
        CustomerProfileFrag profile = (CustomerProfileFrag) current();
        RecyclerView list = profile.getView().findViewById(R.id.rv_profile_address);
        // The seed's address plus the one just added.
        assertEquals(2, list.getAdapter().getItemCount());
        Address added = null;
        for (Address a : new AddressDao(home).getAddress()) if ("7 Mill Rd".equals(a.getStreet())) added = a;
        assertNotNull(added);
        // chooseFirstTank filled one tank row, so one fuel type is stored.
        assertEquals(1, added.getFuelTypesArrayList().size());

        // Edit it, with the company now delivering cylinders.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("fuelCylindeTank_", "CylinderTank").commit();
        // A RecyclerView creates view holders only after layout, so without these two calls
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Position 1 is the second row, where the added address is expected after the seed's.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_address).performClick();
        idle();
        AddNewAddressDialog edit = shown(AddNewAddressDialog.class);
        assertTrue(edit != add);
        idleUntil("the saved street is filled in", () -> text(edit, R.id.et_Street).equals("7 Mill Rd"));
        assertEquals("cylinders, not tank rows", View.GONE, edit.findViewById(R.id.ll_tank_fuel).getVisibility());
        type(edit, R.id.et_Street, "9 Mill Rd");
        edit.findViewById(R.id.btn_save).performClick();
        final int id = added.getId();
        // The id is read into a final local so the lambda can use it, and the stored row is polled
        // until the edit lands.
        idleUntil("the edit is stored", () -> "9 Mill Rd".equals(new AddressDao(home).getAddressFromId(id).getStreet()));
        assertFalse(new AddressDao(home).getAddressFromId(id).getTankCylinderArrayList().isEmpty());

        // The customer's details, rebuilt when a profile push arrives.
        profile.getView().findViewById(R.id.ll_profile_info).performClick();
        CustomerInfo info = home.customerInfo;
        assertTrue(info.isShowing());
        assertEquals("Jane Doe", text(info, R.id.tv_info_name));
        // The message has only type "2", so PushMessagingService skips the notes and the order
        // broadcast and sends the HomeActivity broadcast with "2".
        Robolectric.setupService(PushMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("type", "2")));
        idle();
        assertFalse(info.isShowing());
        // The old info dialog is closed and a new instance is shown in its place.
        assertTrue(home.customerInfo != info && home.customerInfo.isShowing());
    }

    @Test
    public void loginAndSignUpRefuseEmptyFieldsAndWrongPassword() {
        openHome();
        // Each empty field is refused with its own toast before any request is made.
        logIn("", PASSWORD);
        assertEquals(home.getString(R.string.account_email_phone_required), toast());
        logIn(EMAIL, "");
        assertEquals(home.getString(R.string.account_password_required), toast());

        // The login dialog is kept so the test can check that the same instance stays open after
        // the refusal.
        Dialog login = latestDialog();
        logIn(EMAIL, "wrong-password");
        idleUntil("the refusal is shown", () -> "Invalid email or password".equals(toast()));
        assertNull(new CustomerDao(home).getCustomer());
        assertTrue(login instanceof LoginDialog && login.isShowing());

        login.findViewById(R.id.btn_login_sign_up).performClick();
        SignUpDialog signUp = shown(SignUpDialog.class);
        type(signUp, R.id.cs_et_email, "nobody@example.com");
        signUp.findViewById(R.id.btn_signup).performClick();
        // Only the email was filled, so the name check refuses first and the form stays open.
        assertEquals(home.getString(R.string.first_last_name_validation), toast());
        assertTrue(signUp.isShowing());
    }

    @Test
    public void sessionTakenByAnotherLoginShowsLoggedInElsewhere() throws Exception {
        openHome();
        logIn();
        // The same customer logs in on another device, which ends this session.
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/api/v2/customers/sign_in").openConnection();
        other.setRequestMethod("POST");
        other.setRequestProperty("Content-Type", "application/json");
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write(("{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\",\"company_id\":172}").getBytes("UTF-8"));
        }
        // The second sign-in must succeed before the app's next token request runs.
        assertEquals(200, other.getResponseCode());

        tap(R.id.ll_login);
        assertTrue(current() instanceof CustomerProfileFrag);
        // The profile's requests carry the old token. The test waits for a platform alert whose
        // message mentions another device.
        idleUntil("the logged-in-elsewhere dialog", () -> latestDialog() instanceof android.app.AlertDialog && latestDialog().isShowing()
                && ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString().contains("another device"));
        confirm();
        // Confirming the alert clears the stored customer.
        assertNull(new CustomerDao(home).getCustomer());
    }

    @Test
    public void updateDialogOnlyWhenServerVersionIsNewer() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The stand-in reports 1.0.0: an installed 1.0.1 is newer, so no dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "1.0.1";
        openHome();
        awaitCompanySettings();
        assertNull(updateDialog());

        // The installed version is now older than the server's, so the update dialog must show.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "0.9.9";
        // A fresh home is opened so the version check runs again with the changed versionName.
        openHome();
        awaitCompanySettings();
        Dialog update = updateDialog();
        assertNotNull(update);
        // Skip closes it.
        update.findViewById(R.id.btn_dialog_skip).performClick();
        assertFalse(update.isShowing());
    }

    @Test
    public void addressWithZipCheckingOffOffersTheDefaultTankSizes() {
        openHome();
        logIn();
        // No zip picks a division's tank sizes: the form offers the default ones and saves the address.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("zip_enabled_", "false").commit();
        addAddress("15 Creek Rd");
    }

    @Test
    public void logOutFromTheHomeTileWhileTheScreenTurnsAndThenANewTokenRegistersNoDevice() {
        // The controller is kept so the activity can be recreated in the middle of the logout.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        idle();
        logIn();
        tap(R.id.ll_login_logout);
        // Unlike confirmLogout, the clock is not advanced here, so the sign-out is still pending
        // when the activity is recreated.
        confirm();
        // The screen turns before the delayed sign-out runs.
        controller.recreate();
        // recreate replaces the instance, so home is read again. The assertions below check the
        // new instance's views.
        home = controller.get();
        // Advancing the clock now runs the pending sign-out after the recreate; the asserts check
        // it still clears the customer and updates the new drawer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(new CustomerDao(home).getCustomer());
        assertEquals(home.getString(R.string.msg_successfully_logged_out), toast());
        assertEquals(home.getString(R.string.login), ((TextView) home.findViewById(R.id.tv_login)).getText().toString());

        // Nobody is logged in, so a new device token is not registered.
        Robolectric.buildService(PushMessagingService.class).create().get().onNewToken("device-token-2");
        awaitRequests();
        // No customer is logged in, so the token must not be marked as registered.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean(Constants.IS_DEVICE_TOKEN, false));
    }
}
