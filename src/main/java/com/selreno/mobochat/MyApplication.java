/*
 * Starts the first interstitial ad load when the process starts, and holds the counter that the
 * chat screens share to space out interstitials.
 */
package com.selreno.mobochat;

import android.support.multidex.MultiDexApplication;

import com.selreno.mobochat.ads.InterstitialAdSingleton;

public class MyApplication extends MultiDexApplication {

    public static  int adCounter = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        InterstitialAdSingleton.getInstance(MyApplication.this).firstInterstitialLoad();
    }
}
