/*
 * Unlike real Crashlytics, setString keys reach no crash report.
 */
package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter (not served by any registry): it writes what it is
 * given to the Android log and sends nothing.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void logException(Throwable exception) {
        Log.e(TAG, "logged exception", exception);
    }
}
