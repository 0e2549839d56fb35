/*
 * Rewrites a phone field as it is edited into three, three and four digits joined by dashes,
 * dropping non-digits and any digit past the tenth.
 */
package com.welnelor.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a phone number field as XXX-XXX-XXXX while the user types.
 */
public class GenericTextWatcher implements TextWatcher {

    /**
     * True while afterTextChanged replaces the text. The replace fires the watcher again, and this
     * flag makes that nested call return at once instead of recursing.
     */
    private boolean editing;

    public GenericTextWatcher(EditText editText) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing) return;
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 10) digits = digits.substring(0, 10);
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A dash goes before the fourth and seventh digits: "5551234567" becomes
            // "555-123-4567", and a partly typed "5551" becomes "555-1".
            if (i == 3 || i == 6) formatted.append('-');
            formatted.append(digits.charAt(i));
        }
        // Replacing only when the text differs means the second pass sees matching text and makes
        // no further edit.
        if (!formatted.toString().equals(s.toString())) {
            editing = true;
            s.replace(0, s.length(), formatted.toString());
            editing = false;
        }
    }
}
