package com.splunk.mint;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the crash-reporting library, which no registry serves. It reports nothing: starting
 * a session only logs that it was asked for.
 */
public class Mint {

    /** Logs the request to start a crash-reporting session; nothing is sent anywhere. */
    public static void initAndStartSession(Application application, String apiKey) {
        Log.d("Mint", "crash reporting stand-in: no session started");
    }
}
