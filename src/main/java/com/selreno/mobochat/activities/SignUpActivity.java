/*
 * Registers a new account from a user ID, display name, email and password, with gender picked by
 * radio buttons. Once the checks pass, it reads root/users/<id> in the Firebase Realtime Database.
 * If nothing is there, it gets a Firebase instance-ID token, saves the credentials to preferences,
 * writes a UserProfile under that ID, logs in to SendBird and opens MainActivity. If the ID
 * already exists, a snackbar offers sign-in. The sign-up button stays disabled while a request is
 * pending and is re-enabled on each failure path. The validators store the field values in member
 * fields, and the later async callbacks read them from there.
 */
package com.selreno.mobochat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selreno.mobochat.MainActivity;
import com.selreno.mobochat.R;
import com.selreno.mobochat.ads.AnalyticSingaltonClass;
import com.selreno.mobochat.ads.GoogleAds;
import com.selreno.mobochat.ads.InterstitialAdSingleton;
import com.selreno.mobochat.main.ConnectionManager;
import com.selreno.mobochat.models.UserProfile;
import com.selreno.mobochat.utils.Connection;
import com.selreno.mobochat.utils.PreferenceUtils;
import com.selreno.mobochat.utils.PushUtils;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Starts as "male" and changes only through onRadioButtonClicked.
     */
    private String gender = "male";

    EditText emailText, passwordText, displayNameText, uniqueIdText;
    Button signUpButton;
    private FirebaseDatabase database;
    private DatabaseReference rootRef;
    private DatabaseReference currRef;
    ValueEventListener valueEventListener;

    /**
     * The validators overwrite these four fields from the input fields; sendToFirebase runs only
     * after all four checks have passed.
     */
    private String email = "someone@mail.example";
    private String uniqueID = "sdjfaskldfja";
    private String displayName = "sampleuser";
    private String password = "asdsdsdfsdf";
    GoogleAds googleAds;
    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        init();
        initializeAds();
        initFirebase();
        sendAnalyticsData();
    }

    private void sendAnalyticsData() {
        AnalyticSingaltonClass.getInstance(this).sendScreenAnalytics("SignUpActivity");
    }

    private void init() {

        PreferenceUtils.init(this);
        // SendBird is initialised here in onCreate, before any later SendBird call in this
        // activity such as login or user-info updates.
        SendBird.init(getString(R.string.SENDBIRD_ID), this);

        emailText = findViewById(R.id.email_text_input_text);
        passwordText = findViewById(R.id.password_text_input_text);
        displayNameText = findViewById(R.id.username_text_input_text);
        uniqueIdText = findViewById(R.id.userid_text_input_text);
        signUpButton = findViewById(R.id.button_sign_up);
        signUpButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar);
    }

    private void initializeAds() {
        AdView adView = findViewById(R.id.adView);
        googleAds = new GoogleAds(this, adView);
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

    private void showInterstitial() {
        InterstitialAdSingleton.getInstance(this).showInterstitial();
        log("show intersitial true");
    }

    private void initFirebase() {
        database = FirebaseDatabase.getInstance();
        // Each account is a child of this node, keyed by its unique ID.
        rootRef = database.getReference("root/users/");
    }

    public void onRadioButtonClicked(View view) {
        // Gender changes only when the clicked button ends up checked; an id not listed here
        // leaves it alone.
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.maleRadio:
                if (checked)
                    gender = "male";
                break;
            case R.id.femaleRadio:
                if (checked)
                    gender = "female";
                break;
        }
    }

    /**
     * The View overload serves layout binding; the no-argument one below is called from the
     * snackbar action.
     */
    public void openSignIn(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public void openSignIn() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Checks run in a fixed order: connectivity, ID, name, email, password. The first failure
     * shows a toast and stops, so later validators don't run and their fields keep their old
     * values.
     */
    public void signUpClicked() {
        hideKeyboard();
        if (Connection.isConnected(this)) {
            if (isUniqueIdValid()) {
                if (isUsernameValid()) {
                    if (isEmailValid()) {
                        if (isPasswordValid()) {
                            sendToFirebase();
                        } else {
                            toast("Password cannot be empty or contain less than 5 characters");
                        }
                    } else {
                        toast("Invalid Email");
                    }
                } else {
                    toast("Username cannot be empty");
                }
            } else {
                toast("User ID cannot be empty or contain '.', $, [, ], /, #, and spaces");
            }
        } else {
            toast("Check your internet connectivity.");
        }
    }


    private boolean isEmailValid() {
        email = emailText.getText().toString();
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isUniqueIdValid() {
        uniqueID = uniqueIdText.getText().toString();
        // The ID becomes a Realtime Database key, and '.', '$', '#', '[', ']' and '/' are not
        // allowed in keys; spaces are rejected as well. So "john.doe" fails and "john_doe" passes.
        return !uniqueID.isEmpty() && !uniqueID.contains(" ") && !uniqueID.contains(".") && !uniqueID.contains("$")
                && !uniqueID.contains("[") && !uniqueID.contains("]") && !uniqueID.contains("#") && !uniqueID.contains("/");
    }

    private boolean isPasswordValid() {
        password = passwordText.getText().toString();
        // length() > 5 requires at least six characters: "abcde" fails and "abcdef" passes.
        return !password.isEmpty() && password.length() > 5;
    }

    private boolean isUsernameValid() {
        displayName = displayNameText.getText().toString();
        return !displayName.isEmpty();
    }

    private void sendToFirebase() {
        progressBar.setVisibility(View.VISIBLE);
        // Disabling the button blocks a second submission while the lookup and the steps after it
        // are pending.
        signUpButton.setEnabled(false);
        log("sendToFirebase()");
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                log("onDataChange");
                // No data under the ID means it is free. Removing the listener matters because
                // setToken later writes to this same child; a listener still attached would fire
                // again and go down the "Account Exists" branch.
                if (!dataSnapshot.exists()) {
                    log("Doesn;t exist");
                    setToken();
                    rootRef.child(uniqueID).removeEventListener(this);
                } else {
                    log("exist, show login dialog");
                    progressBar.setVisibility(View.INVISIBLE);
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openSignIn();
                        }
                    };
                    signUpButton.setEnabled(true);
                    // The action's click listener calls openSignIn, so the user can go straight to
                    // the login screen.
                    Snackbar.make(signUpButton.getRootView(), "Account Exists, Try Signing In", Snackbar.LENGTH_LONG).setAction("Sign In", onClickListener).show();
                    rootRef.child(uniqueID).removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                log("onCancelled()");
                progressBar.setVisibility(View.INVISIBLE);
                signUpButton.setEnabled(true);
                toast("Error : " + databaseError.getMessage());
            }
        };
        // A value listener fires once with the current data right after it is added, which starts
        // the check.
        rootRef.child(uniqueID).addValueEventListener(valueEventListener);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_sign_up) {
            signUpClicked();
            log("sign up clicked");

        }
    }

    private void setToken() {
        // Listeners tied to the activity are dropped when it stops. On failure the progress bar is
        // hidden and the button is re-enabled.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, instanceIdResult -> {
            String newToken = instanceIdResult.getToken();
            progressBar.setVisibility(View.INVISIBLE);
            PreferenceUtils.setUserToken(newToken);
            PreferenceUtils.setUserId(uniqueID);
            PreferenceUtils.setUserPassword(password);
            PreferenceUtils.setUserMail(email);
            PreferenceUtils.setUserToken(newToken);


            // Both SendBird calls also run in connectToSendBird after the connection is made.
            updateCurrentUserInfo(displayName);
            updateCurrentUserPushToken();
            // Argument order is id, token, email, display name, password. This write happens after
            // the existence listener was removed.
            rootRef.child(uniqueID).setValue(new UserProfile(uniqueID, newToken, email, displayName, password));
            connectToSendBird(displayName, newToken);
        }).addOnFailureListener(this, e -> {
            toast("Some Error Occurred, Try again");
            log("Some Error Occurred, Try again");
            progressBar.setVisibility(View.INVISIBLE);
            signUpButton.setEnabled(true);
        });


    }

    /**
     * Logs in with uniqueID. The progress bar is already hidden by setToken, so the error path
     * only re-enables the button and marks the app disconnected in preferences.
     */
    private void connectToSendBird(String name, String token) {
        ConnectionManager.login(uniqueID, new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SendBirdException e) {
                if (e != null) {     // Error.
                    toast("Couldn't connect!");
                    log("connect to SendBird exception");
                    showSnackbar("Login to SendBird failed");
                    signUpButton.setEnabled(true);
                    PreferenceUtils.setConnected(false);
                    return;
                }
                // Stores the nickname and profile URL from the SendBird user, then sets the chosen
                // display name, which overwrites the stored nickname once that update succeeds.
                PreferenceUtils.setNickname(user.getNickname());
                PreferenceUtils.setProfileUrl(user.getProfileUrl());
                PreferenceUtils.setConnected(true);

                updateCurrentUserInfo(name);
                updateCurrentUserPushToken();
                // Registers the Firebase token with SendBird; the result is ignored either way.
                SendBird.registerPushTokenForCurrentUser(token, new SendBird.RegisterPushTokenWithStatusHandler() {
                    @Override
                    public void onRegistered(SendBird.PushTokenRegistrationStatus status, SendBirdException e) {
                        if (e != null) {
                            return;
                        }
                    }
                });

                Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                // The extra is the String "true", not a boolean, so a reader must fetch it as a
                // string.
                intent.putExtra("fromLogin", "true");
                startActivity(intent);
                showInterstitial();
                // finish takes sign-up off the back stack, so Back from MainActivity does not
                // return here.
                finish();
            }
        });
    }

    /**
     * Registers the push token for the current user.
     */
    private void updateCurrentUserPushToken() {
        PushUtils.registerPushTokenForCurrentUser(this, null);
    }

    private void updateCurrentUserInfo(final String userNickname) {
        // The preference nickname is updated only if SendBird reports success; on error nothing
        // local changes.
        SendBird.updateCurrentUserInfo(userNickname, null, new SendBird.UserInfoUpdateHandler() {
            @Override
            public void onUpdated(SendBirdException e) {
                if (e != null) {
                    // Error.
                    return;
                }
                PreferenceUtils.setNickname(userNickname);
            }
        });
    }

    private void showSnackbar(String s) {
        Snackbar.make(signUpButton.getRootView(), s, Snackbar.LENGTH_SHORT).show();
    }

    private void log(String str) {
        Log.e("SignUpActivity", str);
    }


    private void toast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        // getSystemService can return null, and the guard skips hiding in that case.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
