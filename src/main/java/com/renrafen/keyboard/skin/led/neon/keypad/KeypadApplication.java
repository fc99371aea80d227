/*
 * Starts the Facebook and Umeng statistics SDKs once per process, before any activity or receiver
 * runs, using keys read from string resources.
 */
package com.renrafen.keyboard.skin.led.neon.keypad;

import android.app.Application;

import com.renrafen.lib.statistical.facebook.FacebookEvent;
import com.umeng.commonsdk.UMConfigure;

/**
 * Starts the statistics SDKs that the store screen relies on.
 */
public class KeypadApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FacebookEvent.getInstance().init(this, getString(R.string.facebook_app_id));
        // The channel name is always given as google_play, and the device is always reported as a
        // phone.
        UMConfigure.init(this, getString(R.string.umeng_app_key), "google_play", UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}
