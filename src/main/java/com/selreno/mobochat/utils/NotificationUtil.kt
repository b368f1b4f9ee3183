/*
 * Posts local notifications with the default notification sound and the launcher icon on the
 * channel with id "default". Both companion functions follow the same order: create the channel on
 * API 26 and above, build the notification, attach a tap intent, then post it.
 * showActiveNotification opens MainActivity with a "fromNoti" extra. showMessageNotification opens
 * GroupChatActivity with the given channel URL. Each kind posts under its own fixed notification
 * id and request code, so a new call replaces only the earlier notification of the same kind.
 */
package com.selreno.mobochat.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.support.v4.app.NotificationCompat
import com.selreno.mobochat.MainActivity
import com.selreno.mobochat.R
import com.selreno.mobochat.activities.GroupChatActivity

class NotificationUtil {
    /**
     * Always returns _ID.
     */
    val notificationId = _ID

    companion object {
        const val _ID = 420

        @JvmStatic
        fun showActiveNotification(title: String, content: String, context: Context) {
            var soundUri : Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            var notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE ) as NotificationManager

            // From API 26 a notification posted to a channel id that was never created is not
            // shown, so the channel is created first; a repeat call with the same id keeps the
            // existing channel.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val notificationChannel = NotificationChannel("default", "YOUR_CHANNEL_NAME", importance)
                notificationChannel.description = "YOUR_NOTIFICATION_CHANNEL_DISCRIPTION"
                notificationManager.createNotificationChannel(notificationChannel)
            }

            val pictureResourceId = R.mipmap.ic_launcher

            // This channel id must match the one created above.
            val notificationBuilder = NotificationCompat.Builder(context,"default")
                .setLargeIcon(BitmapFactory.decodeResource(context.resources,pictureResourceId))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(soundUri)


            notificationBuilder.setAutoCancel(true)

            val intent = Intent(context, MainActivity::class.java)

            //Required to make previous activities to be finished and show main activity
            intent.putExtra("fromNoti", true)
            // If MainActivity is already in the task, the activities above it are finished and
            // that instance receives this intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            // With request code 100 and FLAG_UPDATE_CURRENT, a later call reuses this
            // PendingIntent and only refreshes its extras.
            notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT))

            // Fixed id 0, so each call replaces the previous notification of this kind.
            notificationManager.notify(0, notificationBuilder.build())
        }
        @JvmStatic
        fun showMessageNotification(title: String, content: String, url : String?, context: Context) {
            var soundUri : Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            var notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE ) as NotificationManager

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val notificationChannel = NotificationChannel("default", "YOUR_CHANNEL_NAME", importance)
                notificationChannel.description = "YOUR_NOTIFICATION_CHANNEL_DISCRIPTION"
                notificationManager.createNotificationChannel(notificationChannel)
            }

            val pictureResourceId = R.mipmap.ic_launcher

            val notificationBuilder = NotificationCompat.Builder(context,"default")
                .setLargeIcon(BitmapFactory.decodeResource(context.resources,pictureResourceId))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(soundUri)


            notificationBuilder.setAutoCancel(true)

            // url may be null, and the extra is then stored as null.
            val intent = Intent(context, GroupChatActivity::class.java).apply {
                putExtra("channelUrl", url)
            }

            //Required to make previous activities to be finished and show the group chat
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Request code 101 keeps this PendingIntent apart from the MainActivity one. With
            // FLAG_UPDATE_CURRENT, the latest channelUrl wins: a message from chat A followed by
            // one from chat B both open B.
            notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT))
            // Id 2 differs from 0, so a message notification appears beside the active one rather
            // than replacing it.
            notificationManager.notify(2, notificationBuilder.build())
        }
    }
}
