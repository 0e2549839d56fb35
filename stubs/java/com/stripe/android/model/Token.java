package com.stripe.android.model;

/**
 * Stand-in for the billing SDK's card token. The billing stand-in never issues one; only tests
 * build it.
 */
public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
