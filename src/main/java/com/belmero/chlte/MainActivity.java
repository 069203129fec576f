/*
 * Hosts a WebView app whose pages are served from the APK's www assets under the host
 * appassets.local, and injects native bridges: NStore for persistent key/value strings, DzNav for
 * navigation, AndroidCopy for the clipboard and DzAds for ads. Links to other hosts open in other
 * apps. A redirect that arrives as an intent with the G_SCHEME scheme is held in pendingLink and
 * passed to window.onOAuthReturn once the page can take it. Pause, resume and back presses are
 * forwarded to the page, the WebView and the ads bridge in a set order.
 */
package com.belmero.chlte;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONObject;

public class MainActivity extends Activity {
    private AdsBridge ads;
    private WebView web;
    /**
     * Every request to this host is answered from assets by shouldInterceptRequest, either with
     * the file or with an empty 404.
     */
    private static final String HOST = "appassets.local";
    private static final String CHESS_HOME = "https://appassets.local/index.html";
    private static final String G_SCHEME = "com.googleusercontent.apps.YOUR_CLIENT_ID";

    /**
     * Holds at most one link; a newer intent replaces one that has not been delivered yet.
     */
    private String pendingLink;
    /**
     * Set once the first page has finished loading; until then no link is delivered.
     */
    private boolean pageReady;

    private void grab(Intent it) {
        // Intents without data, and URIs with any other scheme, leave pendingLink unchanged.
        if (it == null || it.getData() == null) { return; }
        String s = it.getData().toString();
        if (s.startsWith(G_SCHEME + ":")) { pendingLink = s; }
    }

    private void deliver() {
        if (pendingLink == null || web == null || !pageReady) { return; }
        final String link = pendingLink;
        // Cleared before evaluating, so repeated calls from onNewIntent, onPageFinished and
        // onResume send each link once. JSONObject.quote turns the link into a JavaScript string
        // literal, so quotes or backslashes in it cannot break the script.
        pendingLink = null;
        web.evaluateJavascript("window.onOAuthReturn && window.onOAuthReturn(" + JSONObject.quote(link) + ")", null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent() return the newest intent.
        setIntent(intent);
        grab(intent);
        deliver();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch intent is checked before the WebView exists; the link is delivered later from
        // onPageFinished, once the page can take it.
        grab(getIntent());
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setStatusBarColor(0xFF0B0B14);
        getWindow().setNavigationBarColor(0xFF0B0B14);
        web = new WebView(this);
        web.setBackgroundColor(0xFF0B0B14);
        WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(true);
        s.setAllowContentAccess(true);
        s.setAllowFileAccessFromFileURLs(true);
        s.setAllowUniversalAccessFromFileURLs(true);
        s.setMediaPlaybackRequiresUserGesture(false);
        // Each name becomes a global object in the page's JavaScript.
        web.addJavascriptInterface(new NStore(this), "NStore");
        web.addJavascriptInterface(new DzNav(), "DzNav");
        web.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void copy(String s) {
                // Failures, such as a missing clipboard service, are ignored silently.
                try { android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE); cm.setPrimaryClip(android.content.ClipData.newPlainText("account id", s)); } catch (Exception e) {}
            }
        }, "AndroidCopy");
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            // Returns false to let the WebView load the URL itself, and true when the URL has been
            // handled here.
            private boolean open(String url) {
                if (url == null) { return false; }
                if (url.startsWith("https://" + HOST + "/") || url.equals("https://" + HOST)) { return false; }
                // Asset file URLs are loaded explicitly and reported as handled; other file: URLs
                // pass through unchanged.
                if (url.startsWith("file:///android_asset/")) { web.loadUrl(url); return true; }
                if (url.startsWith("file:")) { return false; }
                try {
                    // Everything else goes to the system with NEW_TASK; if no app can open it, the
                    // exception is swallowed and the URL is still consumed, so the WebView stays
                    // put.
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } catch (Exception e) {}
                return true;
            }
            @Override
            public void onPageFinished(WebView v, String url) { pageReady = true; deliver(); }
            // Older Android versions call this String overload; both overloads route through open.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { return open(url); }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return open(request.getUrl().toString());
            }
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    // Null lets the WebView fetch other hosts normally.
                    if (!HOST.equals(request.getUrl().getHost())) { return null; }
                    String path = request.getUrl().getPath();
                    if (path == null || path.equals("/")) { path = "/index.html"; }
                    // For example, /js/app.js opens the asset www/js/app.js; a missing file throws
                    // and becomes the 404 below.
                    java.io.InputStream in = getAssets().open("www" + path);
                    // Extensions not listed fall back to a generic binary type.
                    String mime = "application/octet-stream";
                    if (path.endsWith(".html")) { mime = "text/html"; }
                    else if (path.endsWith(".js")) { mime = "text/javascript"; }
                    else if (path.endsWith(".css")) { mime = "text/css"; }
                    else if (path.endsWith(".wasm")) { mime = "application/wasm"; }
                    else if (path.endsWith(".ttf")) { mime = "font/ttf"; }
                    else if (path.endsWith(".svg")) { mime = "image/svg+xml"; }
                    else if (path.endsWith(".png")) { mime = "image/png"; }
                    WebResourceResponse r = new WebResourceResponse(mime, "UTF-8", in);
                    java.util.HashMap<String, String> h = new java.util.HashMap<String, String>();
                    h.put("Access-Control-Allow-Origin", "*");
                    // COOP same-origin with COEP require-corp makes the page cross-origin
                    // isolated, which browsers require before exposing SharedArrayBuffer.
                    h.put("Cross-Origin-Opener-Policy", "same-origin");
                    h.put("Cross-Origin-Embedder-Policy", "require-corp");
                    h.put("Cross-Origin-Resource-Policy", "same-origin");
                    r.setResponseHeaders(h);
                    return r;
                } catch (Exception e) {
                    // Any failure returns an empty 404 rather than null, so the request never
                    // falls through to the network.
                    return new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", new java.util.HashMap<String, String>(), new java.io.ByteArrayInputStream(new byte[0]));
                }
            }
        });
        android.widget.LinearLayout col = new android.widget.LinearLayout(this);
        col.setOrientation(android.widget.LinearLayout.VERTICAL);
        col.setBackgroundColor(0xFF0B0B14);
        // Height 0 with weight 1 lets the WebView fill the space above the banner box.
        col.addView(web, new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        FrameLayout ad = new FrameLayout(this);
        ad.setBackgroundColor(0xFF0B0B14);
        // Hidden until AdsBridge shows it after a banner ad has loaded.
        ad.setVisibility(View.GONE);
        col.addView(ad, new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        try {
            ads = new AdsBridge(this, ad);
            ads.setWeb(web);
            web.addJavascriptInterface(ads, "DzAds");
        } catch (Throwable t) { ads = null; }
        web.loadUrl(CHESS_HOME);
        setContentView(col);
        // Started after the layout is set, so any consent form appears over the app.
        if (ads != null) { ads.start(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page is asked to flush its state before the WebView is paused, while its scripts can
        // still run; the result is not awaited.
        try { if (web != null) { web.evaluateJavascript("window.__flush&&window.__flush()", null); } } catch (Throwable t) {}
        if (ads != null) { ads.pause(); }
        if (web != null) { web.onPause(); }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (web != null) { web.onResume(); }
        if (ads != null) { ads.resume(); }
        // Retries delivery of a pending link; it goes out only once the first page has finished.
        deliver();
    }

    @Override
    protected void onDestroy() {
        if (ads != null) { ads.destroy(); }
        super.onDestroy();
    }

    public class DzNav {
        @JavascriptInterface
        public void goChess() {
            runOnUiThread(new Runnable() { public void run() {
                if (web == null) { return; }
                // Goes back through history when it can, otherwise reloads the home page.
                if (web.canGoBack()) { web.goBack(); } else { web.loadUrl(CHESS_HOME); }
            }});
        }
        @JavascriptInterface
        public void goPuzzles() {
            runOnUiThread(new Runnable() { public void run() {
                if (web == null) { return; }
                // Loads the puzzles from a file URL instead of the asset host; open() keeps asset
                // links inside the WebView.
                web.loadUrl("file:///android_asset/puzzles/index.html");
            }});
        }
    }

    @Override
    public void onBackPressed() {
        if (web == null) { super.onBackPressed(); return; }
        // The page gets the first chance to handle back; evaluateJavascript returns the
        // JSON-encoded result, so only a JavaScript true gives "true".
        web.evaluateJavascript(
            "window.__back ? window.__back() : (window.appBack ? window.appBack() : false)",
            new ValueCallback<String>() {
                @Override public void onReceiveValue(String value) {
                    if ("true".equals(value)) { return; }
                    // Otherwise the WebView's history is used, and only then the default, which
                    // leaves the activity.
                    if (web.canGoBack()) { web.goBack(); }
                    else { MainActivity.super.onBackPressed(); }
                }
            });
    }

    /**
     * One file per key in files/store, with an in-memory cache in front. set updates the cache at
     * once, always returns true, and queues the write on one background thread, so writes land in
     * call order; each write is synced to a .tmp file, then renamed over the target, deleting the
     * target first if a rename fails. sync queues an empty task behind pending writes, waits up to
     * 3 seconds, then reads the disk without the cache.
     */
    public static class NStore {
        private final Activity act; private final java.util.concurrent.ConcurrentHashMap<String, String> cache = new java.util.concurrent.ConcurrentHashMap<String, String>(); private final java.util.concurrent.ExecutorService ex = java.util.concurrent.Executors.newSingleThreadExecutor();
        NStore(Activity a) { act = a; }
        final java.io.File dir() { java.io.File d = new java.io.File(act.getFilesDir(), "store"); if (!d.exists()) { d.mkdirs(); } return d; }
        /**
         * Every character outside A-Z, a-z, 0-9 and _ becomes _, so "user.name" and "user-name"
         * share the file "user_name".
         */
        final String fn(String k) { return k.replaceAll("[^A-Za-z0-9_]", "_"); }
        /**
         * Reads the whole file and returns null if it is missing or unreadable.
         */
        private String rd(String k) { try { java.io.File f = new java.io.File(dir(), fn(k)); if (!f.exists()) { return null; } java.io.FileInputStream in = new java.io.FileInputStream(f); byte[] b = new byte[(int)f.length()]; int n = 0; while (n < b.length) { int r = in.read(b, n, b.length-n); if (r < 0) { break; } n += r; } in.close(); return new String(b, 0, n, "UTF-8"); } catch (Exception e) { return null; } }
        /**
         * A cache miss falls back to disk and caches the result; a missing key returns null and is
         * not cached.
         */
        @JavascriptInterface public String get(String k) { String v = cache.get(k); if (v == null) { v = rd(k); if (v != null) { cache.put(k, v); } } return v; }
        // Writes go to a temporary file first, then replace the real one.
        @JavascriptInterface public boolean set(final String k, final String v) { cache.put(k, v); ex.execute(new Runnable() { public void run() { try { java.io.File f = new java.io.File(dir(), fn(k)); java.io.File t = new java.io.File(dir(), fn(k)+".tmp"); try (java.io.FileOutputStream o = new java.io.FileOutputStream(t)) { o.write(v.getBytes("UTF-8")); o.getFD().sync(); } if (!t.renameTo(f)) { f.delete(); t.renameTo(f); } } catch (Exception e) {} } }); return true; }
        // Waits up to 3 seconds for queued writes before reading from disk.
        @JavascriptInterface public String sync(String k) { try { ex.submit(new Runnable() { public void run() {} }).get(3, java.util.concurrent.TimeUnit.SECONDS); } catch (Exception e) {} return rd(k); }
    }
}
