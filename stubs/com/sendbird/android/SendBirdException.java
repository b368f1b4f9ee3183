// Stand-in for the chat service's SDK (in-memory, one process): an error with a service code.
package com.sendbird.android;

public class SendBirdException extends Exception {
    private final int code;

    public SendBirdException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() { return code; }
}
