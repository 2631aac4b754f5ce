/*
 * Logs banner ad events for the ad view set up by MainActivity.loadAdBanner. It writes each part
 * of a load failure under the adErrors tag and one line when a banner loads. The other callbacks
 * do nothing.
 */
package com.example.ndkapp;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

class BannerAdListener extends AdListener {
    final MainActivity mainActivity;

    BannerAdListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError e) {
        // The domain, numeric code, message and full description go on separate lines, so each can
        // be filtered under the same tag.
        Log.d("adErrors", e.getDomain());
        Log.d("adErrors", String.valueOf(e.getCode()));
        Log.d("adErrors", e.getMessage());
        Log.d("adErrors", e.toString());

    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdLoaded() {
        Log.d("测试代码", "adbanner loaded");
    }

    @Override
    public void onAdLeftApplication() {
    }
}
