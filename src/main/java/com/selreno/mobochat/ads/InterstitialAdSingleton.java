/*
 * Keeps one interstitial ad for the process, built lazily from the application context by the
 * synchronized getInstance. firstInterstitialLoad requests an ad. showInterstitial shows the ad
 * only if it has finished loading, and then requests a new one whether or not it showed, so each
 * call prepares the ad for the next call.
 */
package com.selreno.mobochat.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** One interstitial for the app: loaded at start, shown when ready, then loaded again. */
public class InterstitialAdSingleton {

    private static InterstitialAdSingleton instance;
    private final InterstitialAd interstitialAd;

    private InterstitialAdSingleton(Context context) {
        interstitialAd = new InterstitialAd(context.getApplicationContext());
    }

    public static synchronized InterstitialAdSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdSingleton(context);
        }
        return instance;
    }

    public void firstInterstitialLoad() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        firstInterstitialLoad();
    }
}
