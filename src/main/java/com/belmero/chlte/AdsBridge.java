/*
 * Connects a WebView page to the Google Mobile Ads SDK. The page calls the @JavascriptInterface
 * methods, and results go back by evaluating window.onGateDone or window.onRewardDone in the page.
 * start() asks the User Messaging Platform for consent, then initializes the SDK once, after which
 * both full-screen ads are preloaded and any banner requested earlier is shown. Each full-screen
 * ad sits in one field, is taken out before showing, and is reloaded after dismissal or a failed
 * show, so at most one of each kind is cached. Field changes are posted through runOnUiThread
 * because JavaScript calls arrive on a background thread.
 */
package com.belmero.chlte;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class AdsBridge {

    private final Activity act;
    /**
     * Container that only has its visibility toggled here; the AdView is added to it once.
     */
    private final ViewGroup bannerBox;
    private AdView banner;
    private volatile InterstitialAd interstitial;
    /**
     * started becomes true once initSdk runs, loading blocks a second concurrent interstitial
     * load, enabled is the page's on/off switch, and wantBanner keeps the last banner request so
     * afterInit can honour one made before the SDK was ready.
     */
    private volatile boolean started = false, loading = false, enabled = true, wantBanner = false;
    /**
     * Time in milliseconds when the last interstitial was dismissed; only interstitial() checks it
     * against the 90-second gap.
     */
    private long lastShown = 0L;
    private WebView web;

    public AdsBridge(Activity act, ViewGroup bannerBox) {
        this.act = act;
        this.bannerBox = bannerBox;
    }

    public void setWeb(WebView w) { this.web = w; }

    /**
     * Consent success, consent failure and any thrown exception all end in initSdk, so ads still
     * initialize when the consent lookup fails.
     */
    public void start() {
        try {
            ConsentRequestParameters p = new ConsentRequestParameters.Builder().build();
            UserMessagingPlatform.getConsentInformation(act)
                .requestConsentInfoUpdate(act, p, () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(act, err -> initSdk());
                }, err -> initSdk());
        } catch (Throwable t) { initSdk(); }
    }

    private void initSdk() {
        // Several routes can reach this method; the flag makes every call after the first a no-op.
        if (started) return;
        started = true;
        try {
            // The init callback may arrive off the UI thread, so afterInit is posted to it.
            MobileAds.initialize(act, s -> act.runOnUiThread(this::afterInit));
        } catch (Throwable t) { started = false; }
    }

    private void afterInit() { loadInterstitial();
        loadRewarded();
        if (wantBanner) banner(true); }

    private void loadInterstitial() {
        // Nothing is loaded before init, while a load is in flight, or when an ad is already
        // cached.
        if (!started || loading || interstitial != null) return;
        loading = true;
        try {
            InterstitialAd.load(act, AdConfig.interstitial(), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    public void onAdLoaded(InterstitialAd ad) { interstitial = ad; loading = false; }
                    // Clearing loading on failure lets the next interstitial() or
                    // interstitialGate() call retry.
                    public void onAdFailedToLoad(LoadAdError e) { interstitial = null; loading = false; }
                });
        } catch (Throwable t) { loading = false; }
    }

    @JavascriptInterface
    public void setEnabled(boolean on) {
        // Cached ads are kept; the ready checks report false until the page enables ads again.
        act.runOnUiThread(() -> { enabled = on; if (!on) hideBanner(); });
    }

    @JavascriptInterface
    public void banner(boolean show) {
        // Written on the calling thread before posting, so afterInit sees requests made before the
        // SDK started.
        wantBanner = show;
        act.runOnUiThread(() -> {
            try {
                // The AdView is kept when hiding, so a later call can show it again without
                // reloading.
                if (!show || !enabled || !started) { hideBanner(); return; }
                // The AdView is created once; the container is re-shown if it holds an ad, and
                // otherwise an ad is loaded, at first or again after a failed load.
                if (banner == null) {
                    banner = new AdView(act);
                    banner.setAdUnitId(AdConfig.banner());
                    banner.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            // The box becomes visible only once an ad has loaded, so an empty box
                            // never takes space, and only if the banner is still wanted.
                            if (wantBanner && enabled) bannerBox.setVisibility(View.VISIBLE);
                        }
                        public void onAdFailedToLoad(LoadAdError e) { hideBanner(); }
                    });
                    float density = act.getResources().getDisplayMetrics().density;
                    // The adaptive size needs the width in dp: 1080 px at density 2.75 gives
                    // 392.7, truncated to 392.
                    int w = (int) (act.getResources().getDisplayMetrics().widthPixels / density);
                    banner.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(act, w));
                    bannerBox.addView(banner, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                if (banner.getHeight() > 0) {
                    bannerBox.setVisibility(View.VISIBLE);
                } else {
                    banner.loadAd(new AdRequest.Builder().build());
                }
            } catch (Throwable t) { hideBanner(); }
        });
    }

    private void hideBanner() {
        // Exceptions are swallowed so this can run from catch blocks and failure callbacks.
        try { bannerBox.setVisibility(View.GONE); } catch (Throwable t) {}
    }

    @JavascriptInterface
    public void interstitial() {
        act.runOnUiThread(() -> {
            try {
                // With ads disabled or no ad cached, the call only starts a load, and nothing is
                // shown this time.
                if (!enabled || interstitial == null) { loadInterstitial(); return; }
                long now = System.currentTimeMillis();
                // At most one interstitial every 90 seconds.
                if (now - lastShown < 90000) return;
                // Taken out of the field first, so the same ad cannot be shown twice and
                // loadInterstitial may fetch the next one. For the gap check above, dismissal at
                // 100000 ms and a call at 150000 ms gives 50000, under 90000, so the call returns
                // and the ad stays cached.
                InterstitialAd ad = interstitial;
                interstitial = null;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    public void onAdDismissedFullScreenContent() {
                        // The gap is measured from dismissal, not from when the ad was shown.
                        lastShown = System.currentTimeMillis();
                        loadInterstitial();
                    }
                    public void onAdFailedToShowFullScreenContent(AdError e) { loadInterstitial(); }
                });
                ad.show(act);
            } catch (Throwable t) {}
        });
    }

    /**
     * Cached rewarded ad, its in-flight flag, and whether the reward listener fired during the
     * current show.
     */
    private volatile RewardedAd rewarded;
    private boolean rewardLoading = false;
    private boolean earned = false;

    private void loadRewarded() {
        try {
            if (!started || rewardLoading || rewarded != null) return;
            String unit = AdConfig.rewarded();
            // An empty unit id skips loading, so rewardedReady stays false.
            if (unit.isEmpty()) return;
            rewardLoading = true;
            RewardedAd.load(act, unit, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    public void onAdLoaded(RewardedAd ad) { rewarded = ad; rewardLoading = false; }
                    public void onAdFailedToLoad(LoadAdError e) { rewarded = null; rewardLoading = false; }
                });
        } catch (Throwable t) { rewardLoading = false; }
    }

    @JavascriptInterface
    public boolean rewardedReady() {
        // Polled by the page before it offers a rewarded ad; it reads the fields directly.
        return started && enabled && rewarded != null;
    }

    @JavascriptInterface
    public boolean interstitialReady() {
        return started && enabled && interstitial != null;
    }

    private void gateDone() {
        // Calls the page callback only if the page defined it, on the UI thread because ad
        // callbacks may arrive elsewhere.
        try { act.runOnUiThread(() -> { try { if (web != null) web.evaluateJavascript("window.onGateDone && window.onGateDone()", null); } catch (Throwable ignored) {} }); } catch (Throwable ignored) {}
    }

    @JavascriptInterface
    public void interstitialGate() {
        // Shows an interstitial if one is ready; the page is notified once it is over or skipped.
        act.runOnUiThread(() -> {
            try {
                // Unlike interstitial(), this path has no 90-second check, and every route below
                // ends in gateDone.
                if (enabled && interstitial != null) {
                    InterstitialAd ad = interstitial;
                    interstitial = null;
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        public void onAdDismissedFullScreenContent() {
                            lastShown = System.currentTimeMillis();
                            loadInterstitial();
                            gateDone();
                        }
                        public void onAdFailedToShowFullScreenContent(AdError e) { loadInterstitial(); gateDone(); }
                    });
                    ad.show(act);
                    return;
                }
                // With no ad ready, the page carries on at once while a load starts for next time.
                loadInterstitial();
                gateDone();
            } catch (Throwable t) { gateDone(); }
        });
    }

    private void rewardDone(boolean ok) {
        // ok is spliced in as a literal, so the page runs window.onRewardDone(true) or
        // window.onRewardDone(false).
        try { act.runOnUiThread(() -> { try { if (web != null) web.evaluateJavascript("window.onRewardDone && window.onRewardDone(" + ok + ")", null); } catch (Throwable ignored) {} }); } catch (Throwable ignored) {}
    }

    @JavascriptInterface
    public void showRewarded() {
        act.runOnUiThread(() -> {
            try {
                // With no ad cached, the page is told at once that no reward was given.
                if (rewarded == null) { loadRewarded(); rewardDone(false); return; }
                RewardedAd ad = rewarded;
                rewarded = null;
                // Reset for every show; the listener sets it and dismissal reports it, so closing
                // the ad early reports false.
                earned = false;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    public void onAdDismissedFullScreenContent() {
                        rewardDone(earned);
                        loadRewarded();
                    }
                    public void onAdFailedToShowFullScreenContent(AdError e) { rewardDone(false); loadRewarded(); }
                });
                ad.show(act, new OnUserEarnedRewardListener() {
                    public void onUserEarnedReward(RewardItem item) { earned = true; }
                });
            } catch (Throwable t) { rewardDone(false); }
        });
    }

    @JavascriptInterface
    public boolean available() { return true; }

    /**
     * Called by the activity's lifecycle methods; banner stays null until a banner is first
     * requested while ads are enabled and started.
     */
    public void pause()  { try { if (banner != null) banner.pause(); } catch (Throwable t) {} }
    public void resume() { try { if (banner != null) banner.resume(); } catch (Throwable t) {} }
    public void destroy() { try { if (banner != null) banner.destroy(); } catch (Throwable t) {} }
}
