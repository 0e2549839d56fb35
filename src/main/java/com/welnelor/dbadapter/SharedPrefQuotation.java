package com.welnelor.dbadapter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The quote form's saved draft, in its own preferences file; cleared on sign-out.
 */
public class SharedPrefQuotation {

    private static final String PREF_NAME = "quotation_pref";
    private static final String QUOTE_DRAFT = "quote_draft";

    private final SharedPreferences pref;

    public SharedPrefQuotation(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The saved draft of the quote form as JSON text, or "" when none. */
    public String getQuoteDraft() {
        return pref.getString(QUOTE_DRAFT, "");
    }

    public void setQuoteDraft(String draft) {
        pref.edit().putString(QUOTE_DRAFT, draft).apply();
    }

    /** Clears every value. */
    public void clearSharePrefQuotes() {
        pref.edit().clear().apply();
    }
}
