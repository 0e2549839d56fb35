package com.stripe.android;

import com.stripe.android.model.Token;

/**
 * Stand-in for the billing SDK's token callback: the answer to {@link Stripe#createToken}.
 */
public abstract class TokenCallback {

    public abstract void onSuccess(Token token);

    public abstract void onError(Exception error);
}
