/*
 * Tests the push service: each kind of incoming message posts a notification whose tap opens a
 * given screen. Notification payloads and promotions use id 0 and chat messages id 2. A promotion
 * fetches its icon and picture from a local HTTP server, and its tap goes through MainActivity to
 * the store page. A new push token stays pending with the chat service until a sign-up connects a
 * user.
 */
package com.selreno.mobochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.selreno.mobochat.activities.GroupChatActivity;
import com.selreno.mobochat.services.MyFirebaseMessagingService;
import com.sendbird.android.SendBird;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class PushTest extends AppTest {

    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return data;
    }

    private static Notification posted(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's notification manager keeps what was posted by id, giving null for an id
        // never used.
        return shadowOf(manager).getNotification(id);
    }

    private static void assertShows(Notification notification, String title, String text) {
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private static Intent tapTarget(Notification notification) {
        // The intent wrapped in the PendingIntent, that is, what a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void friendStatusUpdateOpensMain() {
        // A notification payload only, with no data map.
        service.onMessageReceived(new RemoteMessage("server", null, new RemoteMessage.Notification("Friend Status Update", "Bob is online")));
        assertShows(posted(0), "Friend Status Update", "Bob is online");
        assertEquals(MainActivity.class.getName(), tapTarget(posted(0)).getComponent().getClassName());
    }

    @Test
    public void promotionFetchesItsPicturesAndOpensTheStorePageThroughMain() throws Exception {
        // Port 0 lets the system pick a free port, read back two lines below.
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] icon = Files.readAllBytes(Paths.get("res/mipmap/ic_launcher.png"));
        pictures.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, icon.length);
            exchange.getResponseBody().write(icon);
            exchange.close();
        });
        pictures.start();
        String server = "http://127.0.0.1:" + pictures.getAddress().getPort();
        try {
            // The icon URL serves the launcher PNG; no context handles /missing.png, so that fetch
            // gets a 404. The notification is still posted, with a large icon and no big picture.
            service.onMessageReceived(new RemoteMessage("server", data("package_name", "com.example.game", "title", "New game",
                    "message", "Try it", "largeIconURI", server + "/icon.png", "promotional_image", server + "/missing.png"), null));
        } finally {
            // Stopped only after onMessageReceived returns, so the checks below rely on the images
            // being fetched inside that call.
            pictures.stop(0);
        }
        Notification promotion = posted(0);
        assertShows(promotion, "New game", "Try it");
        assertNotNull(promotion.getLargeIcon());
        assertNull(promotion.extras.get(Notification.EXTRA_PICTURE));

        // Signs up first so MainActivity runs for a connected user when opened from the
        // notification.
        signUp("ann");
        MainActivity main = start(MainActivity.class, tapTarget(promotion));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.game", store.getDataString());
    }

    @Test
    public void chatMessageOpensItsChannelAndShowsWithoutOne() {
        service.onMessageReceived(new RemoteMessage("server", data("message", "hello",
                "sendbird", "{\"channel\":{\"channel_url\":\"group_7\"}}"), null));
        // Chat messages use id 2, so the second message below replaces the first.
        assertShows(posted(2), "New Message", "hello");
        assertEquals(GroupChatActivity.class.getName(), tapTarget(posted(2)).getComponent().getClassName());
        assertEquals("group_7", tapTarget(posted(2)).getStringExtra("channelUrl"));

        service.onMessageReceived(new RemoteMessage("server", data("message", "no payload"), null));
        assertShows(posted(2), "New Message", "no payload");
        // Without a "sendbird" payload the intent carries no channel URL.
        assertNull(tapTarget(posted(2)).getStringExtra("channelUrl"));
    }

    @Test
    public void newTokenIsRegisteredWithTheChatService() {
        service.onNewToken("token-1");
        idle();
        // With nobody connected the token is kept pending; the sign-up below registers it and
        // clears it.
        assertEquals("token-1", SendBird.getPendingPushToken());
        signUp("ann");
        assertNull(SendBird.getPendingPushToken());
    }
}
