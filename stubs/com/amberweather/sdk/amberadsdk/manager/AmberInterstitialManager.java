/*
 * Stand-in for the Amber ad SDK's interstitial manager (the SDK is not served here): it loads its
 * plain ad at once, on the main thread, and reports an error when the activity can show no ad.
 */
package com.amberweather.sdk.amberadsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;

public class AmberInterstitialManager {
    private final Context mContext;
    private final String mPlacementId;
    private final AmberInterstitialAdListener mListener;

    public AmberInterstitialManager(Context context, String appId, String placementId, AmberInterstitialAdListener listener) {
        mContext = context;
        mPlacementId = placementId;
        mListener = listener;
    }

    public void requestAd() {
        final AmberInterstitialAd ad = new AmberInterstitialAd(mContext, mPlacementId, mListener);
        mListener.onAdRequest(ad);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                    mListener.onAdLoaded(ad);
                } else {
                    mListener.onError("no activity to show the ad in");
                }
            }
        });
    }
}
