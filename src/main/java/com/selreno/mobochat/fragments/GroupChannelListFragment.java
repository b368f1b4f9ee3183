/*
 * Lists the current user's group channels and queries them again on every onResume, so chats
 * started elsewhere appear on return. Each row shows the other member's nickname, or the channel
 * name when otherMember finds none. Below it comes the last message's text when that message is a
 * user message, and an empty line otherwise. The fetched list is kept so a tapped position maps
 * back to a channel url, which goes to GroupChatActivity as channelUrl.
 */
package com.selreno.mobochat.fragments;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selreno.mobochat.activities.GroupChatActivity;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.User;
import com.sendbird.android.UserMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** My chats: each of my group channels with the other member and the last message; a tap opens it. */
public class GroupChannelListFragment extends ListFragment {

    /**
     * Replaced whole in each query callback. Adapter rows line up with its indices because both
     * come from the same list in the same order.
     */
    private List<GroupChannel> channels = new ArrayList<>();

    public static GroupChannelListFragment newInstance() {
        return new GroupChannelListFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        GroupChannel.createMyGroupChannelListQuery().next((list, e) -> {
            if (ChatFragment.failed(this, e)) {
                return;
            }
            channels = list;
            List<Map<String, String>> rows = new ArrayList<>();
            for (GroupChannel channel : list) {
                Map<String, String> row = new HashMap<>();
                User other = GroupChatFragment.otherMember(channel);
                row.put("name", other != null ? other.getNickname() : channel.getName());
                BaseMessage last = channel.getLastMessage();
                row.put("last", last instanceof UserMessage ? ((UserMessage) last).getMessage() : "");
                rows.add(row);
            }
            setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                    new String[]{"name", "last"}, new int[]{android.R.id.text1, android.R.id.text2}));
        });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        startActivity(new Intent(getActivity(), GroupChatActivity.class).putExtra("channelUrl", channels.get(position).getUrl()));
    }
}
