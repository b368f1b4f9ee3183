/*
 * Shows the Personal tab's buttons and routes each click by view id. Four of the buttons open
 * their screens with a plain intent. Log Out disconnects from the chat service and then starts
 * LoginActivity with the logout extra in a fresh task that replaces the current one, so Back
 * cannot return to the signed-in screens.
 */
package com.selreno.mobochat.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selreno.mobochat.R;
import com.selreno.mobochat.activities.AllUsersActivity;
import com.selreno.mobochat.activities.ChatListActivity;
import com.selreno.mobochat.activities.FavouriteContactsActivity;
import com.selreno.mobochat.activities.LoginActivity;
import com.selreno.mobochat.activities.ProfileActivity;
import com.sendbird.android.SendBird;

/** The Personal tab: the user's own screens, and logging out (off the chat service too). */
public class PersonalFragment extends Fragment implements View.OnClickListener {

    /**
     * Every id here gets this fragment as its click listener. An id added here also needs a case
     * in onClick, or its clicks do nothing.
     */
    private static final int[] BUTTONS = {R.id.button_my_chats, R.id.button_all_users, R.id.button_favourites,
            R.id.button_profile, R.id.button_logout};

    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        for (int button : BUTTONS) {
            view.findViewById(button).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_my_chats:
                open(ChatListActivity.class);
                break;
            case R.id.button_all_users:
                open(AllUsersActivity.class);
                break;
            case R.id.button_favourites:
                open(FavouriteContactsActivity.class);
                break;
            case R.id.button_profile:
                open(ProfileActivity.class);
                break;
            case R.id.button_logout:
                // Taken before the disconnect, because the callback can run after the fragment has
                // left its activity, when getActivity() would return null.
                Activity activity = getActivity();
                SendBird.disconnect(() -> {
                    Intent intent = new Intent(activity, LoginActivity.class).putExtra("logout", true);
                    // CLEAR_TASK takes effect only together with NEW_TASK; combined, they finish
                    // every activity in the task before the login opens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                });
                break;
        }
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(getActivity(), screen));
    }
}
