/*
 * Tests MainActivity's WebView wiring by calling its WebViewClient hooks and script bridges
 * directly. The tests cover asset serving with cross-origin isolation headers, link routing,
 * file-backed storage, page switching, clipboard copy, sign-in link delivery and back handling.
 * Many checks read what ShadowWebView recorded: the last loaded URL, the last evaluated script and
 * its callback, and goBack calls. @Before gives each test a freshly launched activity, and use()
 * rebinds the fields when a test launches another one.
 */
package com.belmero.chlte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
    /**
     * The link contains a double quote so the test can check that it is escaped when embedded in a
     * script string.
     */
    private static final String LINK = "com.googleusercontent.apps.YOUR_CLIENT_ID:oauth?code=a\"b";
    private ActivityController<MainActivity> app;
    private WebView web;
    private ShadowWebView sw;
    private WebViewClient client;

    @Before
    public void launch() { use(App.launch(App.launcher())); }

    private void use(ActivityController<MainActivity> c) {
        app = c;
        web = App.web(c.get());
        sw = shadowOf(web);
        client = sw.getWebViewClient();
    }

    private Object bridge(String name) { return sw.getJavascriptInterface(name); }

    @Test
    public void servesAssetsUnderItsHost() throws Exception {
        // The bare host root is answered with the HTML home page. The headers checked below
        // include COOP same-origin and COEP require-corp, which together make the page
        // cross-origin isolated.
        WebResourceResponse r = client.shouldInterceptRequest(web, App.get("https://appassets.local/"));
        assertEquals("text/html", r.getMimeType());
        assertTrue(new String(r.getData().readAllBytes(), "UTF-8").contains("DzNav.goPuzzles()"));
        assertEquals("same-origin", r.getResponseHeaders().get("Cross-Origin-Opener-Policy"));
        assertEquals("require-corp", r.getResponseHeaders().get("Cross-Origin-Embedder-Policy"));
        assertEquals("same-origin", r.getResponseHeaders().get("Cross-Origin-Resource-Policy"));
        assertEquals("*", r.getResponseHeaders().get("Access-Control-Allow-Origin"));

        // A missing file under the app's host gets a 404 with an empty body, while a foreign host
        // gets null, so the WebView fetches it itself.
        WebResourceResponse missing = client.shouldInterceptRequest(web, App.get("https://appassets.local/no.js"));
        assertEquals(404, missing.getStatusCode());
        assertEquals(-1, missing.getData().read());
        assertNull(client.shouldInterceptRequest(web, App.get("https://example.com/index.html")));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void routesLinks() {
        // The app's own host and other file URLs stay in the WebView (false), but the puzzles
        // asset URL is taken over and loaded explicitly (true).
        assertFalse(client.shouldOverrideUrlLoading(web, App.get("https://appassets.local/a.html")));
        assertFalse(client.shouldOverrideUrlLoading(web, "file:///sdcard/a.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/puzzles/index.html"));
        assertEquals("file:///android_asset/puzzles/index.html", sw.getLastLoadedUrl());

        // A foreign web link is cancelled and handed to an ACTION_VIEW activity started in a new
        // task.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/x"));
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals(Uri.parse("https://example.com/x"), it.getData());
        assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // this checks that an unhandled mailto link is still reported as handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@example.com"));
    }

    @Test
    public void storesStringsInFiles() throws Exception {
        MainActivity.NStore store = (MainActivity.NStore) bridge("NStore");
        // Saving under "user.name" and reading it back as "user.name" and through sync as
        // "user-name" all give "Ann", and the bytes lie in files/store/user_name.
        assertTrue(store.set("user.name", "Ann"));
        assertEquals("Ann", store.get("user.name"));
        assertEquals("Ann", store.sync("user-name"));
        File f = new File(app.get().getFilesDir(), "store/user_name");
        assertEquals("Ann", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        // A key with no file reads as null.
        assertNull(store.get("missing"));

        // A second launched activity reads the same value, so stored strings outlive the activity
        // that wrote them.
        use(App.launch(App.launcher()));
        assertEquals("Ann", ((MainActivity.NStore) bridge("NStore")).get("user.name"));
    }

    @Test
    public void navigatesBetweenPages() {
        MainActivity.DzNav nav = (MainActivity.DzNav) bridge("DzNav");
        // goPuzzles loads the puzzles asset page, and goChess loads the home page on the app's
        // host.
        nav.goPuzzles();
        assertEquals("file:///android_asset/puzzles/index.html", sw.getLastLoadedUrl());
        nav.goChess();
        assertEquals("https://appassets.local/index.html", sw.getLastLoadedUrl());
        // With history available, goChess goes back one step instead of loading the page again.
        sw.setCanGoBack(true);
        nav.goChess();
        assertEquals(1, sw.getGoBackInvocations());
    }

    @Test
    public void copiesToTheClipboard() throws Exception {
        // copy is reached through reflection because the bridge's class is not referenced by type
        // here.
        bridge("AndroidCopy").getClass().getMethod("copy", String.class).invoke(bridge("AndroidCopy"), "id-42");
        ClipData clip = ((ClipboardManager) app.get().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("account id", clip.getDescription().getLabel());
        assertEquals("id-42", clip.getItemAt(0).getText());
    }

    @Test
    public void deliversSignInLinksOnce() {
        // This is the script the delivery should produce: the link passed as a JS string, with its
        // inner quote escaped.
        String call = "window.onOAuthReturn && window.onOAuthReturn(\"" + LINK.replace("\"", "\\\"") + "\")";
        // The page must report finished before a link can be handed to it through script.
        client.onPageFinished(web, "https://appassets.local/index.html");
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        assertEquals(call, sw.getLastEvaluatedJavascript());
        // After pause and resume, neither a non-sign-in VIEW link nor a MAIN intent calls
        // onOAuthReturn. The last script is still pause's flush, so the first link was not
        // delivered a second time.
        app.pause().resume();
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/x")));
        app.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("window.__flush&&window.__flush()", sw.getLastEvaluatedJavascript());
    }

    @Test
    public void pauseFlushesAndTheLaunchLinkWaitsForThePage() {
        // Pausing evaluates the page's flush hook and also pauses the WebView.
        use(App.launch(App.launcher()).pause());
        assertEquals("window.__flush&&window.__flush()", sw.getLastEvaluatedJavascript());
        assertTrue(sw.wasOnPauseCalled());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        // The activity launched with the link is only created and started. Nothing is evaluated
        // until the page reports finished, not even after resume.
        use(Robolectric.buildActivity(MainActivity.class, view).create().start());
        assertNull(sw.getLastEvaluatedJavascript());
        app.resume();
        assertTrue(sw.wasOnResumeCalled());
        assertNull(sw.getLastEvaluatedJavascript());
        client.onPageFinished(web, "https://appassets.local/index.html");
        assertTrue(sw.getLastEvaluatedJavascript().contains("onOAuthReturn("));
    }

    @Test
    public void backAsksThePageThenHistoryThenFinishes() {
        // Back first asks the page by script; the answer "true" means the page handled it, so
        // nothing else happens.
        app.get().onBackPressed();
        sw.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        sw.setCanGoBack(true);
        app.get().onBackPressed();
        // When the page answers "false" and history exists, the WebView goes back exactly once and
        // the activity keeps running.
        sw.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(app.get().isFinishing());
        sw.setCanGoBack(false);
        app.get().onBackPressed();
        // When the page answers "false" and there is no history, the activity finishes.
        sw.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(app.get().isFinishing());
    }
}
