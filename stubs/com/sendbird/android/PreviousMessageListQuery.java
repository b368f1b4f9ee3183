// Stand-in for the chat service's SDK (in-memory, one process): loads a channel's latest messages.
package com.sendbird.android;

import java.util.*;

public class PreviousMessageListQuery {
    public interface MessageListQueryResult { void onResult(List<BaseMessage> messages, SendBirdException e); }

    private final BaseChannel channel;

    PreviousMessageListQuery(BaseChannel channel) { this.channel = channel; }

    /**
     * Each call returns the same newest page; the real query pages further back.
     */
    public void load(int limit, boolean reverse, MessageListQueryResult handler) {
        if (SendBird.notConnected(handler, "load messages", (h, e) -> h.onResult(null, e))) return;
        List<BaseMessage> all = channel.messages;
        List<BaseMessage> page = new ArrayList<>(all.subList(Math.max(0, all.size() - Math.max(limit, 0)), all.size()));
        if (reverse) Collections.reverse(page);
        SendBird.post(handler, h -> h.onResult(page, null));
    }
}
