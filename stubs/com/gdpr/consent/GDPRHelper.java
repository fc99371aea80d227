/*
 * Stand-in for the com.gdpr.consent service (not served here). It answers, on the main thread, from
 * the network country that the device reports: EEA for a country in the EEA, NOT_EEA for another
 * one, and a failure when the device reports none.
 */
package com.gdpr.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class GDPRHelper {
    private static final String EEA_COUNTRIES = "AT BE BG HR CY CZ DK EE FI FR DE GR HU IE IT LV LT LU MT NL PL PT RO SK SI ES SE IS LI NO";

    public static void requestConsentInfo(Context context, boolean online, final ConsentInfoUpdateListener listener) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String country = telephonyManager.getNetworkCountryIso();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(country)) {
                    listener.onRequestFail();
                } else if (EEA_COUNTRIES.contains(country.toUpperCase(Locale.US))) {
                    listener.onRequestSuccess(ConsentInfoStatus.EEA);
                } else {
                    listener.onRequestSuccess(ConsentInfoStatus.NOT_EEA);
                }
            }
        });
    }
}
