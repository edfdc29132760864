/*
 * Stand-in for the crash-report service's client, which no registry here serves: the service is
 * not rebuilt, and what the app reports is written to android.util.Log so swallowed errors can be
 * seen.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void setCustomKey(String key, int value) {
        Log.d(TAG, key + "=" + value);
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, key + "=" + value);
    }

    /**
     * Only logged here; Crashlytics would report a non-fatal.
     */
    public void recordException(Throwable throwable) {
        Log.e(TAG, "recorded exception", throwable);
    }
}
