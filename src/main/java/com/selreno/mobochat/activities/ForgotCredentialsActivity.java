/*
 * Recovers a user's credentials by email. A click first checks connectivity and the email format,
 * then disables the send button. It then looks up the record under root/users/ whose email child
 * equals the entered address. That record's stored password and id are mailed to the address, from
 * a sender account whose address and password come from string resources. MailAsyncTask sends the
 * mail off the main thread; success shows a toast and an interstitial. Steps pass data through
 * fields: isEmailValid sets email, and the lookup callback sets passwordToSend and idToSend before
 * the task reads them.
 */
package com.selreno.mobochat.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.selreno.mobochat.R;
import com.selreno.mobochat.ads.AnalyticSingaltonClass;
import com.selreno.mobochat.ads.GoogleAds;
import com.selreno.mobochat.ads.InterstitialAdSingleton;
import com.selreno.mobochat.email.GMailSender;
import com.selreno.mobochat.utils.Connection;

public class ForgotCredentialsActivity extends AppCompatActivity implements View.OnClickListener {

    private FirebaseDatabase database;
    private DatabaseReference rootRef, currRef;
    private EditText emailText;
    private String email;
    /**
     * Static, so these outlive a single activity instance. Each onCreate overwrites the sender
     * pair, and each successful lookup overwrites passwordToSend and idToSend.
     */
    private static String senderPassword, senderMail;
    private Button button;
    private static String passwordToSend, idToSend;
    ValueEventListener valueEventListener;
    GoogleAds googleAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_credentials);
        senderMail = getString(R.string.sender_mail);
        senderPassword = getString(R.string.sender_password);
        init();
        initializeAds();
        initFirebase();
        sendAnalyticsData();
    }

    private void sendAnalyticsData() {

        AnalyticSingaltonClass.getInstance(this).sendScreenAnalytics("ForgotCredentialsActivity");

    }

    private void init() {
        button = findViewById(R.id.button_credential_send);
        emailText = findViewById(R.id.email_text_input);
        button.setOnClickListener(this);
    }

    private void initializeAds() {
        AdView mAdView = findViewById(R.id.adView);
        googleAds = new GoogleAds(this, mAdView);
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
    private void showInterstitial(){
        InterstitialAdSingleton.getInstance(ForgotCredentialsActivity.this).showInterstitial();
        log("show intersitial true");
    }

    private void initFirebase() {
        database = FirebaseDatabase.getInstance();
        rootRef = database.getReference("root/users/");
    }


    private void getDataFromFirebase() {
        log("sendToFirebase()");
        // equalTo matches the stored email exactly, so the entered text must match character for
        // character, including case.
        Query query=rootRef.orderByChild("email").equalTo(email);
              query.addListenerForSingleValueEvent(new ValueEventListener() {
                  @Override
                  public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                      if(dataSnapshot.exists()) {
                          query.removeEventListener(this);
                          Iterable<DataSnapshot> dataSnapshots = dataSnapshot.getChildren();
                          // The break means only the first matching record is mailed, even if
                          // several records share this email.
                          for (DataSnapshot curDataSnapshot : dataSnapshots) {
                              passwordToSend = curDataSnapshot.child("password").getValue(String.class);
                              idToSend = curDataSnapshot.child("id").getValue(String.class);

                              log("Unique ID : " + curDataSnapshot.child("id").getValue(String.class));
                              // doInBackground ignores its argument; the mail content comes from
                              // the static fields set just above.
                              new MailAsyncTask().execute("sdfjkl");
                              break;
                          }
                      }else{
                    toast("No such email exists.");
                    log("No such email exists.");
                    query.removeEventListener(this);
                    // Re-enables the button that sendEmailWithPassword disabled, so the user can
                    // retry with another address.
                    button.setClickable(true);
                    }
                  }

                  @Override
                  public void onCancelled(@NonNull DatabaseError databaseError) {
                      toast("Error : "+ databaseError.getMessage());
                      // A cancelled read also restores the button, because no mail task will run
                      // to do it.
                      button.setClickable(true);
                  }
              });

    }

    public void sendEmailWithPassword() {
        // Disabling clicks first stops a second lookup and mail while one is in flight. The
        // no-match, cancelled, mail-error and mail-success paths each turn clicks back on.
        button.setClickable(false);
        getDataFromFirebase();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before any check can show a toast.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.button_credential_send: {
                log("Button clicked");
                // Connectivity is checked before the email format, so an offline user gets the
                // connectivity message whatever they typed.
                if (Connection.isConnected(ForgotCredentialsActivity.this)) {
                    if (isEmailValid()){
                        sendEmailWithPassword();
                    }else{
                        toast("Invalid Email");
                    }
                } else {
                    toast("Check your internet connectivity and try again");
                }
                break;
            }
        }
    }

    /**
     * This function will check for valid email
     *
     * @return the boolean true if email field is valid. Otherwise return false
     */
    private boolean isEmailValid() {
        // Side effect: this stores the field that the Firebase query and the mail recipient both
        // read.
        email = emailText.getText().toString();
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email)
                .matches();
    }



    private static void log(String msg) {
        Log.e("ForgotCredentials", msg);
    }

    private void toast(String msg) {
        Toast.makeText(ForgotCredentialsActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Hides the soft keyboard
     */
    public void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window
        // token from it.
        View view = getCurrentFocus();
        // If no view currently has focus, create a new one, just so we can
        // grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns 1 on success and null on failure. onPostExecute uses the null to skip the success
     * UI, because the error path has already shown its own toast.
     */
    private class MailAsyncTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            try {

                // A new sender is built for each send, using the sender credentials loaded in
                // onCreate.
                GMailSender sender = new GMailSender(senderMail, senderPassword);
                sender.sendMail("Your TextChat Credentials",
                        "Your password is " + passwordToSend + "\nYour Unique id is " + idToSend,
                        senderMail, email);
                return 1;
            } catch (Exception e) {
                Log.e("SendMail", String.valueOf(e.getMessage()));
                // UI updates must run on the main thread
                runOnUiThread(() -> {
                    toast("Error: " + e.getMessage());
                    button.setClickable(true);
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            log("onPostExecute");
            if (integer == null) return; // not sent: the error is shown
            Toast.makeText(ForgotCredentialsActivity.this, "Credentials Sent. Check your mail.",
                    Toast.LENGTH_LONG).show();
            // After a success the button is enabled again and an interstitial is shown on every
            // send; the shared ad counter is not used here.
            button.setClickable(true);
            showInterstitial();
        }
    }
}
