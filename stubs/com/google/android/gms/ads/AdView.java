// Stand-in for the ad service's banner view (com.google.android.gms.ads): it serves a blank ad,
// so every load ends in onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            // Called at once here; the real AdView loads asynchronously.
            adListener.onAdLoaded();
        }
    }
}
