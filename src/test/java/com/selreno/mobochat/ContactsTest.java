/*
 * Tests the contact screens as seen by user a, with four other users signed up first. They cover
 * the All Users list with its ad row, opening a two-member group chat from a row, and the
 * favourite toggle in the chat menu. That toggle writes to the database under both users and
 * drives the Favourites list. A last test checks the My Chats list with the last message sent.
 * Each chat is checked through the member ids of its channel, read back from the chat service.
 */
package com.selreno.mobochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.ListFragment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.selreno.mobochat.activities.AllUsersActivity;
import com.selreno.mobochat.activities.ChatListActivity;
import com.selreno.mobochat.activities.FavouriteContactsActivity;
import com.selreno.mobochat.activities.GroupChatActivity;
import com.selreno.mobochat.utils.PreferenceUtils;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.User;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactsTest extends AppTest {

    /** Five users, each on a phone of their own; this one is a's. */
    @Before
    public void fiveUsers() throws ReflectiveOperationException {
        // a comes last so it is the user still connected when each test runs; newChatProcess
        // before each sign-up drops the previous user.
        for (String id : new String[]{"b", "c", "d", "e", "a"}) {
            newChatProcess();
            signUp(id);
        }
    }

    private static ListView loadedList(android.app.Activity screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.listView);
        // The adapter is set only once the users are loaded off the main thread, so it is polled
        // for.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Each row's contact name and status, or "ad" for the ad row. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // getView with no view to reuse builds a fresh row each time; a row with neither a contact
        // name nor an ad view shows as "?".
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            View view = list.getAdapter().getView(row, null, list);
            TextView name = view.findViewById(R.id.contactName);
            rows.add(name == null ? (view.findViewById(R.id.adView) != null ? "ad" : "?")
                    : name.getText() + " " + ((TextView) view.findViewById(R.id.onlineStatus)).getText());
        }
        return rows;
    }

    private static List<String> memberIds(String channelUrl) {
        List<String> ids = new ArrayList<>();
        // The callback only runs during idle(); members come in service order, so callers sort
        // them.
        GroupChannel.getChannel(channelUrl, (channel, e) -> {
            for (User member : channel.getMembers()) ids.add(member.getUserId());
        });
        idle();
        return ids;
    }

    /** Opens the chat with e: All Users, row 4, just after the ad. */
    private static GroupChatActivity chatWithE() throws InterruptedException {
        AllUsersActivity all = start(AllUsersActivity.class);
        // Row 4 is e because the ad takes row 3: b, c, d, ad, e.
        shadowOf(loadedList(all)).performItemClick(4);
        idle();
        return (GroupChatActivity) follow(all);
    }

    @Test
    public void allUsersListsTheOthersAroundTheAdAndATapOpensThatChat() throws Exception {
        AllUsersActivity all = start(AllUsersActivity.class);
        ListView list = loadedList(all);
        assertEquals(List.of("Name b offline", "Name c offline", "Name d offline", "ad", "Name e offline"), rows(list));

        // The ad row starts no screen.
        shadowOf(list).performItemClick(3);
        idle();
        assertNull(nextScreen(all));

        shadowOf(list).performItemClick(4);
        idle();
        String chatWithE = shadowOf(all).getNextStartedActivity().getStringExtra("channelUrl");
        assertEquals(List.of("a", "e"), memberIds(chatWithE).stream().sorted().toList());
        // Reset to 1 before the test, raised to 2 by opening one chat.
        assertEquals(2, MyApplication.adCounter);

        shadowOf(list).performItemClick(0);
        idle();
        assertEquals(List.of("a", "b"), memberIds(shadowOf(all).getNextStartedActivity().getStringExtra("channelUrl")).stream().sorted().toList());
        assertEquals(1, MyApplication.adCounter); // the interstitial's turn came, the count starts again
    }

    private static String select(GroupChatActivity chat, MenuItem item) {
        // Goes through the options-panel path as a real menu tap would; the title is read after
        // idle() so it shows the toggled state.
        chat.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
        return item.getTitle().toString();
    }

    @Test
    public void groupChatSendsAndItsMenuItemAddsAndRemovesTheFavourite() throws Exception {
        FavouriteContactsActivity none = start(FavouriteContactsActivity.class);
        assertEquals(View.VISIBLE, none.findViewById(R.id.noFavText).getVisibility());

        GroupChatActivity chat = chatWithE();
        type(chat, R.id.messageText, "hi e");
        click(chat, R.id.button_send);
        // Messages are listed as "nickname: text".
        assertEquals("Name a: hi e", ((ListView) chat.findViewById(R.id.messageList)).getAdapter().getItem(0));

        MenuItem item = shadowOf(chat).getOptionsMenu().getItem(0);
        assertEquals("Add to favourites", item.getTitle().toString());
        assertEquals("Remove from favourites", select(chat, item));
        // a's entry holds e's id, while e's entry holds a's token, so both sides are written by
        // one tap.
        assertEquals("e", read("root/users/a/myfavs/e").getValue(String.class));
        assertEquals(PreferenceUtils.getUserToken(), read("root/users/e/otherfavs/a").getValue(String.class));

        FavouriteContactsActivity favourites = start(FavouriteContactsActivity.class);
        ListView list = loadedList(favourites);
        assertEquals(List.of("Name e offline"), rows(list));
        shadowOf(list).performItemClick(0);
        idle();
        GroupChatActivity again = (GroupChatActivity) follow(favourites);
        // Opening e from Favourites reuses the channel of the first chat instead of creating
        // another.
        assertEquals(chat.getIntent().getStringExtra("channelUrl"), again.getIntent().getStringExtra("channelUrl"));
        MenuItem shown = shadowOf(again).getOptionsMenu().getItem(0);
        assertEquals("Remove from favourites", shown.getTitle().toString());

        assertEquals("Add to favourites", select(again, shown));
        // Removing clears both entries, and a fresh Favourites screen shows its empty text again.
        assertFalse(read("root/users/a/myfavs/e").exists());
        assertFalse(read("root/users/e/otherfavs/a").exists());
        assertEquals(View.VISIBLE, start(FavouriteContactsActivity.class).findViewById(R.id.noFavText).getVisibility());
    }

    @Test
    public void myChatsListsTheChatWithItsLastMessageAndReopensIt() throws Exception {
        GroupChatActivity chat = chatWithE();
        type(chat, R.id.messageText, "see you");
        click(chat, R.id.button_send);

        ChatListActivity chats = start(ChatListActivity.class);
        // The list lives in a ListFragment in the placeholder; no waitFor here, so the test counts
        // on the row being there once start's idle() has run.
        ListView list = ((ListFragment) chats.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder)).getListView();
        assertEquals(1, list.getAdapter().getCount());
        @SuppressWarnings("unchecked")
        Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(0);
        assertEquals("Name e", row.get("name"));
        assertEquals("see you", row.get("last"));
        shadowOf(list).performItemClick(0);
        assertEquals(chat.getIntent().getStringExtra("channelUrl"), shadowOf(chats).getNextStartedActivity().getStringExtra("channelUrl"));
    }
}
