// Stand-in for the chat service's SDK (in-memory, one process): the current user's group channels,
// most recent last message first.
package com.sendbird.android;

import java.util.*;

public class GroupChannelListQuery {
    public interface GroupChannelListQueryResultHandler { void onResult(List<GroupChannel> list, SendBirdException e); }

    GroupChannelListQuery() {}

    public void next(GroupChannelListQueryResultHandler handler) {
        if (SendBird.notConnected(handler, "query channels", (h, e) -> h.onResult(null, e))) return;
        List<GroupChannel> list = new ArrayList<>();
        // This stub returns every channel on each call; the SDK's next pages through them.
        for (GroupChannel c : GroupChannel.channels) if (c.members.contains(SendBird.current)) list.add(0, c);
        // Stable sort on the last message id (ids grow with time); channels without one stay newest-first.
        list.sort(Comparator.comparingLong(c -> c.messages.isEmpty() ? 0 : -c.getLastMessage().getMessageId()));
        SendBird.post(handler, h -> h.onResult(list, null));
    }
}
