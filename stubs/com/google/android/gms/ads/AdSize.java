/*
 * Stand-in for the ad SDK's ad size, so that the project builds and runs without the SDK. The
 * adaptive size keeps the width asked for, in dp, with a banner's height of 50 dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    final int width, height;

    private AdSize(int width, int height) { this.width = width; this.height = height; }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
