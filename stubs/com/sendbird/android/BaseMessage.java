// Stand-in for the chat service's SDK (in-memory, one process): a message stored in a channel.
package com.sendbird.android;

public class BaseMessage {
    final long messageId, createdAt;
    final String channelUrl;

    BaseMessage(long messageId, long createdAt, String channelUrl) {
        this.messageId = messageId;
        this.createdAt = createdAt;
        this.channelUrl = channelUrl;
    }

    public long getMessageId() { return messageId; }

    public long getCreatedAt() { return createdAt; }

    public String getChannelUrl() { return channelUrl; }
}
