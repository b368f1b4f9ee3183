/*
 * Shows the user's stored avatar and nickname and lets the user change either one through
 * SendBird. Editing the nickname enables the update button, and a click sends the new nickname
 * with the stored profile URL. The nickname is saved to preferences only after SendBird confirms.
 * Tapping the image opens a picker; the chosen file is uploaded with the stored nickname, and the
 * URL SendBird returns is saved and shown. The progress bar is visible while each request runs, a
 * banner ad follows the activity lifecycle, and update clicks feed a shared interstitial counter.
 */
package com.selreno.mobochat.activities;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;
import com.selreno.mobochat.MyApplication;
import com.selreno.mobochat.R;
import com.selreno.mobochat.ads.AnalyticSingaltonClass;
import com.selreno.mobochat.ads.GoogleAds;
import com.selreno.mobochat.ads.InterstitialAdSingleton;
import com.selreno.mobochat.utils.ImageUtils;
import com.selreno.mobochat.utils.PreferenceUtils;
import com.sendbird.android.SendBird;
import com.sendbird.android.User;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;

public class ProfileActivity extends AppCompatActivity implements IPickResult {

    ImageView imageView;
    Button updateButton;
    EditText usernameText;
    ProgressBar progressBar;
    boolean buttonEnable = false;
    /**
     * Created in onCreate and then started, stopped and destroyed by onResume, onPause and
     * onDestroy.
     */
    GoogleAds googleAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        init();
        // Runs in onCreate, which comes before onResume, so googleAds is set before onResume calls
        // startAdsCall on it.
        initializeAds();
        sendAnalyticsData();
    }

    private void sendAnalyticsData() {
        AnalyticSingaltonClass.getInstance(this).sendScreenAnalytics("ProfileActivity");
    }

    private void initializeAds(){
        AdView adView = findViewById(R.id.adView);
        googleAds = new GoogleAds(this,adView);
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

    private void init() {
        // Called before any PreferenceUtils read in this activity, starting with the profile URL
        // and nickname just below.
        PreferenceUtils.init(this);
        imageView = findViewById(R.id.profileImage);
        updateButton = findViewById(R.id.button_update);
        progressBar = findViewById(R.id.progressBar);

        String url = PreferenceUtils.getProfileUrl();
        ImageUtils.displayRoundImageFromUrl(this, url, imageView);

        usernameText = findViewById(R.id.username_text_input_text);
        usernameText.setText(PreferenceUtils.getNickname());

        // Puts the cursor after the prefilled nickname; for "anna" the selection is index 4, so
        // typing appends.
        usernameText.setSelection(usernameText.getText().length());

        // Added after setText, so the prefill does not enable the button; later edits do. Nothing
        // here disables it again, even if the text is typed back to its old value.
        usernameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The interstitial counter advances on every click, even when updateProfile rejects the
        // name.
        updateButton.setOnClickListener(v -> {
            updateProfile();
            showIntersitialCounter();
        });
    }

    private void updateProfile() {
        progressBar.setVisibility(View.VISIBLE);
        String newNickname = usernameText.getText().toString();
        // A name of only spaces, such as "   ", trims to empty and is rejected. " bob " passes and
        // is sent untrimmed.
        if (newNickname.trim().isEmpty()) {
            progressBar.setVisibility(View.INVISIBLE);
            showSnackbar("name not valid");
            return;
        }
        // Passing the stored profile URL leaves the avatar unchanged. The callback hides the
        // progress bar on both the error path and the success path.
        SendBird.updateCurrentUserInfo(newNickname, PreferenceUtils.getProfileUrl(), e -> {
            progressBar.setVisibility(View.INVISIBLE);
            if (e != null) {
                showSnackbar("Some Error Occured");
                return;
            }
            // Preferences change only after SendBird reports success, so a failed request keeps
            // the old local nickname.
            PreferenceUtils.setNickname(newNickname);
            showSnackbar("Profile Updated");
        });
    }


    private void initImagePicker() {
        PickImageDialog.build(new PickSetup()).show(this);
    }


    /**
     * Takes a View so it can serve as a layout click handler; the view itself is not read.
     */
    public void selectImage(View view) {
        log("in select image");
        initImagePicker();
    }


    private void log(String s) {
        Log.e("ProfileActivity", s);
    }


    /**
     * Picker callback through IPickResult. A non-null error means no usable image, which is only
     * logged.
     */
    @Override
    public void onPickResult(PickResult r) {
        if (r.getError() == null) {
            log("image picked iwth path : " + r.getPath());
            uploadAndSetProfile(r.getPath());
        } else {
            log("image picking closed with error : " + r.getError().getMessage());
        }
    }

    /**
     * Sends the stored nickname with the new file so only the image changes. On success the URL is
     * read back from SendBird.getCurrentUser, because the server assigns it.
     */
    private void uploadAndSetProfile(String path) {
        progressBar.setVisibility(View.VISIBLE);
        File file = new File(path);
        SendBird.updateCurrentUserInfoWithProfileImage(PreferenceUtils.getNickname(), file, e -> {
            if (e != null) {
                log("Profile Image Changed Error");
                showSnackbar("Some Error Occured");
                progressBar.setVisibility(View.INVISIBLE);
                return;
            }
            showSnackbar("Profile Image Changed");

            log("Profile Image Changed");
            User user = SendBird.getCurrentUser();
            // Saving the new URL means a later nickname update in updateProfile sends this image,
            // not the old one.
            PreferenceUtils.setProfileUrl(user.getProfileUrl());
            ImageUtils.displayRoundImageFromUrl(this, user.getProfileUrl(), imageView);
            progressBar.setVisibility(View.INVISIBLE);
        });
    }

    private void showSnackbar(String message) {
        // Anchored to the image's root view, so it appears over the whole activity layout.
        Snackbar.make(imageView.getRootView(), message, Snackbar.LENGTH_SHORT).show();
    }


    // Shows an interstitial every few clicks and restarts the counter
    private void showIntersitialCounter() {
        // Post-increment compares the old value. With the counter at 1, clicks read 1, 2 and 3;
        // the third shows the ad and resets it to 1. Being static on MyApplication, the count
        // lasts beyond this activity.
        if (MyApplication.adCounter++ >= 3) {
            InterstitialAdSingleton.getInstance(this).showInterstitial();
            MyApplication.adCounter = 1;
        }
    }
}
