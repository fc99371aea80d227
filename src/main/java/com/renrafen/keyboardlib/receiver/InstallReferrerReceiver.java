/*
 * Receives the referrer broadcast and saves its referrer extra through Preference.
 */
package com.renrafen.keyboardlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrafen.keyboardlib.preference.Preference;

/**
 * Stores the referrer that the store hands the app on install, where Preference.getReferrer reads
 * it.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // A broadcast with no referrer extra leaves any earlier stored value in place.
        if (referrer != null) {
            Preference.setReferrer(context, referrer);
        }
    }
}
