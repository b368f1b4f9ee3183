/*
 * Hosts the group channel list fragment in the placeholder container and runs a banner ad whose
 * requests follow the activity lifecycle: they start in onResume, stop in onPause and are released
 * in onDestroy. A screen view is sent to analytics on creation.
 */
package com.selreno.mobochat.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.selreno.mobochat.R;
import com.selreno.mobochat.ads.AnalyticSingaltonClass;
import com.selreno.mobochat.ads.GoogleAds;
import com.selreno.mobochat.fragments.GroupChannelListFragment;

public class ChatListActivity extends AppCompatActivity {

    private GoogleAds googleAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        GroupChannelListFragment fragment = GroupChannelListFragment.newInstance();
        // replace rather than add, so the placeholder holds one list fragment even when onCreate
        // runs again after recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentPlaceholder, fragment)
                .commit();
        initializeAds();
        sendAnalyticsData();
    }

    private void sendAnalyticsData() {

        AnalyticSingaltonClass.getInstance(this).sendScreenAnalytics("ChatListActivity");

    }

    /**
     * googleAds must be assigned here in onCreate because onResume, onPause and onDestroy all call
     * it without a null check.
     */
    private void initializeAds() {
        AdView mAdView = findViewById(R.id.adView);
        googleAds = new GoogleAds(this,mAdView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        googleAds.stopAdsCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        googleAds.destroyAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        googleAds.startAdsCall();
    }
}
