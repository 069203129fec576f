/*
 * Stand-in for the ad SDK's interstitial load callback, so that the project builds and runs
 * without the SDK.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public interface InterstitialAdLoadCallback {
    void onAdLoaded(InterstitialAd ad);
    void onAdFailedToLoad(LoadAdError e);
}
