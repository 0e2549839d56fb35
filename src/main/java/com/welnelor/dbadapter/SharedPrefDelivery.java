package com.welnelor.dbadapter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The delivery form's saved state, in its own preferences file; cleared on sign-out.
 */
public class SharedPrefDelivery {

    private static final String PREF_NAME = "delivery_pref";
    private static final String SHOW_ALERT = "show_alert";
    private static final String DIALOG_VALUE = "dialog_value";
    private static final String SAME_AS_BILLING = "same_as_billing_address_check";
    private static final String PREVIOUS_FORM = "previous_form_for_address";
    private static final String FUEL_CYLINDER_BOTH = "fuel_cylinder_both";

    private final SharedPreferences pref;

    public SharedPrefDelivery(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Whether the previous-orders alert is shown; true until the user turns it off. */
    public boolean get_SHOW_ALERT() {
        return pref.getBoolean(SHOW_ALERT, true);
    }

    public void set_SHOW_ALERT(boolean show) {
        pref.edit().putBoolean(SHOW_ALERT, show).apply();
    }

    /** "yes" when the first address is restored from the previous order; never null. */
    public String getDiaogValue() {
        return pref.getString(DIALOG_VALUE, "");
    }

    /** Whether the delivery address is the same as the billing address. */
    public boolean getIS_SAME_AS_BILLING_ADDRESS_CHECK() {
        return pref.getBoolean(SAME_AS_BILLING, false);
    }

    /** Whether the previous order's inputs are being restored into the form. */
    public boolean getIsPreviousFormForAddress() {
        return pref.getBoolean(PREVIOUS_FORM, false);
    }

    /** Stores the last order's fuel option: "FuelTank", "CylinderTank" or "both". */
    public void setFuelCylinderBoth(String fuelOption) {
        pref.edit().putString(FUEL_CYLINDER_BOTH, fuelOption).apply();
    }

    /** Clears every value. */
    public void clearSharePrefDelivery() {
        pref.edit().clear().apply();
    }
}
