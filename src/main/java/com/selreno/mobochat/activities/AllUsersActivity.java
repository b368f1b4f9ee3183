/*
 * Lists up to 100 chat users from SendBird, without the signed-in user, and opens a one-to-one
 * group channel when a row is tapped. onCreate looks up the views and then starts the user query.
 * The query callback removes the current user, builds a ContactsAdapter on the UI thread and sets
 * a click handler that maps list rows back to users around an ad row at position 3. Opening a
 * channel starts GroupChatActivity and advances the MyApplication ad counter, so an interstitial
 * appears on every second opening.
 */
package com.selreno.mobochat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selreno.mobochat.MyApplication;
import com.selreno.mobochat.R;
import com.selreno.mobochat.adapters.ContactsAdapter;
import com.selreno.mobochat.ads.AnalyticSingaltonClass;
import com.selreno.mobochat.ads.GoogleAds;
import com.selreno.mobochat.ads.InterstitialAdSingleton;
import com.selreno.mobochat.utils.PreferenceUtils;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.User;
import com.sendbird.android.UserListQuery;

import java.util.ArrayList;
import java.util.List;

public class AllUsersActivity extends AppCompatActivity {

    private GoogleAds googleAds;
    private TextView noUserText;
    private ListView listView;
    private String myId;
    private ArrayList<String> usersId ;
    private ArrayList<User> users ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_users);
        init();
        initializeAds();
        loadSendBirdUsers();
        sendAnalyticsData();
    }

    private void sendAnalyticsData() {

        AnalyticSingaltonClass.getInstance(this).sendScreenAnalytics("AllUsersActivity");

    }

    private void init() {
        myId = PreferenceUtils.getUserId();
        users = new ArrayList<>();
        noUserText=findViewById(R.id.noUserText);
        listView=findViewById(R.id.listView);
    }

    private void initializeAds() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadSendBirdUsers() {

        UserListQuery query = SendBird.createUserListQuery();
        // Only the first page is fetched by next below, so at most 100 users are listed.
        query.setLimit(100);
        query.next((users, e) -> {
            if (e != null) {  // Error!
                toast("Some Error Occured!");
                return;
            }
            log("load sendbird before remove");
            User curr = SendBird.getCurrentUser();
            // Removal by equals only works if the SDK's current-user object matches an entry in
            // the returned list. The background loop repeats the removal by comparing user ids, so
            // the signed-in user is dropped either way.
            if(users.remove(curr))
            {
                log("list.remove(curr)) ");
            }
            else
            {
                log("remove false ");
            }
            new Thread(() -> {
                log("runnable");
                int size = users.size();
                for (int i = 0; i < size; i++) {
                    // The break stops at the first id match, so exactly one entry is removed when
                    // the current user appears once.
                    if (curr.getUserId().equals(users.get(i).getUserId())) {
                        log("list.remove(i)");
                        users.remove(i);
                        break;
                    }
                }
               // The adapter and list view are UI objects, so they are set back on the main thread
               // once the filtering has finished.
               runOnUiThread(() -> {
                   ContactsAdapter adapter = new ContactsAdapter(this, users);
                   listView.setAdapter(adapter);
                   listView.setOnItemClickListener((parent, view, position, id) -> {
                       // Rows after the ad row sit one place lower in users. For example, tapping
                       // row 5 opens users.get(4), and tapping row 2 opens users.get(2).
                       if (position == 3) return; // the ad row
                       List<String> userList = new ArrayList<>();
                       userList.add(users.get(position > 3 ? position - 1 : position).getUserId());
                       GroupChannel.createChannelWithUserIds(userList,true, (groupChannel, e1) -> {
                           if (e1 != null) {
                               toast("Unknown Error, try again");
                           } else {
                               enterGroupChannel(groupChannel.getUrl());
                           }
                       });

                   });
               });
            }).start();
                });
    }



    /**
     * Passes the channel URL under the "channelUrl" extra, then counts this opening toward the
     * interstitial cadence.
     */
    void enterGroupChannel(String channelUrl) {
        Intent intent = new Intent(this,GroupChatActivity.class);
        intent.putExtra("channelUrl",channelUrl);
        startActivity(intent);
        showIntersitialCounter();
    }



    private void log(String msg) {
        Log.e("AllUsersActivity", msg);
    }

    private void toast(String msg){
        Toast.makeText(AllUsersActivity.this,msg,Toast.LENGTH_SHORT).show();
    }

    private void showIntersitialCounter(){
        // Post-increment compares the old value. Starting from 1, the first opening sees 1 and
        // leaves the counter at 2. The second opening sees 2, shows the ad and resets the counter
        // to 1. FavouriteContactsActivity shares the same counter, so openings on both screens add
        // up.
        if(MyApplication.adCounter++>=2){
           InterstitialAdSingleton.getInstance(AllUsersActivity.this).showInterstitial();
            log("show intersitial true");
           MyApplication.adCounter=1;
        }
    }
}
