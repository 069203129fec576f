/*
 * Stand-in for the ad SDK's full-screen callback, so that the project builds and runs without the
 * SDK.
 */
package com.google.android.gms.ads;

public interface FullScreenContentCallback {
    void onAdDismissedFullScreenContent();
    void onAdFailedToShowFullScreenContent(AdError e);
}
