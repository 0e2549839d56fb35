package com.google.firebase.messaging;

/**
 * Stand-in for the push-messaging client, whose host these machines can't reach. It does nothing.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enabled) {
    }
}
