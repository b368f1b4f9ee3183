package com.selreno.mobochat.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/** The banner of a screen: loaded once, paused and resumed with the screen. */
public class GoogleAds {

    private final AdView adView;

    /**
     * The first ad request goes out at construction. The context argument is not used.
     */
    public GoogleAds(Context context, AdView adView) {
        this.adView = adView;
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void startAdsCall() {
        adView.resume();
    }

    public void stopAdsCall() {
        adView.pause();
    }

    public void destroyAds() {
        adView.destroy();
    }
}
