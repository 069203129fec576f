/*
 * Stand-in for the ad SDK's ad request, so that the project builds and runs without the SDK.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
