/*
 * Sends each statistics event to the Firebase and Facebook sinks in turn, and stops them all at
 * once.
 */
package com.renrafen.lib.statistical;

import android.content.Context;

import com.renrafen.lib.statistical.facebook.FacebookEvent;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;

import java.util.Map;

/**
 * Sends each event to every statistics sink, and stops them all.
 */
public class StatisticalManager {
    private static final StatisticalManager mInstance = new StatisticalManager();

    public static StatisticalManager getInstance() {
        return mInstance;
    }

    private StatisticalManager() {
    }

    public void sendAllEvent(Context context, String name) {
        // Sends the event with no parameters, so each sink receives null for the map.
        sendAllEvent(context, name, null);
    }

    public void sendAllEvent(Context context, String name, Map<String, String> params) {
        for (AbsEventAble event : getAllEvents(context)) {
            // The value argument is always null when called from here. Only the name and
            // parameters vary.
            event.onSendEvent(context, name, null, params);
        }
    }

    public void stopAllEvent(Context context) {
        for (AbsEventAble event : getAllEvents(context)) {
            event.stopStatistical(context);
        }
    }

    private AbsEventAble[] getAllEvents(Context context) {
        // Builds a new array on every call, but getInstance may return the same sinks each time.
        // The Firebase sink is always reached before the Facebook one.
        return new AbsEventAble[]{FirebaseEvent.getInstance(context), FacebookEvent.getInstance()};
    }
}
