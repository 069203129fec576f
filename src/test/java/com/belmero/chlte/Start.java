/*
 * Launches the app from its launcher intent and asks its WebViewClient for the URL the WebView
 * first loaded. It then prints that URL, the MIME type and the body decoded as UTF-8 to standard
 * output, and asserts nothing.
 */
package com.belmero.chlte;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: launches the app from its launcher intent and prints its page. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        WebView web = App.web(App.launch(App.launcher()).get());
        String url = shadowOf(web).getLastLoadedUrl();
        // The first URL is on the app's own host, so the client answers it from assets rather than
        // returning null.
        WebResourceResponse r = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, App.get(url));
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        r.getData().transferTo(page);
        System.out.println("Loaded " + url + " (" + r.getMimeType() + "):\n" + page.toString("UTF-8"));
    }
}
