/*
 * Stand-in for the ad SDK's reward item, so that the project builds and runs without the SDK.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {}
