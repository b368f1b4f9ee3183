// Stand-in for the chat service's SDK (in-memory, one process): lists all open channels.
package com.sendbird.android;

import java.util.*;

public class OpenChannelListQuery {
    public interface OpenChannelListQueryResultHandler {
        void onResult(List<OpenChannel> channels, SendBirdException e);
    }

    OpenChannelListQuery() {}

    public void next(OpenChannelListQueryResultHandler handler) {
        // This stub returns every channel on each call; the SDK pages.
        if (SendBird.notConnected(handler, "query channels", (h, e) -> h.onResult(null, e))) return;
        List<OpenChannel> list = new ArrayList<>(OpenChannel.channels);
        SendBird.post(handler, h -> h.onResult(list, null));
    }
}
