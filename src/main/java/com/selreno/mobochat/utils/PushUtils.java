package com.selreno.mobochat.utils;

import android.content.Context;

import com.sendbird.android.SendBird;

public class PushUtils {

    /** Registers the saved FCM token with the chat service; the handler may be null. */
    public static void registerPushTokenForCurrentUser(Context context, SendBird.RegisterPushTokenWithStatusHandler handler) {
        // Initialised here so this works even when MainActivity has not run.
        PreferenceUtils.init(context);
        // Sends the token that was last saved, or null when none was saved.
        SendBird.registerPushTokenForCurrentUser(PreferenceUtils.getUserToken(), handler);
    }
}
