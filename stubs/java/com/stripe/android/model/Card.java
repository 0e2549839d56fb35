package com.stripe.android.model;

import java.util.Calendar;

/**
 * Stand-in for the billing SDK's card, with plain checks: the number's digits and Luhn sum, the
 * CVC, and an expiry month and year that are not past.
 */
public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    public String getNumber() {
        return number;
    }

    /** True when the number has 12 to 19 digits and passes the Luhn check. */
    public boolean validateNumber() {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** True for three or four digits. */
    public boolean validateCVC() {
        return cvc != null && cvc.matches("\\d{3,4}");
    }

    public boolean validateExpMonth() {
        return expMonth != null && expMonth >= 1 && expMonth <= 12;
    }

    /** True when the year (two or four digits) is this year or later. */
    public boolean validateExpYear() {
        return expYear != null && fullYear() >= Calendar.getInstance().get(Calendar.YEAR);
    }

    /** True when the month and year are valid and the month has not passed. */
    public boolean validateExpiryDate() {
        if (!validateExpMonth() || !validateExpYear()) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        return fullYear() > now.get(Calendar.YEAR) || expMonth >= now.get(Calendar.MONTH) + 1;
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    private int fullYear() {
        return expYear < 100 ? 2000 + expYear : expYear;
    }
}
