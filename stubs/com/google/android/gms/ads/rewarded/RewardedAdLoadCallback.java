/*
 * Stand-in for the ad SDK's rewarded load callback, so that the project builds and runs without
 * the SDK.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public interface RewardedAdLoadCallback {
    void onAdLoaded(RewardedAd ad);
    void onAdFailedToLoad(LoadAdError e);
}
