// Stand-in for the push host's service class (com.google.firebase.messaging). It is not the
// real library: no push host is reached. Whoever delivers a push (a test, or a tool that plays
// the host) calls onNewToken and onMessageReceived on the running service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base class of the app's push service. Subclasses override the two callbacks.
 */
public abstract class FirebaseMessagingService extends Service {

    /**
     * Called when the push host hands out a new device token.
     */
    public void onNewToken(String token) {
    }

    /**
     * Called when a push message arrives.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
