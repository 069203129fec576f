/*
 * Drives the ads bridge that MainActivity registers under the script name "DzAds" by calling its
 * Java methods directly, then checks the banner box and the ready flags the page would see. The ad
 * and consent classes in this build answer loads by posting to the main looper, so a check made
 * before idle() sees the state before any load has answered. The use() helper fills the four
 * fields from one activity, and every check in a test shares them.
 */
package com.belmero.chlte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MainActivity activity;
    private ShadowWebView web;
    private AdsBridge ads;
    private ViewGroup box;

    /**
     * Runs every task queued on the paused main looper, which is where ad loads, banner loads and
     * the consent update deliver their results.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private void use(MainActivity a) {
        activity = a;
        web = shadowOf(App.web(a));
        // The object registered under the page's name is cast back to AdsBridge so the test can
        // call it without going through script.
        ads = (AdsBridge) web.getJavascriptInterface("DzAds");
        // The banner box is child 1 of the content column, just below the WebView at child 0.
        box = (ViewGroup) App.column(a).getChildAt(1);
    }

    /**
     * setup() has already created, started and resumed the activity before any test step runs.
     */
    private void launch() { use(App.launch(App.launcher()).get()); }

    @Test
    public void startPreloadsAdsAndShowsABannerAskedForEarlier() {
        // Only create() runs here, so the test reaches the bridge before start and resume and
        // before any posted load has answered.
        use(Robolectric.buildActivity(MainActivity.class, App.launcher()).create().get());
        ads.banner(true);
        // A banner asked for this early is not added yet, so the box stays empty until the queued
        // work runs.
        assertEquals(0, box.getChildCount());
        assertFalse(ads.interstitialReady());
        // After idle both full-screen ads report ready, and the earlier banner request is honoured
        // with exactly one child.
        idle();
        assertTrue(ads.interstitialReady());
        assertTrue(ads.rewardedReady());
        assertEquals(1, box.getChildCount());
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    @Test
    public void bannerShowsOnceLoadedHidesAndShowsAgain() {
        launch();
        ads.banner(true);
        // Once resumed, banner(true) adds the view at once, but the box stays GONE until the load
        // answers on the looper.
        View banner = box.getChildAt(0);
        assertNotNull(banner);
        assertEquals(View.GONE, box.getVisibility());
        idle();
        // idle() delivers onAdLoaded, which makes the box visible.
        assertEquals(View.VISIBLE, box.getVisibility());
        ads.banner(false);
        assertEquals(View.GONE, box.getVisibility());
        ads.banner(true);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(1, box.getChildCount());
        // Showing again reuses the same banner view instead of adding a second one.
        assertSame(banner, box.getChildAt(0));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void bannerLoadsAgainAfterAFailedLoad() {
        launch();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the banner's loadAd answers onAdFailedToLoad, so the box must
        // stay hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        ads.banner(true);
        idle();
        assertEquals(View.GONE, box.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        // A new request after the failure starts a fresh load, which now succeeds because the
        // network is restored.
        ads.banner(true);
        idle();
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    @Test
    public void switchingAdsOffHidesTheBannerAndKeepsCachedAds() {
        launch();
        ads.banner(true);
        idle();
        // Disabling hides the box and makes both ready checks false. Re-enabling reports both
        // ready again without idle, which shows that the loaded ads were kept rather than
        // reloaded.
        ads.setEnabled(false);
        assertEquals(View.GONE, box.getVisibility());
        assertFalse(ads.interstitialReady());
        assertFalse(ads.rewardedReady());
        ads.setEnabled(true);
        assertTrue(ads.interstitialReady());
        assertTrue(ads.rewardedReady());
    }

    @Test
    public void interstitialShowsThenWaits90SecondsFromDismissal() {
        launch();
        // The preloaded interstitial is shown and dismissed at once, so it is used up until the
        // reload posted on dismissal answers.
        ads.interstitial();
        assertFalse(ads.interstitialReady());
        idle();
        assertTrue(ads.interstitialReady());
        // A call made right after a dismissal leaves the freshly loaded ad unshown, so it stays
        // ready.
        ads.interstitial();
        assertTrue(ads.interstitialReady());
    }

    @Test
    public void gateShowsAReadyAdThenCallsThePage() {
        launch();
        // With ads switched off, the gate shows nothing and calls the page's onGateDone hook
        // straight away.
        ads.setEnabled(false);
        ads.interstitialGate();
        assertEquals("window.onGateDone && window.onGateDone()", web.getLastEvaluatedJavascript());
        ads.setEnabled(true);
        assertTrue(ads.interstitialReady());

        // Evaluating an empty script resets the shadow's last script, so the next assertion passes
        // only if the gate calls the page again.
        App.web(activity).evaluateJavascript("", null);
        ads.interstitialGate();
        assertEquals("window.onGateDone && window.onGateDone()", web.getLastEvaluatedJavascript());
        // This time the ready interstitial was shown, so it stays not ready until its reload
        // answers.
        assertFalse(ads.interstitialReady());
    }

    @Test
    public void rewardedReportsTheRewardOrNone() {
        launch();
        // The preloaded rewarded ad grants its reward before it is dismissed, so the page receives
        // true.
        ads.showRewarded();
        assertEquals("window.onRewardDone && window.onRewardDone(true)", web.getLastEvaluatedJavascript());
        // The reload has not answered yet because no idle() has run, so no ad is shown and the
        // page receives false.
        ads.showRewarded();
        assertEquals("window.onRewardDone && window.onRewardDone(false)", web.getLastEvaluatedJavascript());
        idle();
        assertTrue(ads.rewardedReady());
    }

    @Test
    public void adsAreAvailableWithTheRealUnits() throws Exception {
        launch();
        assertTrue(ads.available());
        // Each AdConfig getter returns the real unit id, and the manifest's ad application id
        // meta-data equals REAL_APP_ID.
        assertEquals(AdConfig.REAL_BANNER, AdConfig.banner());
        assertEquals(AdConfig.REAL_INTERSTITIAL, AdConfig.interstitial());
        assertEquals(AdConfig.REAL_REWARDED, AdConfig.rewarded());
        assertEquals(AdConfig.REAL_APP_ID, activity.getPackageManager()
            .getApplicationInfo("com.belmero.chlte", PackageManager.GET_META_DATA)
            .metaData.getString("com.google.android.gms.ads.APPLICATION_ID"));
    }
}
