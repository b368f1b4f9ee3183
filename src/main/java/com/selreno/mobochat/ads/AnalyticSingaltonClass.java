/*
 * Keeps one process-wide wrapper around Firebase Analytics, which the first getInstance call
 * creates and every later call reuses. Each sendScreenAnalytics call logs a screen_view event
 * whose screen_name parameter is the given name.
 */
package com.selreno.mobochat.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Logs a screen view for each screen by its name. */
public class AnalyticSingaltonClass {

    private static AnalyticSingaltonClass instance;
    private final FirebaseAnalytics analytics;

    private AnalyticSingaltonClass(Context context) {
        // Holds the application context, so the static instance does not keep the first caller's
        // activity alive.
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    public static synchronized AnalyticSingaltonClass getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticSingaltonClass(context);
        }
        return instance;
    }

    public void sendScreenAnalytics(String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        analytics.logEvent("screen_view", params);
    }
}
