/*
 * Robolectric tests drive the logged-in home screen through its payment, saved-card, contact,
 * service request, feedback and share flows, asserting on toasts, dialogs, field errors and which
 * fragment is current. Each test sets Backend.paymentsApproved or edits the seed through
 * restartBackend before openHome, so the app starts with that state. After a tap, tests wait with
 * idleUntil or settle before asserting. The private helpers refused and okAlert check the two ways
 * a form submit ends: a refusing toast with no request, or a reply alert confirmed with OK.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.AppTestCase;
import com.welnelor.Dao.CompanyDao;
import com.welnelor.Dao.DivisionDao;
import com.welnelor.orderpropane.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 10 to 14: make a payment, saved cards, contact us, a service request, feedback and share,
 * each from the drawer or the home tiles, then the checks these screens make before a request.
 */
public class ServiceJobTest extends AppTestCase {

    @Test
    public void makePaymentWithANewCardThenSeeItSaved() {
        // Set before the app opens; declinedPaymentShowsTheStandInsMessage leaves it unset and
        // expects the DECLINED toast for the same card.
        Backend.paymentsApproved = true;
        openHome();
        logIn();
        rowShown(R.id.ll_make_a_payment);
        tap(R.id.ll_make_a_payment);
        assertTrue(current() instanceof MakePaymentFragment);
        settle();
        fillCard(CARD, "12", NEXT_YEAR, "123");
        type(R.id.amountToPay, "25.00");
        type(R.id.notes, "March balance");
        tap(R.id.btn_payment);
        // The toast is awaited before the fragment check, so a failure names the step that did not
        // happen.
        idleUntil("the payment is taken", () -> "Payment successful".equals(ShadowToast.getTextOfLatestToast()));
        idleUntil("home is shown", () -> current() instanceof HomeFrag);

        // Reopening the same row reloads the saved cards, and the list now holds exactly the one
        // card just paid with.
        tap(R.id.ll_make_a_payment);
        settle();
        RecyclerView cards = home.findViewById(R.id.rv_card_list);
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(1, cards.getAdapter().getItemCount());
    }

    @Test
    public void saveACardFromTheDrawerIsDeclined() {
        openHome();
        logIn();
        rowShown(R.id.ll_credit_card);
        // Cleared before the tap, so the null check below proves that opening the screen itself
        // raised no toast.
        ShadowToast.reset();
        tap(R.id.ll_credit_card);
        assertTrue(current() instanceof CreditCardFrag);
        settle();
        // No saved cards: the form shows, with no decline before "Add Card".
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_payment).getVisibility());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        fillCard(CARD, "12", NEXT_YEAR, "123");
        tap(R.id.btn_payment);
        // Payments are not approved here, so saving is declined and the screen stays on the card
        // form.
        idleUntil("the decline is shown", () -> DECLINED.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current() instanceof CreditCardFrag);
    }

    @Test
    public void contactUsShowsDivisionsAndSendsTheQuestion() {
        // The seed gains a second division, so the wait below expects two stored rows before the
        // contact screen reads them.
        restartBackend(seed -> addDivision(seed));
        openHome();
        logIn();
        idleUntil("divisions are stored", () -> new DivisionDao(home).getDivisionDetails().size() == 2);
        tap(R.id.ll_contact_us);
        assertTrue(current() instanceof ContactUsFrag);
        // These fields come from the first division; the added Macon one appears only in the
        // other-locations dialog.
        assertEquals("100 Peachtree St, Atlanta, GA", text(R.id.tv_address));
        assertEquals("404-555-0101", text(R.id.tv_phone));

        tap(R.id.tv_other_locations);
        Dialog locations = shown(OtherLocationDialog.class);
        assertEquals("5 Cherry St, Macon, GA", ((TextView) locations.findViewById(R.id.tv_location_address)).getText().toString());
        locations.findViewById(R.id.btn_close).performClick();

        type(R.id.etAnswer, "When is my next delivery?");
        tap(R.id.btn_contact_submit);
        okAlert("Thank you for contacting us. We will get back to you soon.");
        assertTrue(current() instanceof HomeFrag);
    }

    @Test
    public void serviceRequestForAChosenAddress() {
        restartBackend(seed -> addServiceAddress(seed));
        openHome();
        logIn();
        // Row 1 is the address added by addServiceAddress, which the assertion below shows joined
        // as street, city, state and zip with ", ".
        chooseServiceAddress(1);
        assertTrue(current() instanceof ServiceRequestFrag);
        assertEquals("40 Pine Rd, Atlanta, GA, 30305", text(R.id.etAddress));
        // The phone is unchanged by the copied address, so it matches the first one.
        assertEquals("404-555-0123", text(R.id.etPhone));

        type(R.id.etIssue, "The regulator hisses");
        tap(R.id.btn_contact_submit);
        okAlert("Your service request has been submitted.");
        assertTrue(current() instanceof HomeFrag);
    }

    @Test
    public void feedbackIsSentAndTheAppShared() {
        openHome();
        logIn();
        tap(R.id.ll_feedback);
        assertTrue(current() instanceof FeedbackFrag);
        ((RatingBar) home.findViewById(R.id.rb_feedback)).setRating(5);
        type(R.id.et_feedback, "Quick delivery");
        tap(R.id.btn_feedback_submit);
        okAlert("Thank you for your feedback.");
        assertTrue(current() instanceof HomeFrag);

        // Cleared so the next started activity read below can only be the share chooser.
        shadowOf(home).clearNextStartedActivities();
        tap(R.id.ll_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, whose text must carry the store link built
        // from this app's package name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=" + home.getPackageName()));
    }

    @Test
    public void emptyRequiredFieldsAreRefused() {
        Backend.paymentsApproved = true;
        restartBackend(seed -> addServiceAddress(seed));
        openHome();
        logIn();
        // Row 0 keeps the original seed address; the form stays empty so submit is refused.
        chooseServiceAddress(0);
        // Service request and contact us share this submit button id and its message.
        refused(R.id.btn_contact_submit, "Please enter your answer.");
        assertTrue(current() instanceof ServiceRequestFrag);

        tap(R.id.ll_contact_us);
        assertTrue(current() instanceof ContactUsFrag);
        refused(R.id.btn_contact_submit, "Please enter your answer.");

        tap(R.id.ll_feedback);
        // Spaces alone still count as empty.
        type(R.id.et_feedback, "   ");
        refused(R.id.btn_feedback_submit, "Please enter your comment.");
        assertTrue(current() instanceof FeedbackFrag);

        tap(R.id.ll_credit_card);
        settle();
        // Only the card number is blank, so the refusal names that field.
        fillCard("", "12", NEXT_YEAR, "123");
        refused(R.id.btn_payment, "Please enter the card number.");
        assertTrue(current() instanceof CreditCardFrag);
    }

    @Test
    public void invalidCardsAreRefusedBeforeAnyRequest() {
        // The billing stand-in would take these cards: only the app's own checks stop them.
        restartBackend(seed -> seed.getJSONObject("company").getJSONObject("settings").put("payment_card_type", "authorize_net"));
        Backend.paymentsApproved = true;
        openHome();
        logIn();
        rowShown(R.id.ll_make_a_payment);
        // With the card type switched to authorize_net, the saved-card row stays hidden.
        assertEquals("saved cards are for card_connect", View.GONE, home.findViewById(R.id.ll_credit_card).getVisibility());
        tap(R.id.ll_make_a_payment);
        settle();
        ShadowToast.reset();
        type(R.id.amountToPay, "25.00");
        // This is one digit off the well-known valid test number 4111111111111111, so its checksum
        // fails; the year is typed in four digits here.
        fillCard("4111111111111112", "12", "20" + NEXT_YEAR, "123");
        tap(R.id.btn_payment);
        assertEquals("Please enter valid card number", String.valueOf(((EditText) home.findViewById(R.id.creditCardBox)).getError()));

        // One less than the current calendar year, in four digits, so only the year check fails.
        String lastYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
        fillCard(CARD, "12", lastYear, "123");
        tap(R.id.btn_payment);
        assertEquals("Please enter valid year", String.valueOf(((EditText) home.findViewById(R.id.yyBoxStrip)).getError()));
        settle();
        // Both refusals are field errors, not toasts, and no request ran.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof MakePaymentFragment);
    }

    @Test
    public void declinedPaymentShowsTheStandInsMessage() {
        openHome();
        logIn();
        ShadowToast.reset();
        tap(R.id.ll_make_a_payment);
        settle();
        assertEquals("the saved cards are listed, not declined", null, ShadowToast.getTextOfLatestToast());
        fillCard(CARD, "12", NEXT_YEAR, "123");
        type(R.id.amountToPay, "25.00");
        type(R.id.notes, "March balance");
        tap(R.id.btn_payment);
        idleUntil("the decline is shown", () -> DECLINED.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current() instanceof MakePaymentFragment);
        // The typed card survives the decline; spaces are stripped because the box may group the
        // digits.
        assertEquals(CARD, text(R.id.creditCardBox).replace(" ", ""));
    }

    // ---- helpers

    /** Waits until no request's progress dialog is showing. */
    private static void settle() {
        // Idles once first, then waits only while the latest dialog is a ProgressDialog still
        // showing; with no dialog it returns at once.
        idle();
        idleUntil("the requests end", () -> !(latestDialog() instanceof ProgressDialog) || !latestDialog().isShowing());
    }

    /** The dialog of that class shown last. */
    private static Dialog shown(Class<? extends Dialog> type) {
        // Every shown dialog is scanned and the last match kept, so an earlier dialog of the same
        // class is skipped.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) found = d;
        }
        // Fails if none was shown or if the last one is already dismissed.
        assertTrue(type.getSimpleName() + " is shown", found != null && found.isShowing());
        return found;
    }

    /** Waits until the division settings have shown the drawer row. */
    private void rowShown(int id) {
        idleUntil("the drawer row is shown", () -> home.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /** Taps the button and checks the toast that refuses the form; no request follows it. */
    private void refused(int button, String toast) {
        // Reset first so a toast from an earlier step cannot satisfy the check.
        ShadowToast.reset();
        tap(button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A showing ProgressDialog would mean a request had started despite the refusal.
        assertFalse(latestDialog() instanceof ProgressDialog && latestDialog().isShowing());
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Waits for the reply alert (either AlertDialog), checks its message and taps OK. */
    private void okAlert(String message) {
        // Because && binds tighter than ||, this reads (androidx AlertDialog or framework
        // AlertDialog that is not a ProgressDialog) and showing; ProgressDialog extends the
        // framework AlertDialog and must not match.
        idleUntil("the reply alert", () -> (latestDialog() instanceof AlertDialog
                || latestDialog() instanceof android.app.AlertDialog && !(latestDialog() instanceof ProgressDialog))
                && latestDialog().isShowing());
        Dialog alert = latestDialog();
        assertEquals(message, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // button1 is the positive button; after idling, the alert must be gone.
        alert.findViewById(android.R.id.button1).performClick();
        idle();
        assertFalse(alert.isShowing());
    }

    /** Opens the service request from its home tile and picks a row of the AddressDialog it shows. */
    private void chooseServiceAddress(int row) {
        tap(R.id.ll_service_request);
        Dialog choose = shown(AddressDialog.class);
        RecyclerView list = choose.findViewById(R.id.rv_delivery_Address);
        // Expects exactly two rows, so it fits only a seed that went through addServiceAddress.
        idleUntil("the service addresses are listed", () -> list.getChildCount() == 2);
        // The row is chosen through its radio button before the select button confirms it.
        list.getChildAt(row).findViewById(R.id.rb_multiple_address).performClick();
        choose.findViewById(R.id.btn_select_address).performClick();
        idle();
    }

    /** A second service address of the seed customer, so the service request asks which. */
    private static void addServiceAddress(JSONObject seed) throws Exception {
        JSONArray addresses = seed.getJSONArray("customers").getJSONObject(0).getJSONArray("addresses");
        // The first address is copied through its JSON text, so the original entry is not changed;
        // the copy takes a new id, street, zip and sub-account number.
        addresses.put(new JSONObject(addresses.getJSONObject(0).toString()).put("id", 2).put("street", "40 Pine Rd")
                .put("zip_code", "30305").put("sub_account_number", "A-1001-2"));
    }

    /** A second division, in Macon, which the contact screen lists among the other locations. */
    private static void addDivision(JSONObject seed) throws Exception {
        // Copied the same way from the first division, with a new id, name, address, phone and a
        // single delivery zip.
        JSONObject second = new JSONObject(seed.getJSONArray("divisions").getJSONObject(0).toString())
                .put("id", 2).put("name", "Macon Division").put("street_address", "5 Cherry St").put("city", "Macon")
                .put("phone_number", "478-555-0102").put("delivery_zips", new JSONArray().put("31201"));
        seed.getJSONArray("divisions").put(second);
    }

    @Test
    public void makePaymentListsThreeOfManySavedCardsAfterOneIsAdded() throws Exception {
        Backend.paymentsApproved = true;
        openHome();
        logIn();
        // Four cards are saved, yet the screen below lists three.
        saveCards(4);
        rowShown(R.id.ll_make_a_payment);
        tap(R.id.ll_make_a_payment);
        settle();
        RecyclerView cards = home.findViewById(R.id.rv_card_list);
        assertEquals(3, cards.getAdapter().getItemCount());
        // Choosing a saved card and clearing the choice shows the form; the typed card is saved and the list loaded again.
        tapFirstCard(cards);
        // The second tap on the same card clears the choice and brings back the card form.
        tapFirstCard(cards);
        fillCard("5555555555554444", "10", NEXT_YEAR, "456");
        type(R.id.added_card_amountToPay, "15.00");
        type(R.id.added_card_notes, "April balance");
        // Kept to detect the reload: a new adapter object means the list was fetched again.
        RecyclerView.Adapter<?> before = cards.getAdapter();
        tap(R.id.btn_payment);
        idleUntil("the cards are listed again", () -> cards.getAdapter() != before);
        // Still three after a fifth card is saved.
        assertEquals(3, cards.getAdapter().getItemCount());
    }

    @Test
    public void contactUsEmailRowDoesNothingWhileNoCompanyIsStored() {
        openHome();
        logIn();
        // As before the company settings have arrived.
        new CompanyDao(home).deleteAll();
        tap(R.id.ll_contact_us);
        shadowOf(home).clearNextStartedActivities();
        tap(R.id.ll_email);
        assertTrue(current() instanceof ContactUsFrag);
        // No email activity is started, and the contact screen stays current.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

}
