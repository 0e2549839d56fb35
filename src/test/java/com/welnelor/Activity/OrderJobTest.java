package com.welnelor.Activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.AppTestCase;
import com.welnelor.Constants;
import com.welnelor.Dao.AddressDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.orderpropane.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Today's prices and ordering a delivery, from the drawer and the home tiles, against the
 * backend stand-in: seed customer, 250 gal propane tank at zip 30301, range prices.
 */
@Config(qualifiers = "h1600dp")
public class OrderJobTest extends AppTestCase {

    /** Runs the main looper's due tasks and lets frames (layouts) happen. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private View view(int id) {
        settle();
        return current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Logged in, drawer "Order Delivery", announcement OK, then the tank type is chosen. */
    private void openOrderDelivery() {
        openHome();
        logIn();
        idleUntil("the addresses", () -> new AddressDao(home).getAddress().size() > 0);
        tap(R.id.ll_order_delivery);
        latestDialog().findViewById(R.id.txt_previous_dialog_ok).performClick();
        settle();
    }

    /** The order form of the fuel tank. */
    private void openOrderForm() {
        openOrderDelivery();
        chooseFuelTank();
    }

    /** The order form of the cylinders, with the seed's one cylinder. */
    private void openCylinderForm() {
        openOrderDelivery();
        latestDialog().findViewById(R.id.btn_cylinder_type).performClick();
        idleUntil("the cylinders", () -> {
            settle();
            return current() instanceof DeliveryFrag && ((RecyclerView) view(R.id.rv_order_cylinder)).getChildCount() == 1;
        });
    }

    private void chooseFuelTank() {
        latestDialog().findViewById(R.id.btn_fuel_type).performClick();
        idleUntil("the tank rows", () -> {
            settle();
            return current() instanceof DeliveryFrag && current().getView().findViewById(R.id.et_gallons) != null;
        });
    }

    /** Types the gallons as a user does: focus, text, leave the field. */
    private void enterGallons(String gallons) {
        TextView field = (TextView) view(R.id.et_gallons);
        field.requestFocus();
        field.setText(gallons);
        field.clearFocus();
        settle();
    }

    /** Picks the payment type and tomorrow as the delivery day. */
    private void fillDetails(String payment) {
        Spinner spinner = (Spinner) view(R.id.sp_payment_type);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (payment.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        view(R.id.tv_order_delivery_day).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.getDatePicker().updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Preview tapped; waits for the stand-in's taxes. */
    private void preview() {
        view(R.id.btn_order_preview).performClick();
        idleUntil("the taxes", () -> {
            settle();
            return current() instanceof PreviewOrderPaymentInvoiceFrag && !text(R.id.tv_state_tax).isEmpty();
        });
    }

    /** The dialog shown last, as the given type. */
    private static <T extends Dialog> T dialog(Class<T> type) {
        Dialog d = latestDialog();
        assertTrue("expected " + type.getSimpleName() + " but was " + d, type.isInstance(d) && d.isShowing());
        return type.cast(d);
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static float money(String text) {
        return Float.parseFloat(text.replace("$", "").replace(",", ""));
    }

    @Test
    public void orderFromDrawerShowsTaxesAndFeesAndACouponLowersTheTotal() {
        openOrderForm();
        enterGallons("100");
        // 100 gal of propane at the 100-249 range price 2.89.
        assertEquals("Estimated total: $289.00", text(R.id.tv_order_total));
        fillDetails("COD");
        preview();
        // Taxes at the rates of zip 30301 and the division's delivery fee, as the stand-in computes them.
        assertEquals("$2.89", text(R.id.tv_county_tax));
        assertEquals("$4.34", text(R.id.tv_city_tax));
        assertEquals("$11.56", text(R.id.tv_state_tax));
        assertEquals("Delivery Fee", text(R.id.tv_other_fee));
        assertEquals("$10.00", text(R.id.tv_other_fee_value));
        assertEquals("$317.79", text(R.id.tv_total_amount));

        view(R.id.tv_apply_coupon).performClick();
        idleUntil("the coupons", () -> {
            settle();
            return current() instanceof CouponFrag && ((RecyclerView) view(R.id.rv_coupon_list)).getChildCount() > 0;
        });
        RecyclerView coupons = (RecyclerView) view(R.id.rv_coupon_list);
        // The cylinder coupon CYL3 is left out of a fuel order; SAVE10 (10%) is listed.
        assertEquals(1, coupons.getAdapter().getItemCount());
        View save10 = coupons.getChildAt(0);
        assertEquals("Code: SAVE10", ((TextView) save10.findViewById(R.id.tv_coupon_code)).getText().toString());
        save10.findViewById(R.id.btn_coupon_action).performClick();
        idleUntil("the discount", () -> {
            settle();
            return current() instanceof PreviewOrderPaymentInvoiceFrag && text(R.id.tv_discount).startsWith("-$");
        });
        float discount = money(text(R.id.tv_discount).substring(1));
        assertTrue(discount > 0);
        assertEquals(317.79f - discount, money(text(R.id.tv_total_amount)), 0.001f);
    }

    @Test
    public void cylinderOrderPreviewAddsTheCylinderFeeAndACylinderCouponDiscountsIt() {
        openCylinderForm();
        fillDetails("COD");
        preview();
        // One 20 lb cylinder at 19.99 and the division's small cylinder fee 3.00.
        assertEquals("$19.99", text(R.id.tv_total_cost));
        assertEquals("$3.00", text(R.id.tv_delivery_fee));
        // Plus the delivery fee 10.00 and the taxes on 22.99 (0.23 + 0.34 + 0.92).
        assertEquals("$34.48", text(R.id.tv_total_amount));

        // The cylinder coupon CYL3 takes $3.00 off the "$" total.
        applyCoupon("CYL3");
        assertEquals("-$3.00", text(R.id.tv_discount));
        assertEquals("$31.48", text(R.id.tv_total_amount));
        assertEquals("$31.48", text(R.id.tv_balance_due));

        // Placed, its invoice charges the cylinder fee as the preview did.
        placeAndOpenInvoice();
        assertEquals("$3.00", text(R.id.tv_delivery_fee));
        assertEquals("$31.48", text(R.id.tv_total_amount));
        assertEquals("$31.48", text(R.id.tv_balance_due));
    }

    /** From the preview, picks the coupon in the coupon list and waits for its discount. */
    private void applyCoupon(String code) {
        view(R.id.tv_apply_coupon).performClick();
        idleUntil("the coupons", () -> current() instanceof CouponFrag && couponButton(code) != null);
        couponButton(code).performClick();
        idleUntil("the discount", () -> {
            settle();
            return current() instanceof PreviewOrderPaymentInvoiceFrag && text(R.id.tv_discount).startsWith("-$");
        });
    }

    /** 100 gallons by credit card, previewed, then Pay: the card form. */
    private void openCardForm() {
        enterGallons("100");
        fillDetails("Credit Card");
        preview();
        view(R.id.btn_pay).performClick();
        idleUntil("the card form", () -> {
            settle();
            return current() instanceof CreditCardFrag && view(R.id.btn_payment).getVisibility() == View.VISIBLE;
        });
    }

    /** Pays the previewed order by cash, leaves the success dialog and opens the order's invoice. */
    private void placeAndOpenInvoice() {
        view(R.id.btn_pay).performClick();
        dialog(android.app.AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the success dialog", () -> {
            settle();
            return latestDialog() instanceof SuccessDialog && latestDialog().isShowing();
        });
        assertEquals("Your order has been placed successfully.", ((TextView) latestDialog().findViewById(R.id.tv_mmessage)).getText().toString());
        assertTrue(new OrderDeliveryDao(home).getAllOrders().get(0).getServerId() > 0);
        latestDialog().findViewById(R.id.btnExit).performClick();
        settle();
        assertTrue(current() instanceof PreviousDeliveryFrag);
        awaitRequests();
        settle();
        RecyclerView orders = (RecyclerView) view(R.id.lv_orders);
        assertEquals(1, orders.getChildCount());
        orders.getChildAt(0).performClick();
        settle();
        assertTrue(current() instanceof InvioceOrderFrag);
    }

    @Test
    public void cashOrderIsStoredAndShowsSuccessThenItsInvoiceInPreviousDeliveries() {
        openOrderForm();
        enterGallons("175");
        fillDetails("COD");
        preview();
        String total = text(R.id.tv_total_amount);
        // The order's invoice shows the preview's total: its tank carries its price, and no cylinder.
        placeAndOpenInvoice();
        assertTrue(new OrderDeliveryDao(home).getAllOrders().get(0).getAddressArrayList().get(0).getTankCylinderArrayList().isEmpty());
        assertEquals(total, text(R.id.tv_total_amount));
    }

    @Test
    public void cardPaymentIsDeclined() {
        openOrderForm();
        openCardForm();
        fillCard(CARD, "12", NEXT_YEAR, "123");
        view(R.id.btn_payment).performClick();
        idleUntil("the decline", () -> {
            settle();
            return DECLINED.equals(toast());
        });
        assertTrue(new OrderDeliveryDao(home).getAllOrders().isEmpty());
    }

    private static View priceRow(RecyclerView rows, String fuel) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (fuel.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_fuel_name)).getText())) return rows.getChildAt(i);
        }
        throw new AssertionError("no row for " + fuel);
    }

    @Test
    public void todaysPricesFromTheHomeTileThenOrder() {
        openHome();
        logIn();
        tap(R.id.ll_TodayFuelPrice);
        idleUntil("today's prices", () -> {
            settle();
            return latestDialog() instanceof TodaysOrderDialog
                    && ((RecyclerView) latestDialog().findViewById(R.id.rv_Today_Fuel)).getChildCount() == 2;
        });
        Dialog prices = latestDialog();
        View propane = priceRow((RecyclerView) prices.findViewById(R.id.rv_Today_Fuel), "Propane");
        assertEquals("$2.89/gal", ((TextView) propane.findViewById(R.id.tv_fuel_price)).getText().toString());
        propane.findViewById(R.id.tv_see_other).performClick();
        settle();
        RecyclerView ranges = (RecyclerView) prices.findViewById(R.id.rv_Fuel_Description);
        assertEquals(3, ranges.getChildCount());
        assertEquals("$2.99/gal", ((TextView) ranges.getChildAt(0).findViewById(R.id.tv_range_price)).getText().toString());
        prices.findViewById(R.id.btn_order_fuel).performClick();
        settle();
        latestDialog().findViewById(R.id.txt_previous_dialog_ok).performClick();
        settle();
        chooseFuelTank();
        enterGallons("100");
        assertEquals("Estimated total: $289.00", text(R.id.tv_order_total));
    }

    @Test
    public void gallonsEmptyOrBelowTheMinimumAreRefused() {
        openOrderForm();
        fillDetails("COD");
        // An empty gallons field stops the preview and takes the focus.
        view(R.id.btn_order_preview).performClick();
        settle();
        assertEquals("Please enter the quantity to order.", toast());
        TextView gallons = (TextView) view(R.id.et_gallons);
        assertTrue(gallons.isFocused());
        // The division's minimum is 50 gallons: 30 is refused by Preview while still typing ...
        gallons.setText("30");
        view(R.id.btn_order_preview).performClick();
        settle();
        assertEquals("The value should be at least 50 gallons", toast());
        // ... and leaving the field warns and clears it.
        gallons.clearFocus();
        settle();
        android.app.AlertDialog warning = dialog(android.app.AlertDialog.class);
        assertEquals("The value should be at least 50 gallons",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("", gallons.getText().toString());
        view(R.id.btn_order_preview).performClick();
        settle();
        assertTrue(current() instanceof DeliveryFrag);
    }

    private TextView couponButton(String code) {
        RecyclerView list = (RecyclerView) view(R.id.rv_coupon_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (("Code: " + code).contentEquals(((TextView) row.findViewById(R.id.tv_coupon_code)).getText())) {
                return (TextView) row.findViewById(R.id.btn_coupon_action);
            }
        }
        return null;
    }

    @Test
    public void aCouponThatDoesNotFitTheOrderCannotBeApplied() {
        // GAL20: cash only, propane, at least 100 gallons.
        openOrderForm();
        enterGallons("100");
        fillDetails("Credit Card");
        preview();
        // GAL20 is not public: found by its code and claimed from the coupon screen.
        view(R.id.tv_apply_coupon).performClick();
        idleUntil("the coupons", () -> current() instanceof CouponFrag && couponButton("SAVE10") != null);
        ((TextView) view(R.id.et_coupon_code)).setText("GAL20");
        view(R.id.btn_search).performClick();
        idleUntil("the claim button", () -> couponButton("GAL20") != null && "Claim".contentEquals(couponButton("GAL20").getText()));
        couponButton("GAL20").performClick();
        idleUntil("the claimed coupon", () -> couponButton("GAL20") != null && !"Claim".contentEquals(couponButton("GAL20").getText()));
        TextView gal20 = couponButton("GAL20");
        assertFalse("paid by card", gal20.isEnabled());
        assertEquals("Not valid for this order", gal20.getText().toString());
        assertTrue(couponButton("SAVE10").isEnabled());

        // Back to the form: cash, but 60 gallons.
        home.onBackPressed();
        home.onBackPressed();
        settle();
        assertTrue(current() instanceof DeliveryFrag);
        enterGallons("60");
        fillDetails("COD");
        preview();
        view(R.id.tv_apply_coupon).performClick();
        idleUntil("the coupons", () -> current() instanceof CouponFrag && couponButton("GAL20") != null);
        assertFalse("below its minimum gallons", couponButton("GAL20").isEnabled());
        assertTrue(couponButton("SAVE10").isEnabled());
    }

    @Test
    public void orderCardFormListsThreeOfManySavedCardsAndStripeShowsItsDecline() throws Exception {
        Backend.paymentsApproved = true;
        openOrderForm();
        saveCards(4);
        openCardForm();
        RecyclerView cards = (RecyclerView) view(R.id.rv_card_list);
        assertEquals(3, cards.getAdapter().getItemCount());
        // Choosing a saved card and clearing the choice shows the form; the typed card is saved and the list loaded again.
        tapFirstCard(cards);
        tapFirstCard(cards);
        fillCard("5555555555554444", "10", NEXT_YEAR, "456");
        RecyclerView.Adapter<?> before = cards.getAdapter();
        view(R.id.btn_payment).performClick();
        idleUntil("the cards are listed again", () -> {
            settle();
            return cards.getAdapter() != before;
        });
        assertEquals(3, cards.getAdapter().getItemCount());

        // Through Stripe, a card that gets no token is declined with a message.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("payment_", "stripe").commit();
        home.onBackPressed();
        idleUntil("the preview again", () -> {
            settle();
            return current() instanceof PreviewOrderPaymentInvoiceFrag && !text(R.id.tv_state_tax).isEmpty();
        });
        view(R.id.btn_pay).performClick();
        idleUntil("the Stripe card form", () -> {
            settle();
            return current() instanceof CreditCardFrag && view(R.id.yyBox_stripe).getVisibility() == View.VISIBLE;
        });
        ShadowToast.reset();
        fillCard(CARD, "12", "20" + NEXT_YEAR, "123");
        view(R.id.btn_payment).performClick();
        idleUntil("the decline", () -> {
            settle();
            return home.getString(R.string.payment_decline).equals(toast());
        });
        assertTrue(new OrderDeliveryDao(home).getAllOrders().isEmpty());
    }

    @Test
    public void orderFormOpenedAgainHoldsOneReceiverAndKeepsTheTypedGallons() {
        openOrderForm();
        home.onBackPressed();
        settle();
        tap(R.id.ll_order_delivery);
        latestDialog().findViewById(R.id.txt_previous_dialog_ok).performClick();
        settle();
        chooseFuelTank();
        // The form left by Back let its receiver go.
        assertEquals(1, shadowOf(home.getApplication()).getReceiversForIntent(new Intent(Constants.MY_RECEIVER_ACTION)).size());
        enterGallons("175");
        // Coming back to the field keeps what was typed.
        ((TextView) view(R.id.et_gallons)).requestFocus();
        settle();
        assertEquals("175", text(R.id.et_gallons));
        assertEquals("Estimated total: $505.75", text(R.id.tv_order_total));
        // Gallons may have decimals: 60.2 at 2.99.
        enterGallons("60.2");
        assertEquals("Estimated total: $180.00", text(R.id.tv_order_total));
    }

    @Test
    public void todaysPricesCloseWhenTheConnectionDropsWhileTheyLoad() {
        openHome();
        logIn();
        tap(R.id.ll_TodayFuelPrice);
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        idleUntil("today's prices", () -> pricesDialog() != null);
        Dialog prices = pricesDialog();
        prices.findViewById(R.id.iv_cancelTodaysFuel).performClick();
        assertFalse(prices.isShowing());
    }

    private static Dialog pricesDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof TodaysOrderDialog && d.isShowing()) return d;
        return null;
    }

    /**
     * Proportional prices, a division with no invoice title and "Other" among its gauge readings,
     * and a second tank (heating oil, 500 gal) at the seed customer's address.
     */
    @Test
    public void orderFormWithProportionalPricesTwoTanksAndAnOtherGaugeReading() {
        restartBackend(seed -> {
            seed.getJSONObject("company").getJSONObject("settings").put("fuel_price_enabled", "propotional_price");
            JSONObject settings = seed.getJSONArray("divisions").getJSONObject(0).getJSONObject("settings");
            settings.remove("invoice_title");
            settings.put("tank_gauge_reading", "10%,20%,30%,Other");
            seed.getJSONArray("customers").getJSONObject(0).getJSONArray("addresses").getJSONObject(0).getJSONArray("fuel_tanks")
                    .put(new JSONObject().put("id", 2).put("fuel_type_id", 2).put("tank_size", "500"));
        });

        openOrderForm();
        ViewGroup rows = (ViewGroup) view(R.id.ll_delivery_tank_fuel);
        assertEquals(2, rows.getChildCount());
        View propane = rows.getChildAt(0), oil = rows.getChildAt(1);
        // 150 gal of propane: 100 at the minimum price 2.99 and 50 at the maximum 2.69.
        enterGallons("150");
        assertEquals("$433.50", ((TextView) propane.findViewById(R.id.tv_estimated_cost)).getText().toString());

        // $100 of heating oil, then a tank reading of 30% for propane: (80 - 30)% of 250 = 125 gal.
        oil.findViewById(R.id.rb_amount).performClick();
        TextView dollars = oil.findViewById(R.id.et_gallons);
        dollars.requestFocus();
        dollars.setText("100");
        dollars.clearFocus();
        propane.findViewById(R.id.rb_tank_reading).performClick();
        Spinner gauge = propane.findViewById(R.id.sp_tank_gauge);
        gauge.setSelection(2);
        settle();
        assertEquals("$366.25", ((TextView) propane.findViewById(R.id.tv_estimated_cost)).getText().toString());
        assertEquals("Estimated total: $466.25", text(R.id.tv_order_total));

        // "Other" asks for a reading, which is added and chosen.
        gauge.setSelection(3);
        settle();
        Dialog other = latestDialog();
        ((EditText) other.findViewById(R.id.edtEnterApplianceName)).setText("15%");
        other.findViewById(R.id.btnOk).performClick();
        settle();
        assertEquals("15%", gauge.getSelectedItem());
    }


    @Test
    public void couponChosenFromTheCouponsTileIsAppliedOnThePreview() {
        openHome();
        logIn();
        idleUntil("the addresses", () -> new AddressDao(home).getAddress().size() > 0);
        current().getView().findViewById(R.id.ll_my_coupons).performClick();
        idleUntil("the coupons", () -> current() instanceof CouponFrag && couponButton("SAVE10") != null);
        couponButton("SAVE10").performClick();
        settle();
        chooseFuelTank();
        enterGallons("100");
        fillDetails("COD");
        preview();
        // SAVE10 takes 10% off the 317.79 of the first test once the taxes are in.
        idleUntil("the discount", () -> {
            settle();
            return text(R.id.tv_discount).startsWith("-$");
        });
        assertEquals("-$31.78", text(R.id.tv_discount));
        assertEquals("$286.01", text(R.id.tv_total_amount));
    }

    @Test
    public void previewUnderALocaleWithADecimalComma() {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            openOrderForm();
            enterGallons("100");
            fillDetails("COD");
            preview();
            assertEquals("$317.79", text(R.id.tv_total_amount));
            // A coupon's discount, placed, then read back by the order's invoice.
            applyCoupon("SAVE10");
            assertEquals("-$31.78", text(R.id.tv_discount));
            placeAndOpenInvoice();
            assertEquals("$286.01", text(R.id.tv_total_amount));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void cylinderSizeWithAUnitIsPricedOnThePreviewAndTheInvoice() {
        // The seed's 20 lb cylinder with its size written "20 lb".
        restartBackend(seed -> seed.getJSONArray("propane_cylinders").getJSONObject(0).put("tank_size", "20 lb"));
        openCylinderForm();
        fillDetails("COD");
        preview();
        // The small cylinder fee, as for a size of 20.
        assertEquals("$3.00", text(R.id.tv_delivery_fee));
        assertEquals("$34.48", text(R.id.tv_total_amount));
        placeAndOpenInvoice();
        assertEquals("$3.00", text(R.id.tv_delivery_fee));
        assertEquals("$34.48", text(R.id.tv_total_amount));
    }

    @Test
    public void decimalGallonsUnderProportionalPricesCostTheSameOnTheInvoiceAsOnThePreview() {
        // A division without an invoice title, whose order form and preview show an invoice.
        restartBackend(seed -> {
            seed.getJSONObject("company").getJSONObject("settings").put("fuel_price_enabled", "propotional_price");
            seed.getJSONArray("divisions").getJSONObject(0).getJSONObject("settings").remove("invoice_title");
        });
        openOrderForm();
        // 150.5 gal: 100 at the minimum price 2.99 and 50.5 at the maximum 2.69.
        enterGallons("150.5");
        fillDetails("COD");
        preview();
        String total = text(R.id.tv_total_amount);
        placeAndOpenInvoice();
        assertEquals("434.85", text(R.id.tv_cost));
        assertEquals(total, text(R.id.tv_total_amount));
    }
}
