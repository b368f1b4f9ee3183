/*
 * Turns an incoming Firebase Cloud Messaging message into a system notification. onMessageReceived
 * logs the sender and payloads, then reads the title, message, package name and two image URLs
 * from the data map. It downloads both images into the bitmap fields and posts a notification
 * whose tap opens MainActivity with the package name attached. The bitmap fields are shared state:
 * they must be filled before the notification is built, because the builder reads them instead of
 * taking them as parameters.
 */
package com.selreno.mobochat.pushNotificationFCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selreno.mobochat.MainActivity;
import com.selreno.mobochat.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessageService";
    /**
     * Both bitmaps are set by onMessageReceived just before sendNotification runs, and read by its
     * builder. Each message overwrites both, and a field is null when its download or decode
     * failed.
     */
    Bitmap largeIconBitmap;
    Bitmap promotionalBitmap;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }


        // Missing data keys give null: the title and text are then null, and a null URL makes
        // getBitmapfromUrl return null.
        String message = remoteMessage.getData().get("message");
        String package_name = remoteMessage.getData().get("package_name");
        String title = remoteMessage.getData().get("title");
        String promotionalImageURI = remoteMessage.getData().get("promotional_image");
        String largeIconURI = remoteMessage.getData().get("largeIconURI");

        // The two downloads run one after the other and both finish before the notification is
        // built, so a slow image server delays the notification.
        promotionalBitmap = getBitmapfromUrl(promotionalImageURI);
        largeIconBitmap = getBitmapfromUrl(largeIconURI);
        sendNotification(title, message, package_name);

    }

    private void sendNotificatdion(String title, String messageBody, String packagename) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("SERVER_NOTIFICATION", true);
        intent.putExtra("packagename", packagename);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this/*Context*/)
                .setLargeIcon(largeIconBitmap)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(promotionalBitmap))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Posts the notification through the "default" channel; tapping it opens MainActivity with
     * SERVER_NOTIFICATION set to true and the package name as extras.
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

        // The big-picture style shows the promotional bitmap when the notification is expanded;
        // the large icon and the picture stay empty if their downloads returned null.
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
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // closed so it receives these extras.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_ONE_SHOT means this PendingIntent can be sent only once, so the
        // tap works a single time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        notBuilder.setContentIntent(pendingIntent);
        // A fixed ID of 0 means each new notification replaces the one still shown instead of
        // stacking.
        int mNotificationId = 0;
        notificationManager.notify(mNotificationId, notBuilder.build());
    }

    /**
     * Opens a connection to the URL, decodes the whole response body with BitmapFactory and
     * returns the result. Any exception, such as a null or malformed URL, a non-HTTP scheme
     * failing the cast, or a network error, is printed and gives null. decodeStream itself also
     * returns null when the bytes are not an image.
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
