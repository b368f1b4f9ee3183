package com.selreno.mobochat.fragments;

import com.sendbird.android.OpenChannel;

/** A chat room: enters the open channel, then shows and sends its messages. */
public class OpenChatFragment extends ChatFragment {

    public static OpenChatFragment newInstance(String channelUrl) {
        return withUrl(new OpenChatFragment(), channelUrl);
    }

    @Override
    protected void loadChannel(String channelUrl) {
        OpenChannel.getChannel(channelUrl, (channel, e) -> {
            if (e != null) {
                // Goes through showChannel so the error is shown and dropped in one place.
                showChannel(null, e);
                return;
            }
            // Messages load only after entering the channel succeeds.
            channel.enter(e1 -> showChannel(channel, e1));
        });
    }
}
