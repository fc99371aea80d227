/*
 * Stand-in for the Amber ad SDK's interstitial listener (the SDK is not served here).
 */
package com.amberweather.sdk.amberadsdk.interstitial.base;

public interface AmberInterstitialAdListener {
    void onError(String message);

    void onAdLoaded(AmberInterstitialAd amberInterstitialAd);

    void onAdClose(AmberInterstitialAd amberInterstitialAd);

    void onAdClicked(AmberInterstitialAd amberInterstitialAd);

    void onAdRequest(AmberInterstitialAd amberInterstitialAd);

    void onLoggingImpression(AmberInterstitialAd amberInterstitialAd);
}
