/*
 * Counts how many times the app has been opened, in the app_use_info preferences. Every caller
 * shares one instance.
 */
package com.renrafen.lib.appuser;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How the user uses the app: the number of times it was opened.
 */
public class AppUseInfo {
    private static final AppUseInfo mInstance = new AppUseInfo();
    private static final String KEY_OPEN_COUNT = "open_count";

    public static AppUseInfo getInstance(Context context) {
        return mInstance;
    }

    private AppUseInfo() {
    }

    public void addOpenCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("app_use_info", Context.MODE_PRIVATE);
        // The count starts at 0 when nothing is stored, so the first call stores 1. This is a
        // read-then-write, and two calls racing could store the same number.
        preferences.edit().putInt(KEY_OPEN_COUNT, preferences.getInt(KEY_OPEN_COUNT, 0) + 1).apply();
    }
}
