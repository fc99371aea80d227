/*
 * Setup helper shared by the statistics and privacy tests: it clears the stopped flag on the
 * Firebase and Facebook sinks so each test starts with both sending.
 */
package com.renrafen.lib.statistical;

import android.content.Context;

import com.renrafen.lib.statistical.facebook.FacebookEvent;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;

/**
 * The statistics sinks live as long as the process, which here outlives a test: this starts them
 * again, as a new process would.
 */
public class Sinks {
    public static void restart(Context context) {
        new FirebaseEvent(context);
        FirebaseEvent.getInstance(context).statisticalStopped = false;
        FacebookEvent.getInstance().statisticalStopped = false;
    }
}
