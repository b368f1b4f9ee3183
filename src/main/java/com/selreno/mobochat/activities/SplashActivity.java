/*
 * Shows the app icon and grows it with a bounce to a fixed size over 1.5 seconds, then opens
 * LoginActivity and closes itself. The animation starts from onResume through a post on the icon,
 * so it runs after layout. A flag limits it to once per instance. Facebook app-event activation is
 * switched on in onResume and off in onPause on API 11 and above.
 */
package com.selreno.mobochat.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.facebook.appevents.AppEventsLogger;
import com.selreno.mobochat.R;

public class SplashActivity extends AppCompatActivity {

    ImageView appIcon;
    boolean osGreatLollipop = false;
    /**
     * Set on the first startAnimation call, so resuming again does not restart the animation or
     * open LoginActivity a second time.
     */
    boolean animationStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        appIcon = findViewById(R.id.app_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            osGreatLollipop = true;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            AppEventsLogger.activateApp(this);
        }

        // Posting waits until the icon is laid out, so getWidth returns the measured width rather
        // than 0.
        appIcon.post(this::startAnimation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            AppEventsLogger.deactivateApp(this);
        }
    }

    // Grows the icon with a bounce, then opens the login screen; a later resume lets the running one end
    private void startAnimation() {
        if (animationStarted) return;
        animationStarted = true;
        // getDimension returns pixels as a float; the cast drops the fraction.
        int finalWidth = (int) getResources().getDimension(R.dimen._120sdp);
        // Animates from the icon's current width to the target width.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(appIcon.getWidth(), finalWidth);
        valueAnimator.setDuration(1500);
        valueAnimator.setInterpolator(new BounceInterpolator());
        valueAnimator.addUpdateListener(animator -> {
            int animatedValue = (int) animator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = appIcon.getLayoutParams();
            layoutParams.width = animatedValue;
            // Height follows width, so the icon stays square throughout.
            layoutParams.height = animatedValue;
            // New layout params only take effect after a layout pass, which requestLayout
            // triggers.
            appIcon.requestLayout();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                // Finishing removes the splash from the back stack, so Back from login does not
                // return to it.
                finish();
            }
        });
        valueAnimator.start();
    }

    private void log(String s) {
        Log.e("SplashActivity", s);
    }
}
