// Stand-in for the chat service's SDK (in-memory, one process): connection and disconnection, user info, push tokens,
// user queries. Handlers are always answered later on the main looper.
package com.sendbird.android;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.util.*;
import java.util.function.*;

public final class SendBird {
    public interface ConnectHandler { void onConnected(User user, SendBirdException e); }
    public interface DisconnectHandler { void onDisconnected(); }
    public interface UserInfoUpdateHandler { void onUpdated(SendBirdException e); }
    public interface RegisterPushTokenWithStatusHandler {
        void onRegistered(PushTokenRegistrationStatus status, SendBirdException e);
    }
    public enum PushTokenRegistrationStatus { SUCCESS, PENDING, ERROR }

    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Set<String>> pushTokens = new HashMap<>();
    static String appId, pendingToken;
    static Context context;
    static User current;

    public static void init(String appId, Context context) {
        SendBird.appId = appId;
        SendBird.context = context;
    }

    public static void connect(String userId, ConnectHandler handler) {
        if (failIf(userId == null || userId.isEmpty(), handler, "Invalid user id.", 400100,
                (h, e) -> h.onConnected(null, e))) return;
        User user = current = users.computeIfAbsent(userId, User::new);
        String token = pendingToken;
        pendingToken = null;
        if (token != null) registerPushTokenForCurrentUser(token, null);
        post(handler, h -> h.onConnected(user, null));
    }

    public static void disconnect(DisconnectHandler handler) {
        current = null;
        post(handler, DisconnectHandler::onDisconnected);
    }

    public static User getCurrentUser() { return current; }

    public static void updateCurrentUserInfo(String nickname, String profileUrl, UserInfoUpdateHandler handler) {
        if (notConnected(handler, "update user info", UserInfoUpdateHandler::onUpdated)) return;
        if (nickname != null) current.nickname = nickname;
        if (profileUrl != null) current.profileUrl = profileUrl;
        post(handler, h -> h.onUpdated(null));
    }

    public static void updateCurrentUserInfoWithProfileImage(String nickname, File profileImage,
            UserInfoUpdateHandler handler) {
        if (notConnected(handler, "update user info", UserInfoUpdateHandler::onUpdated)
                || failIf(profileImage == null || !profileImage.exists(), handler, "Profile image not found.",
                        400111, UserInfoUpdateHandler::onUpdated)) return;
        // The profile URL becomes the local file URI, whereas the service would upload the image
        // and store a URL to its own copy.
        updateCurrentUserInfo(nickname, Uri.fromFile(profileImage).toString(), handler);
    }

    public static void registerPushTokenForCurrentUser(String token, RegisterPushTokenWithStatusHandler handler) {
        boolean pending = current == null;
        if (pending) pendingToken = token;
        else pushTokens.computeIfAbsent(current.userId, k -> new LinkedHashSet<>()).add(token);
        post(handler, h -> h.onRegistered(pending ? PushTokenRegistrationStatus.PENDING
                : PushTokenRegistrationStatus.SUCCESS, null));
    }

    public static String getPendingPushToken() { return pendingToken; }

    public static UserListQuery createUserListQuery() { return new UserListQuery(null); }

    public static UserListQuery createUserListQuery(List<String> userIds) { return new UserListQuery(userIds); }

    // Calls the handler later on the main looper; a null handler is skipped.
    static <H> void post(H handler, Consumer<H> call) {
        if (handler != null) new Handler(Looper.getMainLooper()).post(() -> call.accept(handler));
    }

    // When failed, answers the handler later with a SendBirdException; returns failed.
    static <H> boolean failIf(boolean failed, H handler, String message, int code,
            BiConsumer<H, SendBirdException> onFail) {
        if (failed) post(handler, h -> onFail.accept(h, new SendBirdException(message, code)));
        return failed;
    }

    static <H> boolean notConnected(H handler, String what, BiConsumer<H, SendBirdException> onFail) {
        return failIf(current == null, handler, "Connection must be made before you " + what + ".", 800101, onFail);
    }
}
