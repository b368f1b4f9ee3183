/*
 * Runs the login screen and the sign-in sequence. On create, a "logout" extra clears the stored
 * preferences; otherwise a saved non-empty nickname sends the user straight to MainActivity. A
 * login tap hides the keyboard and checks connectivity, id characters and password length. It then
 * reads root/users/<id> once, compares the stored password, and saves the id, password and email.
 * Next it fetches a Firebase instance token, writes it to preferences and the user's node, and
 * connects to SendBird. SendBird success registers push and opens MainActivity. The banner ad
 * pauses, resumes and is destroyed with the activity lifecycle.
 */
package com.selreno.mobochat.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.selreno.mobochat.MainActivity;
import com.selreno.mobochat.R;
import com.selreno.mobochat.ads.AnalyticSingaltonClass;
import com.selreno.mobochat.ads.GoogleAds;
import com.selreno.mobochat.ads.InterstitialAdSingleton;
import com.selreno.mobochat.main.ConnectionManager;
import com.selreno.mobochat.utils.Connection;
import com.selreno.mobochat.utils.PreferenceUtils;
import com.selreno.mobochat.utils.PushUtils;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private Button loginButton;
    private ProgressBar progressBar;
    private EditText uniqueIdText;
    private EditText passwordText;
    private String passwordVal;
    private DatabaseReference currRef;
    private DatabaseReference rootRef;
    private FirebaseDatabase database;
    private String uniqueID;
    ValueEventListener valueEventListener;
    GoogleAds googleAds;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            PreferenceUtils.init(this);

        if (getIntent().hasExtra("logout")){
            log ("onCreate has logout, clear all");
            PreferenceUtils.clearAll();
        }
        else if (!PreferenceUtils.getNickname().equals("")) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }




        setContentView(R.layout.activity_login);
        init();
        initializeAds();
        initFirebase();
        sendAnalyticsData();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log ("in onNewIntent");
        // Covers a logout intent delivered to an instance that is already running, where onCreate
        // is not called again.
        if (intent.hasExtra("logout")){
            log ("has extra logout");
            PreferenceUtils.clearAll();
        }
    }

    private void sendAnalyticsData() {
        AnalyticSingaltonClass.getInstance(this).sendScreenAnalytics("LoginActivity");

    }


    private void init() {
        // SendBird must be initialised here, before the login path calls ConnectionManager.login
        // or any SendBird update.
        SendBird.init(getString(R.string.SENDBIRD_ID), this);
        uniqueIdText = findViewById(R.id.username_text_input_text);
        passwordText = findViewById(R.id.password_text_input_text);
        progressBar = findViewById(R.id.progressBar);
        loginButton = findViewById(R.id.button_login_connect);
        loginButton.setOnClickListener(this);

    }

    private void initializeAds() {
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

    private void showInterstitial() {
        InterstitialAdSingleton.getInstance(this).showInterstitial();
        log ("show intersitial true");
    }

    private void initFirebase() {
        database = FirebaseDatabase.getInstance();
        rootRef = database.getReference("root/users/");

    }

    public void forgotCredentials(View view){
        Intent intent = new Intent(this,ForgotCredentialsActivity.class);
        startActivity(intent);
        showInterstitial();
    }


    /**
     * The View parameter fits a layout click handler; the no-argument overload below is called
     * from the snackbar actions in firebaseCheck.
     */
    public void signUpClicked(View view){
        Intent intent = new Intent(this,SignUpActivity.class);
        startActivity(intent);
        showInterstitial();

    }

    public void signUpClicked(){
        Intent intent = new Intent(this,SignUpActivity.class);
        startActivity(intent);
        showInterstitial();

    }

    public void loginClicked() {
        if (Connection.isConnected(this)){
            if (isUniqueIdValid()){
                if (isPasswordValid()){
                    firebaseCheck();
                }else toast ("Invalid Password");
            }else toast ("Invalid Unique Id");
        }else toast ("Check your internet connection and try again");
    }

    private boolean isUniqueIdValid() {
        uniqueID = uniqueIdText.getText().toString();
        // Rejects a space plus the characters Firebase does not allow in keys; "/" would also turn
        // the id into a nested path. For example, "bob.smith" fails and "bob_smith" passes. An
        // empty id contains none of these characters, so it passes.
        return !uniqueID.contains(" ") && !uniqueID.contains(".") && !uniqueID.contains("$") && !uniqueID.contains("[") && !uniqueID.contains("]")
                && !uniqueID.contains("#") && !uniqueID.contains("/");

    }

    private boolean isPasswordValid() {
        passwordVal = passwordText.getText().toString();

        // The length test alone requires six or more characters: "abcde" fails and "abcdef"
        // passes.
        return !passwordVal.isEmpty() && passwordVal.length() > 5;
    }


    private void firebaseCheck() {
        // Showing progress and disabling the button blocks repeat taps while the asynchronous read
        // is pending.
        progressBar.setVisibility(View.VISIBLE);
        loginButton.setEnabled(false);
        log("sendToFirebase()");
        // addValueEventListener fires with the current value and again on each later change. Both
        // data branches remove this listener from the same child, so it acts on only the first
        // snapshot.
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                log("onDataChange");
                // A missing node means no account exists under this id, so the user is offered
                // sign-up.
                if (!dataSnapshot.exists()) {
                    log("Doesn't exist");
                    progressBar.setVisibility(View.INVISIBLE);
                    View.OnClickListener signUpHandler = view -> signUpClicked();
                    Snackbar.make(loginButton.getRootView(),"Invalid Account Credentials, Try Again or  Sign Up", Snackbar.LENGTH_LONG)
                            .setAction("Sign Up",signUpHandler)
                            .show();
                    loginButton.setEnabled(true);
                    rootRef.child(uniqueID).removeEventListener(this);

                }

                else {
                    log("Exist, show login dialog");
                    rootRef.child(uniqueID).removeEventListener(this);
                    String password = dataSnapshot.child("password").getValue(String.class);
                    String email = dataSnapshot.child("email").getValue(String.class);
                    String username = dataSnapshot.child("username").getValue(String.class);
                    log ("password : " + (password != null ? "<received>" : null));
                    // The null check covers a node with no password field. On a match the
                    // credentials are saved and the token step continues the login; otherwise a
                    // sign-up snackbar is shown.
                    if (password != null && password.equals(passwordVal)) {
                        PreferenceUtils.setUserId(uniqueID);
                        PreferenceUtils.setUserPassword(password);
                        PreferenceUtils.setUserMail(email);
                        token(username);
                    }else {
                        View.OnClickListener signUpHandler = view -> signUpClicked();
                        Snackbar.make(loginButton.getRootView(), "Invalid Account Password, Try Again or  Sign Up" , Snackbar.LENGTH_LONG)
                                .setAction("Sign Up",signUpHandler)
                                .show();

                    }
                    // Runs in both outcomes, so the button comes back as soon as token() has
                    // started its asynchronous request, not when login finishes.
                    loginButton.setEnabled(true);
                    progressBar.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                log("onCancelled()");
                progressBar.setVisibility(View.INVISIBLE);
                loginButton.setEnabled(true);
                // The listener is not removed on this path.
                toast("Error : " + databaseError.getMessage());
            }
        };
        rootRef.child(uniqueID).addValueEventListener(valueEventListener);

    }

    private void log(String message ) {
        Log.e("SignInActivity",message);

    }

    private void toast(String message) {
        Toast.makeText(this,message,Toast.LENGTH_LONG).show();
    }

    private void token(String userName) {
        // Listeners registered with the activity are scoped to it, so they are dropped when the
        // activity stops. On failure only the button is re-enabled.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        Log.e("newToken", newToken);
                        // The token is saved to preferences first, so it is in place before the
                        // push registration and the Firebase write that follow.
                        PreferenceUtils.setUserToken(newToken);
                        updateCurrentUserInfo(userName);
                        updateCurrentUserPushToken();
                        rootRef.child(uniqueID).child("token").setValue(newToken);

                        // SendBird login starts only after a token exists, because pushSendBird
                        // needs it.
                        connectToSendBird(userName, newToken);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        loginButton.setEnabled(true);
                    }
                });
    }



    private void connectToSendBird(final String userNickname, final String token) {

        // Connects as uniqueID. An error shows its code and message, marks the user disconnected
        // and returns before any navigation.
        ConnectionManager.login(uniqueID,new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SendBirdException e) {
                if (e != null) {
                    Toast.makeText(LoginActivity.this, "" + e.getCode() + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    showSnackbar("Login to SendBird failed");
                    loginButton.setEnabled(true);
                    PreferenceUtils.setConnected(false);
                    return;
                }

                // These values come from the SendBird user. updateCurrentUserInfo then overwrites
                // the nickname with the Firebase username once the server confirms.
                PreferenceUtils.setNickname(user.getNickname());
                PreferenceUtils.setProfileUrl(user.getProfileUrl());
                PreferenceUtils.setConnected(true);

                updateCurrentUserInfo(userNickname);
                updateCurrentUserPushToken();

                pushSendBird(token);


                // proceed to MainActivity
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                // The "fromLogin" extra tells MainActivity that it was opened right after a fresh
                // login.
                intent.putExtra("fromLogin","true");
                startActivity(intent);
                showInterstitial();
                // Finishing removes the login screen from the back stack.
                finish();
            }
        });
    }


    private void pushSendBird(String token) {
        // The registration result is not acted on, whether it succeeds or fails.
        SendBird.registerPushTokenForCurrentUser(token, (status, e) -> {
            if (e != null) {
                return;
            }
        });

    }

    private void updateCurrentUserPushToken() {
        PushUtils.registerPushTokenForCurrentUser(LoginActivity.this, null);
    }

    private void updateCurrentUserInfo(final String userNickname) {
        SendBird.updateCurrentUserInfo(userNickname, null, new SendBird.UserInfoUpdateHandler() {
            @Override
            public void onUpdated(SendBirdException e) {
                if (e != null) {
                    return;
                }

                // The nickname preference is written only after SendBird confirms the update; on
                // error it keeps its previous value.
                PreferenceUtils.setNickname(userNickname);
            }
        });
    }

    private void showSnackbar(final String text) {
        Snackbar.make(loginButton.getRootView(), text, Snackbar.LENGTH_SHORT)
                .show();
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = this.getCurrentFocus();
        // When nothing has focus, a new unattached View is used so the call still has a view to
        // read a window token from.
        if (v == null) {
            v = new View(this);
        }
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the login button is routed here; other ids fall through and do nothing.
        switch (view.getId()){
            case R.id.button_login_connect:
                hideKeyboard();
                loginClicked();
                break;
        }
    }



}
