/*
 * Sends analytics events and user properties to Firebase Analytics through the AbsEventAble
 * interface. getInstance creates the instance lazily with double-checked locking. The constructor
 * reads the stored refusal flag and either marks statistics stopped or gets the FirebaseAnalytics
 * object and turns collection on. The analytics object is static, so it is shared by any instances
 * that are built, and it stays null after a refusal, which makes the logging methods no-ops.
 * stopStatistical sets the flag and also switches collection off in the SDK. Purchases become a
 * custom event routed through onSendEvent.
 */
package com.renrafen.lib.statistical.firebase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.autotestlib.AutoTestManger;
import com.renrafen.lib.statistical.AbsEventAble;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class FirebaseEvent extends AbsEventAble {

    /**
     * Static, and reassigned by every constructor call that finds no stored refusal.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static FirebaseEvent mFirebaseEvent;

    @RequiresPermission(allOf = {"android.permission.INTERNET"})
    public static FirebaseEvent getInstance(Context context) {
        if (mFirebaseEvent == null) {
            synchronized (FirebaseEvent.class) {
                if (mFirebaseEvent == null) {
                    mFirebaseEvent = new FirebaseEvent(context);
                }
            }
        }
        return mFirebaseEvent;
    }

    @SuppressLint("MissingPermission")
    public FirebaseEvent(Context context) {
        if (StatisticalLibPreference.isUserRefusedAuthorizeDataCollection(context)) {
            statisticalStopped = true;
        } else {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            mFirebaseAnalytics.setMinimumSessionDuration(100L);
        }
    }

    /**
     * maps must not be null, because it is iterated without a check. context is not used.
     */
    public void updateUserPropertys(Context context, Map<String, String> maps) {
        if (mFirebaseAnalytics != null) {
            for (Map.Entry<String, String> paramsEntry : maps.entrySet()) {
                mFirebaseAnalytics.setUserProperty(paramsEntry.getKey(), paramsEntry.getValue());
            }
        }
    }

    public void updateUserProperty(String propertyName, String propertyValue) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserProperty(propertyName, propertyValue);
        }
    }

    @Override
    public void onSendEvent(Context context, @NonNull String name, @Nullable String value, @Nullable Map<String, String> maps) {
        if (statisticalStopped) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (mFirebaseAnalytics != null) {
            if (maps == null)
                maps = new HashMap<>();

            if (!TextUtils.isEmpty(value)) {
                maps.put(name, value);
            }
            mFirebaseAnalytics.logEvent(name, getEventBundle(maps));

            Log.d("lib_statistical_tag",
                    "Firebase=Name:" + name + " map:" + maps.toString());
            AutoTestManger.setAutoTestLog(context,
                    "Firebase=Name:" + name, maps);
        }
    }

    @Override
    public void stopStatistical(Context context) {
        statisticalStopped = true;
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }
    }

    /**
     * A purchase is reported as "ltv_event" with the amount as a plain decimal string; currency
     * is ignored. For example, 1.99 is sent as "1.99". It goes through onSendEvent, so it is
     * dropped once stopped. logicalAmount must not be null.
     */
    @Override
    public void logPurchase(Context context, BigDecimal logicalAmount, Currency currency) {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("ltv_value", logicalAmount.toPlainString());
        // value is null here, so no extra parameter keyed by the event name is added.
        onSendEvent(context, "ltv_event", null, eventMap);
    }

    @NonNull
    private Bundle getEventBundle(@NonNull Map<String, String> eventMap) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> paramsEntry : eventMap.entrySet()) {
            bundle.putString(paramsEntry.getKey(), paramsEntry.getValue());
        }
        return bundle;
    }
}
