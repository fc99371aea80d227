/*
 * Stand-in for the Amber ad SDK's interstitial ad (the SDK is not served here): a plain full-screen
 * ad that names its placement and closes with its close word.
 */
package com.amberweather.sdk.amberadsdk.interstitial.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AmberInterstitialAd {
    private final Context mContext;
    private final String mPlacementId;
    private final AmberInterstitialAdListener mListener;

    public AmberInterstitialAd(Context context, String placementId, AmberInterstitialAdListener listener) {
        mContext = context;
        mPlacementId = placementId;
        mListener = listener;
    }

    public void showAd() {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView content = new TextView(mContext);
        content.setText("Ad: " + mPlacementId + "\n\nClose");
        content.setTextColor(Color.WHITE);
        content.setGravity(Gravity.CENTER);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mListener.onAdClose(AmberInterstitialAd.this);
            }
        });
        dialog.show();
        mListener.onLoggingImpression(this);
    }
}
