/*
 * Stand-in for Firebase Analytics, which no registry here serves: while collection is enabled it
 * writes each event and user property to the log, and sends nothing anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();
    private boolean mCollectionEnabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    /**
     * Ignored in this stub, unlike Firebase, which waits this long of engagement before starting a
     * session.
     */
    public void setMinimumSessionDuration(long milliseconds) {
    }

    public void setUserProperty(String name, String value) {
        if (mCollectionEnabled) {
            Log.d(TAG, "user property " + name + "=" + value);
        }
    }

    public void logEvent(String name, Bundle params) {
        if (mCollectionEnabled) {
            Log.d(TAG, "event " + name + " " + params.keySet());
        }
    }
}
