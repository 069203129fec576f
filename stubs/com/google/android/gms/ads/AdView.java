/*
 * Stand-in for the ad SDK's banner view, so that the project builds and runs without the SDK. A
 * load succeeds, answered on the main thread after loadAd returns; once laid out, the view is as
 * high as its AdSize.
 */
package com.google.android.gms.ads;

import android.content.Context;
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
    public void loadAd(AdRequest request) { new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded()); }
    public void pause() {}
    public void resume() {}

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.width * density), widthSpec), (int) (size.height * density));
    }
}
