/*
 * Decides whether the ad tips use their highlight form, based on how long ago the app was first
 * installed.
 */
package com.renrafen.keyboardlib.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AdTipsUtils {
    /**
     * 24 hours in milliseconds, which is 86,400,000.
     */
    private static final long HILIGHT_PERIOD_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * The highlight period is the first 24 hours after the app's first install.
     */
    public static boolean showHilightAdTips(Context context) {
        try {
            long firstInstallTime = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // Example: an app installed 1,000 ms ago gives 1,000 < 86,400,000, so this is true. A
            // first install time of 0 gives the whole current epoch time, so this is false.
            return System.currentTimeMillis() - firstInstallTime < HILIGHT_PERIOD_MILLIS;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, it is treated as outside the period.
            return false;
        }
    }
}
