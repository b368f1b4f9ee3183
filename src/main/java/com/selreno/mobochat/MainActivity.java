/*
 * Builds the main screen after setting up session storage and the chat service, because the login
 * below and the tabs read from both. A launch that carries the SERVER_NOTIFICATION extra also
 * opens the store page named by its packagename extra. The tabs go into the ViewPager once the
 * chat service has a current user. The banner is paused, resumed and destroyed along with the
 * activity, and each creation logs one screen view.
 */
package com.selreno.mobochat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.selreno.mobochat.adapters.MainAdapter;
import com.selreno.mobochat.ads.AnalyticSingaltonClass;
import com.selreno.mobochat.ads.GoogleAds;
import com.selreno.mobochat.main.ConnectionManager;
import com.selreno.mobochat.utils.PreferenceUtils;
import com.sendbird.android.SendBird;

public class MainActivity extends AppCompatActivity {

    private GoogleAds googleAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PreferenceUtils.init(this);
        SendBird.init(getString(R.string.SENDBIRD_ID), this);

        // The promotional notification names the app whose store page it opens
        if (getIntent().hasExtra("SERVER_NOTIFICATION")) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getIntent().getStringExtra("packagename"))));
        }

        // Reopened while logged in: connect again before the tabs load
        if (SendBird.getCurrentUser() == null) {
            // The callback builds the tabs whether the connect reports a user or an error.
            ConnectionManager.login(PreferenceUtils.getUserId(), (user, e) -> setUpTabs());
        } else {
            setUpTabs();
        }
        googleAds = new GoogleAds(this, findViewById(R.id.adView));
        AnalyticSingaltonClass.getInstance(this).sendScreenAnalytics("MainActivity");
    }

    private void setUpTabs() {
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new MainAdapter(getSupportFragmentManager(), this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        googleAds.stopAdsCall();
    }

    @Override
    protected void onResume() {
        super.onResume();
        googleAds.startAdsCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        googleAds.destroyAds();
    }
}
