/*
 * Keeps the session values in one private SharedPreferences file held in a static field. init
 * binds that field from the application context and can be called again safely. Every getter and
 * setter uses that field, so each one fails with a NullPointerException if init has never run.
 * Writes use apply(), which updates the in-memory values at once and saves to disk in the
 * background. clearAll removes every key, after which each getter returns its default.
 */
package com.selreno.mobochat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session, kept in SharedPreferences. init must run before the first get or set.
 */
public class PreferenceUtils {

    private static final String PREFERENCE_FILE = "mobochat_session";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_PASSWORD = "userPassword";
    private static final String KEY_USER_MAIL = "userMail";
    private static final String KEY_USER_TOKEN = "userToken";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_PROFILE_URL = "profileUrl";
    private static final String KEY_CONNECTED = "connected";
    private static final String KEY_NOTIFICATIONS_SHOW_PREVIEWS = "notificationsShowPreviews";

    /**
     * Static, so all callers in the process share the instance set by the latest init.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    private static void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void setUserId(String userId) {
        put(KEY_USER_ID, userId);
    }

    public static String getUserId() {
        // Returns null when no id is saved, for example after clearAll.
        return preferences.getString(KEY_USER_ID, null);
    }

    public static void setUserPassword(String password) {
        put(KEY_USER_PASSWORD, password);
    }

    public static void setUserMail(String mail) {
        put(KEY_USER_MAIL, mail);
    }

    public static void setUserToken(String token) {
        put(KEY_USER_TOKEN, token);
    }

    public static String getUserToken() {
        return preferences.getString(KEY_USER_TOKEN, null);
    }

    public static void setNickname(String nickname) {
        put(KEY_NICKNAME, nickname);
    }

    public static String getNickname() {
        // Defaults to "" rather than null, so a cleared session reads as an empty nickname.
        return preferences.getString(KEY_NICKNAME, "");
    }

    public static void setProfileUrl(String url) {
        put(KEY_PROFILE_URL, url);
    }

    public static String getProfileUrl() {
        // Returns null when no url was saved.
        return preferences.getString(KEY_PROFILE_URL, null);
    }

    public static void setConnected(boolean connected) {
        preferences.edit().putBoolean(KEY_CONNECTED, connected).apply();
    }

    public static boolean getNotificationsShowPreviews() {
        // Defaults to true when the key has never been written.
        return preferences.getBoolean(KEY_NOTIFICATIONS_SHOW_PREVIEWS, true);
    }

    public static void clearAll() {
        preferences.edit().clear().apply();
    }
}
