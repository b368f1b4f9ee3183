// Stand-in for the chat service's SDK (in-memory, one process): a text message sent by a user.
package com.sendbird.android;

public class UserMessage extends BaseMessage {
    private final String message;
    private final User sender;

    UserMessage(long messageId, long createdAt, String channelUrl, String message, User sender) {
        super(messageId, createdAt, channelUrl);
        this.message = message;
        this.sender = sender;
    }

    public String getMessage() { return message; }

    public User getSender() { return sender; }
}
