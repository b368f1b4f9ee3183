// Stand-in for the chat service's SDK (in-memory, one process): a channel keeping its messages.
package com.sendbird.android;

import java.util.*;
import java.util.function.BiConsumer;

public abstract class BaseChannel {
    public interface SendUserMessageHandler { void onSent(UserMessage userMessage, SendBirdException e); }

    private static long lastMessageId;
    final String url;
    final List<BaseMessage> messages = new ArrayList<>(); // oldest first; the last is the last message

    BaseChannel(String url) { this.url = url; }

    public String getUrl() { return url; }

    public abstract String getName();

    /**
     * This stub returns nothing; the SDK's call gives back the pending message at once.
     */
    public void sendUserMessage(String message, SendUserMessageHandler handler) {
        if (SendBird.notConnected(handler, "send messages", (h, e) -> h.onSent(null, e))) return;
        UserMessage m = new UserMessage(++lastMessageId, System.currentTimeMillis(), url, message, SendBird.current);
        messages.add(m);
        SendBird.post(handler, h -> h.onSent(m, null));
    }

    public PreviousMessageListQuery createPreviousMessageListQuery() { return new PreviousMessageListQuery(this); }

    // Shared getChannel: answers the channel with that url, or fails (not connected, or 400201).
    static <C extends BaseChannel, H> void get(List<C> channels, String url, H handler, BiConsumer<H, C> onFound,
            BiConsumer<H, SendBirdException> onFail) {
        C c = channels.stream().filter(x -> x.url.equals(url)).findFirst().orElse(null);
        if (!SendBird.notConnected(handler, "get channels", onFail)
                && !SendBird.failIf(c == null, handler, "Channel not found.", 400201, onFail)) {
            SendBird.post(handler, h -> onFound.accept(h, c));
        }
    }
}
