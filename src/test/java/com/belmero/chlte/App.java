/*
 * Gives the tests a launched MainActivity and finds its views by position: the content column,
 * then the WebView at child 0 and the banner box at child 1. Any change to that view order in
 * MainActivity must be mirrored here. get() builds a main-frame GET request with a gesture and no
 * headers, so tests can call WebViewClient hooks directly.
 */
package com.belmero.chlte;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launches MainActivity from the app's launcher intent, as Android does, and reaches its views. */
final class App {
    private App() {}

    /**
     * Resolving the launch intent through the package manager makes each test start through the
     * manifest's launcher entry. It yields null if no launcher activity is declared.
     */
    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("com.belmero.chlte");
    }

    static ActivityController<MainActivity> launch(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in that order.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The column MainActivity sets as its content: the WebView, then the banner box. */
    static ViewGroup column(MainActivity a) {
        // android.R.id.content holds the view given to setContentView, and its first child is
        // MainActivity's column.
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    static WebView web(MainActivity a) { return (WebView) column(a).getChildAt(0); }

    static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
