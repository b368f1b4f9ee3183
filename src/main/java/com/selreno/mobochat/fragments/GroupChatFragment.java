/*
 * Runs a one-to-one group chat on top of ChatFragment and adds a favourite toggle to the options
 * menu. loadChannel fetches the channel, hands it to showChannel and finds the other member. It
 * then reads that member's favourites path once to set favourite, and refreshes the menu
 * afterwards. A tap on the item calls the listener's add or remove, then flips favourite and the
 * title at once, without waiting for the database. newInstance must be given the database, and the
 * listener must be set before the item can be tapped.
 */
package com.selreno.mobochat.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selreno.mobochat.utils.PreferenceUtils;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.User;

/**
 * A one-to-one chat. Its options-menu item shows whether the other member is one of my favourites
 * (root/users/{me}/myfavs) and hands adding or removing to the listener.
 */
public class GroupChatFragment extends ChatFragment {

    private static final int MENU_FAVOURITE = 1;

    private ChatFragmentFirebaseListener fragmentFirebaseListener;
    private FirebaseDatabase database;
    /**
     * Null until the channel loads and another member is found. It controls both the item's
     * visibility and whether its handler acts.
     */
    private String otherId;
    /**
     * Starts false, so the title reads "Add to favourites" until the database answers.
     */
    private boolean favourite;

    public interface ChatFragmentFirebaseListener {
        void addToFirebaseFavourites(MenuItem menuItem, String uid);

        void removeFirebaseFavourites(MenuItem menuItem, String uid);
    }

    public static GroupChatFragment newInstance(String channelUrl, FirebaseDatabase database) {
        GroupChatFragment fragment = withUrl(new GroupChatFragment(), channelUrl);
        fragment.database = database;
        return fragment;
    }

    public void setFragmentFirebaseListener(ChatFragmentFirebaseListener listener) {
        fragmentFirebaseListener = listener;
    }

    /** The member who is not me, or null in a channel of my own. */
    static User otherMember(GroupChannel channel) {
        // Returns the first member whose id differs from the saved user id, and null when every
        // member has that id or the channel has no members.
        for (User member : channel.getMembers()) {
            if (!member.getUserId().equals(PreferenceUtils.getUserId())) {
                return member;
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    protected void loadChannel(String channelUrl) {
        GroupChannel.getChannel(channelUrl, (channel, e) -> {
            showChannel(channel, e);
            // On an error the channel is not used, since showChannel has already reported it.
            User other = e == null ? otherMember(channel) : null;
            if (other == null) {
                return;
            }
            otherId = other.getUserId();
            database.getReference("root/users/" + PreferenceUtils.getUserId() + "/myfavs/" + otherId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // True when any value is stored at myfavs/{otherId}; the value itself
                            // is not read.
                            favourite = dataSnapshot.exists();
                            if (getActivity() != null) {
                                // Makes the activity run onPrepareOptionsMenu again, so the item's
                                // visibility and title follow the new state.
                                getActivity().invalidateOptionsMenu();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, MENU_FAVOURITE, Menu.NONE, favouriteTitle());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(MENU_FAVOURITE);
        item.setVisible(otherId != null);
        item.setTitle(favouriteTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_FAVOURITE || otherId == null) {
            return super.onOptionsItemSelected(item);
        }
        if (favourite) {
            fragmentFirebaseListener.removeFirebaseFavourites(item, otherId);
        } else {
            fragmentFirebaseListener.addToFirebaseFavourites(item, otherId);
        }
        favourite = !favourite;
        item.setTitle(favouriteTitle());
        return true;
    }

    private String favouriteTitle() {
        return favourite ? "Remove from favourites" : "Add to favourites";
    }
}
