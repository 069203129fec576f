/*
 * Checks what a launch through the launcher intent leaves in place: the keep-screen-on flag, the
 * status bar colour, the four script bridges, the first page URL, a hidden banner box and a
 * preloaded interstitial. A second test reads the package manager to confirm that the app's own
 * receiver permission is signature-level and granted to the app itself.
 */
package com.belmero.chlte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherStartsTheHomePageWithBridgesAndAds() {
        MainActivity a = App.launch(App.launcher()).get();
        // The flag is tested as a bit mask because other window flags may also be set.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The value is an opaque ARGB colour, with FF in the alpha byte.
        assertEquals(0xFF0B0B14, a.getWindow().getStatusBarColor());
        WebView web = App.web(a);
        ShadowWebView sw = shadowOf(web);
        for (String name : new String[] {"NStore", "DzNav", "AndroidCopy", "DzAds"}) {
            assertNotNull(name, sw.getJavascriptInterface(name));
        }
        assertEquals("https://appassets.local/index.html", sw.getLastLoadedUrl());
        // No banner has been asked for yet, so the box under the WebView starts GONE.
        assertEquals(View.GONE, App.column(a).getChildAt(1).getVisibility());
        // The interstitial reports ready with no explicit idle, so its preload answered during the
        // launch.
        assertTrue(((AdsBridge) sw.getJavascriptInterface("DzAds")).interstitialReady());
    }

    @Test
    public void manifestDeclaresTheReceiverPermissionAtSignatureLevel() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // This Manifest is the app's own generated class in this package, not android.Manifest.
        PermissionInfo p = pm.getPermissionInfo(Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, 0);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, p.getProtection());
        // The declaring package must hold its own signature permission, because it is signed with
        // the same key.
        assertEquals(PackageManager.PERMISSION_GRANTED,
            pm.checkPermission(p.name, "com.belmero.chlte"));
    }
}
