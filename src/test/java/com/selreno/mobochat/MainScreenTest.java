/*
 * Tests the main screen reached after sign-up. It checks the two tabs of its ViewPager, that each
 * Personal button starts its own screen, and that a restart with a saved user reconnects before
 * the tabs are built. It also checks that open chat rooms are listed and keep their messages when
 * reopened. Tabs are looked up by the fragment tag their pager adapter gives them.
 */
package com.selreno.mobochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.Adapter;
import android.widget.ListView;

import com.selreno.mobochat.activities.AllUsersActivity;
import com.selreno.mobochat.activities.ChatListActivity;
import com.selreno.mobochat.activities.FavouriteContactsActivity;
import com.selreno.mobochat.activities.LoginActivity;
import com.selreno.mobochat.activities.OpenChannelActivity;
import com.selreno.mobochat.activities.ProfileActivity;
import com.selreno.mobochat.fragments.OpenChannelListFragment;
import com.selreno.mobochat.fragments.PersonalFragment;
import com.sendbird.android.OpenChannel;
import com.sendbird.android.SendBird;

import org.junit.Test;

public class MainScreenTest extends AppTest {

    /** Signs up, then starts the app again: the saved nickname goes straight to the main screen. */
    private static MainActivity signedIn() {
        signUp("ann");
        // The cast fails if the login screen started anything other than MainActivity.
        return (MainActivity) follow(start(LoginActivity.class));
    }

    private static Fragment tab(MainActivity main, int position) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this lookup only finds pages added by that adapter.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    @Test
    public void bothTabsShowAfterLogIn() {
        MainActivity main = signedIn();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals("Personal", pager.getAdapter().getPageTitle(0));
        assertEquals("Chat Rooms", pager.getAdapter().getPageTitle(1));
        assertTrue(tab(main, 0) instanceof PersonalFragment);
        assertTrue(tab(main, 1) instanceof OpenChannelListFragment);
        assertTrue(shows(main, "Personal"));
        assertTrue(shows(main, "My Chats"));
    }

    @Test
    public void reopenedWhileLoggedInConnectsAgainBeforeTheTabs() throws Exception {
        signUp("ann");
        // Only the current user is dropped, so MainActivity must connect "ann" again by itself, as
        // the assertion below checks.
        newChatProcess();
        MainActivity main = start(MainActivity.class);
        assertEquals("ann", SendBird.getCurrentUser().getUserId());
        assertTrue(tab(main, 0) instanceof PersonalFragment);
    }

    @Test
    public void personalButtonsOpenTheirScreens() {
        MainActivity main = signedIn();
        String[][] buttons = {{"My Chats", ChatListActivity.class.getName()}, {"All Users", AllUsersActivity.class.getName()},
                {"Favourites", FavouriteContactsActivity.class.getName()}, {"Profile", ProfileActivity.class.getName()}};
        for (String[] button : buttons) {
            // find gives null if the label is not shown, so the click then throws; nextScreen
            // consumes each intent, so each loop only sees its own.
            find(main.getWindow().getDecorView(), button[0]).performClick();
            assertEquals(button[1], nextScreen(main));
        }
    }

    @Test
    public void chatRoomsListOpenAndKeepTheirMessages() {
        // Both rooms exist before sign-up; the list shows them in creation order.
        OpenChannel.createChannel("Lobby", null);
        OpenChannel.createChannel("Music", null);
        MainActivity main = signedIn();
        ListView rooms = ((ListFragment) tab(main, 1)).getListView();
        assertEquals(2, rooms.getAdapter().getCount());
        assertEquals("Lobby", rooms.getAdapter().getItem(0));
        assertEquals("Music", rooms.getAdapter().getItem(1));

        // Row 1 is "Music".
        shadowOf(rooms).performItemClick(1);
        OpenChannelActivity room = (OpenChannelActivity) follow(main);
        // The blank "  " message is not sent, hence two messages below, not three.
        for (String text : new String[]{"hello", "  ", "anyone here?"}) {
            type(room, R.id.messageText, text);
            click(room, R.id.button_send);
        }
        // Started with the same intent, the new screen must fetch the room's earlier messages from
        // the service.
        OpenChannelActivity reopened = start(OpenChannelActivity.class, room.getIntent());
        for (OpenChannelActivity screen : new OpenChannelActivity[]{room, reopened}) {
            Adapter messages = ((ListView) screen.findViewById(R.id.messageList)).getAdapter();
            assertEquals(2, messages.getCount());
            assertEquals("Name ann: hello", messages.getItem(0));
            assertEquals("Name ann: anyone here?", messages.getItem(1));
        }
        // Reopening the room starts no other screen.
        assertNull(nextScreen(reopened));
    }
}
