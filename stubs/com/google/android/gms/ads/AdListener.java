/*
 * Stand-in for the ad SDK's banner listener, so that the project builds and runs without the SDK.
 */
package com.google.android.gms.ads;

public interface AdListener {
    void onAdLoaded();
    void onAdFailedToLoad(LoadAdError e);
}
