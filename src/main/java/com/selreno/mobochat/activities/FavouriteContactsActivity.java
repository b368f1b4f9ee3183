/*
 * Shows the signed-in user's favourite contacts and opens a one-to-one group channel when one is
 * tapped. It reads the list of favourite ids once from root/users/<myId>/myfavs in the Firebase
 * database, then asks SendBird for those users and shows them through a ContactsAdapter. The steps
 * must run in order: init must read myId before initFirebase builds the path, and the Firebase
 * callback fills usersId before it calls loadSendBirdUsers. Opening a channel advances the
 * MyApplication ad counter, which is shared with other screens. A banner ad follows the lifecycle
 * through GoogleAds.
 */
package com.selreno.mobochat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selreno.mobochat.MyApplication;
import com.selreno.mobochat.R;
import com.selreno.mobochat.adapters.ContactsAdapter;
import com.selreno.mobochat.ads.AnalyticSingaltonClass;
import com.selreno.mobochat.ads.GoogleAds;
import com.selreno.mobochat.ads.InterstitialAdSingleton;
import com.selreno.mobochat.utils.PreferenceUtils;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;
import com.sendbird.android.UserListQuery;

import java.util.ArrayList;
import java.util.List;

public class FavouriteContactsActivity extends AppCompatActivity {

    private ListView listView;
    private GoogleAds googleAds;
    private TextView noFavText;
    private String myId;
    private FirebaseDatabase database;
    private DatabaseReference rootRef, currRef;
    /**
     * Filled only by the first Firebase delivery, then passed to the SendBird query as the list of
     * ids to fetch.
     */
    private ArrayList<String> usersId ;
    private ArrayList<User> users;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_contacts);
        init();
        initFirebase();
        initializeAds();
        sendAnalyticsData();
    }

    private void sendAnalyticsData() {

        AnalyticSingaltonClass.getInstance(this).sendScreenAnalytics("FavouriteContactsActivity");

    }

    private void init() {
        myId = PreferenceUtils.getUserId();
        users = new ArrayList<>();
        usersId= new ArrayList<>();
        noFavText=findViewById(R.id.noFavText);
        listView=findViewById(R.id.listView);
    }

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


    private void initFirebase() {
        database=FirebaseDatabase.getInstance();
        rootRef=database.getReference("root/users/");
        // A persistent listener is attached, but both branches of onDataChange detach it on the
        // first delivery, so it acts as a one-time read.
        rootRef.child(myId).child("myfavs").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing or empty favourites node shows the placeholder text and skips the
                // SendBird query entirely.
                if(dataSnapshot.exists()&&dataSnapshot.getChildrenCount()>0){
                    noFavText.setVisibility(View.INVISIBLE);
                            // The listener is detached before the loop, so later edits to the
                            // favourites never append duplicate ids to usersId or start a second
                            // query.
                            rootRef.child(myId).child("myfavs").removeEventListener(this);

                            for(DataSnapshot snapshot:dataSnapshot.getChildren()){
                                // Each child's value is read as a user id string; the child keys
                                // are not used.
                                usersId.add(snapshot.getValue(String.class));
                            }
                            loadSendBirdUsers();
                }else{
                    rootRef.child(myId).child("myfavs").removeEventListener(this);
                    noFavText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On cancellation the placeholder text keeps its layout state and no users are
                // loaded.
                toast("Error : " + databaseError.getMessage());
            }
        });
    }


    private void loadSendBirdUsers(){
        // Retrieving the favourite users by their ids
        UserListQuery query = SendBird.createUserListQuery(usersId);
        // Only the first page returned by next is shown; no limit is set here, so the SDK's
        // default page size applies.
        query.next((users, e) -> {
            if (e != null) {
                toast("Unknown Error, try again");
                return;
            }
                // The users list given to the callback shadows the field of the same name. The
                // callback's list, not the field, backs both the adapter and the click handler.
                ContactsAdapter adapter = new ContactsAdapter(FavouriteContactsActivity.this, users);
                listView.setAdapter(adapter);

            listView.setOnItemClickListener((parent, view, position, id) -> {
                // As in the all-users list, rows after position 3 map one lower: tapping row 4
                // opens users.get(3).
                if (position == 3) return; // the ad row
                List<String> userList = new ArrayList<>();
                userList.add(users.get(position > 3 ? position - 1 : position).getUserId());
                // The tapped user's id is the only id passed to channel creation.
                GroupChannel.createChannelWithUserIds(userList,true, new GroupChannel.GroupChannelCreateHandler() {
                    @Override
                    public void onResult(GroupChannel groupChannel, SendBirdException e) {
                        if (e != null) {
                            toast("Unknown Error, try again");
                        } else {
                            enterGroupChannel(groupChannel.getUrl());
                        }
                    }
                });


            });
        });


    }

    /**
     * Passes the channel URL under the "channelUrl" extra, then counts this opening toward the
     * shared interstitial cadence.
     */
    void enterGroupChannel(String channelUrl) {
        Intent intent = new Intent(this,GroupChatActivity.class);
        intent.putExtra("channelUrl",channelUrl);
        startActivity(intent);
        showIntersitialCounter();
    }

    private void log(String msg) {
        Log.e("FavouriteActivity", msg);
    }

    private void toast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }


    private void showIntersitialCounter(){
        // Shares MyApplication.adCounter with AllUsersActivity. With the counter at 2 from an
        // opening on either screen, the next opening here shows the ad and resets the counter to
        // 1.
        if(MyApplication.adCounter++>=2){
            InterstitialAdSingleton.getInstance(FavouriteContactsActivity.this).showInterstitial();
            MyApplication.adCounter=1;
        }
    }
}
