/*
 * Hosts the group chat screen: it reads an optional channel URL from the launching intent, loads
 * the current user's id and token from preferences, and places a GroupChatFragment in the layout.
 * The activity gives the fragment a listener that writes and deletes favourite links in the
 * Firebase user tree. The user id and token must be read before initFirebase runs, because both
 * the reference path and the listener use them. A static flag is reset when any instance is
 * destroyed.
 */
package com.selreno.mobochat.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selreno.mobochat.R;
import com.selreno.mobochat.ads.AnalyticSingaltonClass;
import com.selreno.mobochat.fragments.GroupChatFragment;
import com.selreno.mobochat.utils.PreferenceUtils;

public class GroupChatActivity extends AppCompatActivity {

    private static boolean firstTime = true;
    GroupChatFragment.ChatFragmentFirebaseListener fragmentFirebaseListener;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference myRef;

    String myId, myToken;

    DatabaseReference rootRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);

        String channelUrl = null;
        // channelUrl stays null when there are no extras or the key is absent, and that null is
        // passed to the fragment unchanged.
        if (getIntent().getExtras() != null && getIntent().hasExtra("channelUrl")) {
            channelUrl = getIntent().getExtras().getString("channelUrl");
        }
        myId = PreferenceUtils.getUserId();
        myToken = PreferenceUtils.getUserToken();
        // Must follow the preference reads; myRef's path and both listener callbacks use myId and
        // myToken.
        initFirebase (channelUrl);
        sendAnalyticsData();
    }

    private void sendAnalyticsData() {
        AnalyticSingaltonClass.getInstance(this).sendScreenAnalytics("GroupChatActivity");

    }


    private void initFirebase(String channelUrl) {

        firebaseDatabase = FirebaseDatabase.getInstance();
        myRef = firebaseDatabase.getReference("root/users/" + myId);
        rootRef = FirebaseDatabase.getInstance().getReference("root/users/");


        // A favourite is stored as two mirrored entries. If "alice" adds "bob", this writes
        // root/users/bob/otherfavs/alice = alice's token and root/users/alice/myfavs/bob = "bob".
        fragmentFirebaseListener = new GroupChatFragment.ChatFragmentFirebaseListener() {
            @Override
            public void addToFirebaseFavourites(MenuItem menuItem, String uid) {
                log ("addToFirebaseFavourites(String uid)");
                log ("Other User uid  " + uid);
                rootRef.child(uid).child("otherfavs").child(myId).setValue(myToken);
                rootRef.child(myId).child("myfavs").child(uid).setValue(uid);

            }

            @Override
            public void removeFirebaseFavourites(MenuItem menuItem, String uid) {
                log ("removeFirebaseFavourites(String uid)");
                log ("myId "+ myId);
                log ("other " + uid);

                // Deletes both mirrored entries, so neither user's side keeps a one-way link.
                rootRef.child(uid).child("otherfavs").child(myId).removeValue();
                rootRef.child(myId).child("myfavs").child(uid).removeValue();
            }
        };

        GroupChatFragment fragment = GroupChatFragment.newInstance(channelUrl,firebaseDatabase);
        // The listener is set before the transaction commits, so the fragment already holds it
        // when it is added.
        fragment.setFragmentFirebaseListener(fragmentFirebaseListener);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentPlaceholder, fragment)
                .commit();
    }

    private void log(String log) {
        Log.e("GroupChatActivity", log);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // firstTime is static and shared by all instances, so destroying any instance resets it
        // for the next one.
        firstTime = true;
    }




    private onBackPressedListener mOnBackPressedListener;

    public void setOnBackPressedListener(onBackPressedListener listener){
        this.mOnBackPressedListener = listener;
    }

    public interface onBackPressedListener {
        public boolean onBack();
    }

}
