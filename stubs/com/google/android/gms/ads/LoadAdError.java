/*
 * Stand-in for the ad SDK's load error, so that the project builds and runs without the SDK.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {}
