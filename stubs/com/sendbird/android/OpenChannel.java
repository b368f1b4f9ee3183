// Stand-in for the chat service's SDK (in-memory, one process): open channels (chat rooms), made by
// the service's operator; users enter them.
package com.sendbird.android;

import java.util.*;

public class OpenChannel extends BaseChannel {
    public interface OpenChannelCreateHandler { void onResult(OpenChannel openChannel, SendBirdException e); }
    public interface OpenChannelGetHandler { void onResult(OpenChannel openChannel, SendBirdException e); }
    public interface OpenChannelEnterHandler { void onResult(SendBirdException e); }

    static final List<OpenChannel> channels = new ArrayList<>();
    final Set<User> participants = new LinkedHashSet<>();
    private final String name;

    OpenChannel(String name) {
        super("sendbird_open_channel_" + (channels.size() + 1));
        this.name = name;
        channels.add(this);
    }

    /**
     * Succeeds even with no user connected, whereas the real SDK needs a connection for this call,
     * as the other calls here do.
     */
    public static void createChannel(String name, OpenChannelCreateHandler handler) {
        OpenChannel channel = new OpenChannel(name);
        SendBird.post(handler, h -> h.onResult(channel, null));
    }

    public static OpenChannelListQuery createOpenChannelListQuery() { return new OpenChannelListQuery(); }

    public static void getChannel(String channelUrl, OpenChannelGetHandler handler) {
        get(channels, channelUrl, handler, (h, c) -> h.onResult(c, null), (h, e) -> h.onResult(null, e));
    }

    @Override
    public String getName() { return name; }

    public void enter(OpenChannelEnterHandler handler) {
        if (SendBird.notConnected(handler, "enter channels", OpenChannelEnterHandler::onResult)) return;
        participants.add(SendBird.current);
        SendBird.post(handler, h -> h.onResult(null));
    }
}
