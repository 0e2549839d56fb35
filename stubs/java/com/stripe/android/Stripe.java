package com.stripe.android;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

/**
 * Stand-in for the billing SDK, which is not rebuilt here. It answers every token request unpaid,
 * through onError. Only code among the tests may set {@link #approved}, to answer with a token.
 */
public class Stripe {

    /** Set by tests alone: when true, a valid card gets a token. */
    public static boolean approved;

    public void createToken(Card card, String publishableKey, TokenCallback callback) {
        if (!card.validateCard()) {
            callback.onError(new IllegalArgumentException("Your card's details are invalid."));
        } else if (!approved) {
            callback.onError(new IllegalStateException("Card declined: payments are not taken here."));
        } else {
            callback.onSuccess(new Token("tok_" + Long.toHexString(System.nanoTime())));
        }
    }
}
