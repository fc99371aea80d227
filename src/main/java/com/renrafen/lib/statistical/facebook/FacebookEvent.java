/*
 * Sends analytics events, user properties and purchases to the Facebook app events logger through
 * the AbsEventAble interface, using one eagerly created instance. init has to run first. It either
 * marks statistics stopped, because the stored preference says the user refused data collection,
 * or configures the SDK and creates the logger. Each logging method checks the logger for null, so
 * calls made before init, or after a refusal, do nothing. Event parameters are copied into a
 * string Bundle before they reach the SDK.
 */
package com.renrafen.lib.statistical.facebook;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.autotestlib.AutoTestManger;
import com.renrafen.lib.statistical.AbsEventAble;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class FacebookEvent extends AbsEventAble {

    /**
     * Created when the class loads. The private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final FacebookEvent mInstance = new FacebookEvent();
    /**
     * Stays null until init runs without a stored refusal.
     */
    private AppEventsLogger mAppEventsLogger;

    public static final FacebookEvent getInstance() {
        return mInstance;
    }

    private FacebookEvent() {
    }

    /**
     * The application id is set before sdkInitialize. The refusal preference is read only here, so
     * consent given later does not create the logger until init is called again.
     */
    public void init(Context context, String facebookId) {
        if (StatisticalLibPreference.isUserRefusedAuthorizeDataCollection(context)) {
            statisticalStopped = true;
        } else {
            FacebookSdk.setApplicationId(facebookId);
            FacebookSdk.sdkInitialize(context.getApplicationContext());
            AppEventsLogger.activateApp(context);
            mAppEventsLogger = AppEventsLogger.newLogger(context);
        }
    }

    /**
     * Does nothing when maps is null. context is not used, and the response is ignored.
     */
    public void updateUserProperties(Context context, Map<String, String> maps) {
        if (mAppEventsLogger != null && maps != null) {
            Bundle bundle = getEventBundle(maps);
            AppEventsLogger.updateUserProperties(bundle, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {

                }
            });
        }
    }

    public void updateUserProperty(String propertyName, String propertyValue) {
        if (mAppEventsLogger != null) {
            Bundle bundle = new Bundle();
            bundle.putString(propertyName, propertyValue);
            AppEventsLogger.updateUserProperties(bundle, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {

                }
            });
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

        if (mAppEventsLogger != null) {
            if (maps == null)
                maps = new HashMap<>();

            if (!TextUtils.isEmpty(value)) {
                maps.put(name, value);
            }

            mAppEventsLogger.logEvent(name, getEventBundle(maps));

            Log.d("lib_statistical_tag",
                    "Facebook=Name:" + name + " map:" + maps.toString());
            AutoTestManger.setAutoTestLog(context,
                    "Facebook=Name:" + name, maps);
        }
    }

    @Override
    public void stopStatistical(Context context) {
        statisticalStopped = true;
    }

    @Override
    public void logPurchase(Context context, BigDecimal logicalAmount, Currency currency) {
        if (mAppEventsLogger != null) {
            mAppEventsLogger.logPurchase(logicalAmount, currency);
        }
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
