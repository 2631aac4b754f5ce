/*
 * Keeps the shared interstitial ad refilled. MainActivity.loadAdInterst attaches this listener,
 * and its only action is to request a fresh ad after one is closed, so showAdInterst finds a
 * loaded ad next time.
 */
package com.example.ndkapp;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

class InterstitialAdListener extends AdListener {


    final MainActivity mainActivity;


    InterstitialAdListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override

    public void onAdOpened() {

    }
    @Override

    public void onAdFailedToLoad(int i) {
    }



    @Override

    public void onAdClosed() {
        // Load the next interstitial once the current one is closed.
        AdRequest adRequest = new AdRequest.Builder().build();
        // This goes through the static field rather than the held activity, so it reloads whatever
        // interstitial is stored there at close time.
        MainActivity.mInterstitialAd.loadAd(adRequest);

    }


    @Override

    public void onAdLeftApplication() {
    }


    @Override

    public void onAdClicked() {
    }
    @Override

    public void onAdLoaded() {

    }

}
