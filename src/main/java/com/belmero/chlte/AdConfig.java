/*
 * Holds the ad unit identifiers and chooses between the test set and the real set with one
 * compile-time switch, so callers ask for a unit by its kind only.
 */
package com.belmero.chlte;

public final class AdConfig {
    private AdConfig() {}
    /**
     * While this is false, banner(), interstitial() and rewarded() always return the REAL_ values.
     */
    public static final boolean TEST = false;
    public static final String TEST_BANNER       = "ca-app-pub-3940256099942544/6300978111";
    public static final String TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    public static final String TEST_REWARDED     = "ca-app-pub-3940256099942544/5224354917";
    public static final String REAL_APP_ID       = "YOUR_ADMOB_APP_ID";
    public static final String REAL_BANNER       = "YOUR_BANNER_AD_UNIT_ID";
    public static final String REAL_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String REAL_REWARDED     = "YOUR_REWARDED_AD_UNIT_ID";

    public static String banner()       { return TEST ? TEST_BANNER       : REAL_BANNER; }
    public static String interstitial() { return TEST ? TEST_INTERSTITIAL : REAL_INTERSTITIAL; }
    public static String rewarded()     { return TEST ? TEST_REWARDED     : REAL_REWARDED; }
}
