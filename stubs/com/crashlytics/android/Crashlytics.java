/*
 * Stand-in for the Crashlytics crash-reporting SDK, which no registry serves: it holds only the
 * calls the app makes and hands what they report to the device log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
