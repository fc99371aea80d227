/*
 * Stores the user's data collection consent state in the lib_statistical preferences. Each flag
 * has a getter and a setter. The privacy and GDPR dialog flags can only be set to true, so once
 * they are set they stay set.
 */
package com.renrafen.lib.statistical;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The consent state: refusal, which dialogs were shown, and the EEA state (0 not decided yet, 1 EEA,
 * 2 not EEA).
 */
public class StatisticalLibPreference {
    /**
     * These key strings are what is on disk. Renaming one makes existing users' stored choices
     * read as defaults.
     */
    private static final String KEY_USER_REFUSED = "user_refused_authorize_data_collection";
    private static final String KEY_SHOWED_PRIVACY_DIALOG = "has_showed_privacy_dialog";
    private static final String KEY_SHOWED_GDPR_DIALOG = "has_showed_gdpr_dialog";
    private static final String KEY_IS_EEA_USER = "is_eea_user";

    public static boolean isUserRefusedAuthorizeDataCollection(Context context) {
        // A user who was never asked reads as not refused.
        return getPreferences(context).getBoolean(KEY_USER_REFUSED, false);
    }

    public static void setUserRefusedAuthorizeDataCollection(Context context, boolean refused) {
        getPreferences(context).edit().putBoolean(KEY_USER_REFUSED, refused).apply();
    }

    public static boolean hasShowedPrivacyDialog(Context context) {
        return getPreferences(context).getBoolean(KEY_SHOWED_PRIVACY_DIALOG, false);
    }

    public static void setHasShowedPrivacyDialog(Context context) {
        // The setter takes no value and always stores true.
        getPreferences(context).edit().putBoolean(KEY_SHOWED_PRIVACY_DIALOG, true).apply();
    }

    public static boolean hasShowedGDPRDialog(Context context) {
        return getPreferences(context).getBoolean(KEY_SHOWED_GDPR_DIALOG, false);
    }

    public static void setHasShowedGDPRDialog(Context context) {
        getPreferences(context).edit().putBoolean(KEY_SHOWED_GDPR_DIALOG, true).apply();
    }

    public static int getIsEEAUser(Context context) {
        // Until setIsEEAUser is called, this returns 0, meaning not decided.
        return getPreferences(context).getInt(KEY_IS_EEA_USER, 0);
    }

    /**
     * Callers pass 0, 1 or 2, as described on the class. Any other number is stored unchanged.
     */
    public static void setIsEEAUser(Context context, int eeaState) {
        getPreferences(context).edit().putInt(KEY_IS_EEA_USER, eeaState).apply();
    }

    public static boolean notEEAUser(Context context) {
        // Only state 2 counts here. An undecided user (0) is not treated as non-EEA, so checks
        // that use this treat undecided users like EEA users.
        return getIsEEAUser(context) == 2;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("lib_statistical", Context.MODE_PRIVATE);
    }
}
