/*
 * Reads the flag that controls the long ad tips in the store header from the ad_preference file.
 */
package com.renrafen.keyboardlib.preference;

import android.content.Context;

public class AdPreference {
    /**
     * Whether the header's long ad tips show: a stored flag, true until it is set.
     */
    public static boolean isShow(Context context) {
        return context.getSharedPreferences("ad_preference", Context.MODE_PRIVATE).getBoolean("is_show", true);
    }
}
