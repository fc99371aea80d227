/*
 * Keeps the stored install referrer in the keyboardlib_preference file. InstallReferrerReceiver
 * writes it and getReferrer reads it.
 */
package com.renrafen.keyboardlib.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
    private static final String KEY_REFERRER = "referrer";

    /**
     * The install referrer that the store handed the app, or "" until it has.
     */
    public static String getReferrer(Context context) {
        return getPreferences(context).getString(KEY_REFERRER, "");
    }

    public static void setReferrer(Context context, String referrer) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after this call already sees the new referrer.
        getPreferences(context).edit().putString(KEY_REFERRER, referrer).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("keyboardlib_preference", Context.MODE_PRIVATE);
    }
}
