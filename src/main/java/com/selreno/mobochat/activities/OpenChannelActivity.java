/*
 * Opens an open-channel chat: it passes the "url" intent extra to a new OpenChatFragment and
 * places it in the container. It then logs the screen to analytics.
 */
package com.selreno.mobochat.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selreno.mobochat.R;
import com.selreno.mobochat.ads.AnalyticSingaltonClass;
import com.selreno.mobochat.fragments.OpenChatFragment;

public class OpenChannelActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_channel);

        // Requires the intent to carry extras; a missing bundle throws here. A missing "url" key
        // passes null to the fragment.
        OpenChatFragment fragment = OpenChatFragment.newInstance(getIntent().getExtras().getString("url"));
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_open_channel, fragment)
                .commit();
        sendAnalyticsData();
    }

    private void sendAnalyticsData() {
        AnalyticSingaltonClass.getInstance(this).sendScreenAnalytics("OpenChannelActivity");

    }
}
