/*
 * Receives Firebase Cloud Messaging messages and routes each one to one of three notification
 * paths, checked in order. A notification payload titled exactly "Friend Status Update" goes to
 * NotificationUtil.showActiveNotification. Otherwise, a data payload with a non-empty package_name
 * downloads two images and posts a promotional notification that opens MainActivity. Anything else
 * is treated as a Sendbird chat message: its channel URL is taken from the "sendbird" JSON and
 * passed to NotificationUtil.showMessageNotification. When Firebase issues a new device token,
 * onNewToken registers it with Sendbird for the current user.
 */
package com.selreno.mobochat.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selreno.mobochat.MainActivity;
import com.selreno.mobochat.R;
import com.selreno.mobochat.activities.GroupChatActivity;
import com.selreno.mobochat.utils.NotificationUtil;
import com.selreno.mobochat.utils.PreferenceUtils;
import com.sendbird.android.SendBird;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final String TAG = "MyFirebaseMessaService";
    /**
     * Written in onMessageReceived and read only by the private sendNotification, so they must be
     * set before it runs; null after a failed download.
     */
    Bitmap largeIconBitmap;
    Bitmap promotionalBitmap;

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        super.onMessageReceived(msg);
        log("message received");
        // Runs first on every message, before any branch that may use PreferenceUtils, such as the
        // preview check in the public sendNotification.
        PreferenceUtils.init(this);

        // The title check comes first and is an exact, case-sensitive match, so a message with
        // this title goes here even if it also carries a package_name.
        if (msg.getNotification() != null
                && msg.getNotification().getTitle() != null &&
                msg.getNotification().getTitle().equals("Friend Status Update")) {
            log("send a friend active notification");
            String bodyMessage = msg.getNotification().getBody();
            NotificationUtil.showActiveNotification("Friend Status Update", bodyMessage, MyFirebaseMessagingService.this);
            return;
        } else if (msg.getData() != null && msg.getData().size() > 0 && msg.getData().get("package_name")!=null && !msg.getData().get("package_name").equals("")) {
            String message = msg.getData().get("message");
            String package_name = msg.getData().get("package_name");
            String title = msg.getData().get("title");
            String promotionalImageURI = msg.getData().get("promotional_image");
            String largeIconURI = msg.getData().get("largeIconURI");

            // Downloads finish before sendNotification is called because its builder reads these
            // fields; a null result just leaves that image out.
            promotionalBitmap = getBitmapfromUrl(promotionalImageURI);
            largeIconBitmap = getBitmapfromUrl(largeIconURI);
            sendNotification(title, message, package_name);
            return;
        } else {
            // Fallback branch for every message that matched neither case above.
            Log.e(TAG, "From: " + msg.getFrom());

            // Check if message contains a data payload.
            if (msg.getData().size() > 0) {
                Log.e(TAG, "Message data payload: " + msg.getData());

            }

            // Check if message contains a notification payload.
            if (msg.getNotification() != null) {
                Log.e(TAG, "Message Notification Body: " + msg.getNotification().getBody());
            }


            // channelUrl stays null if the payload is missing or does not match the expected
            // shape, and the notification is still shown with a null channel.
            String channelUrl = null;
            JSONObject sendbirdObj = null;
            try {
                // A missing "sendbird" key gives null here, on which the JSONObject constructor
                // throws a NullPointerException, caught below with the JSONException.
                sendbirdObj = new JSONObject(msg.getData().get("sendbird"));
                // Expected shape: {"channel": {"channel_url": ...}}; get throws JSONException when
                // either key is absent.
                JSONObject channelObj = (JSONObject) sendbirdObj.get("channel");
                channelUrl = (String) channelObj.get("channel_url");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

            // The body comes from the "message" data key and is null when that key is absent.
            NotificationUtil.showMessageNotification("New Message", msg.getData().get("message"),
                    channelUrl, MyFirebaseMessagingService.this);
        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        log("NEW_TOKEN " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Initializes Sendbird with the app ID from resources before registering the token for the
     * current user. The callback acts on neither outcome beyond returning.
     */
    private void sendRegistrationToServer(final String token) {
        // Notify Sendbird servers of the device token change.
        SendBird.init(getString(R.string.SENDBIRD_ID), this);
        SendBird.registerPushTokenForCurrentUser(token, (status, e) -> {
            if (e != null) {
                // Error!
                return;
            }
            if (status == SendBird.PushTokenRegistrationStatus.PENDING) {
                // Registration is pending.
                return;
            } else {
                // Registration succeeded!
            }
        });
    }

    /**
     * Builds a chat notification that opens GroupChatActivity with the channel URL as an extra. It
     * uses notification ID 1, so it does not replace the promotional notification, which uses ID
     * 0.
     */
    public void sendNotification(Context context, String message, String channelUrl) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        //API Level => 26
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default", "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("channelUrl", channelUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent for request code 0 but replaces its
        // extras, so a tap opens the latest channelUrl.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.drawable.img_notification)
                .setColor(Color.parseColor("#7469C4"))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pi);

        // When previews are turned off, a fixed text replaces the message body so its content is
        // not shown.
        if (PreferenceUtils.getNotificationsShowPreviews()) {
            notBuilder.setContentText(message);
        } else {
            notBuilder.setContentText("Somebody sent you a message.");
        }

        notificationManager.notify(1, notBuilder.build());
    }

    /**
     * Posts the promotional notification from the bitmap fields and the data values; tapping it
     * opens MainActivity with SERVER_NOTIFICATION set to true and the package name as extras.
     */
    private void sendNotification(String title, String messageBody, String packagename) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //API Level => 26
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default", "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this, "default")
                .setLargeIcon(largeIconBitmap)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(promotionalBitmap))
                .setAutoCancel(true)
                .setSound(defaultSoundUri).setAutoCancel(true);


        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("SERVER_NOTIFICATION", true);
        resultIntent.putExtra("packagename", packagename);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT with request code 0 makes the tap usable once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        notBuilder.setContentIntent(pendingIntent);
        int mNotificationId = 0;
        // A fixed ID of 0 means each promotional notification replaces the previous one.
        notificationManager.notify(mNotificationId, notBuilder.build());
    }

    private void log(String input) {
        // Every message logged through here is written at error level.
        Log.e(TAG, input);
    }

    /**
     * Returns the decoded image, or null on any exception (including a null URL string) or when
     * the body is not an image.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
}
