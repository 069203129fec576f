/*
 * Stand-in for the ad SDK's error type, so that the project builds and runs without the SDK.
 */
package com.google.android.gms.ads;

public class AdError {}
