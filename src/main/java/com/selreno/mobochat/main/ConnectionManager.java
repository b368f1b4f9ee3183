package com.selreno.mobochat.main;

import com.sendbird.android.SendBird;

public class ConnectionManager {

    /** Connects the user to the chat service; the handler gets the user or the error. */
    public static void login(String userId, SendBird.ConnectHandler handler) {
        // Connects with the user id alone; no access token is passed.
        SendBird.connect(userId, handler);
    }
}
