/*
 * Stand-in for the ad SDK's banner view, so that the project builds and runs without the SDK. A
 * load succeeds when the device has a network and fails without one, answered on the main thread
 * after loadAd returns; once laid out, the view is as high as its AdSize.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdListener listener;
    private AdSize size;

    public AdView(Context context) { super(context); }

    public void setAdUnitId(String unit) {}
    public void setAdListener(AdListener l) { listener = l; }
    public void setAdSize(AdSize s) { size = s; }
    @SuppressWarnings("deprecation")
    public void loadAd(AdRequest request) {
        NetworkInfo n = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean online = n != null && n.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) { listener.onAdLoaded(); } else { listener.onAdFailedToLoad(new LoadAdError()); }
        });
    }
    public void pause() {}
    public void resume() {}
    public void destroy() {}

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.width * density), widthSpec), (int) (size.height * density));
    }
}
