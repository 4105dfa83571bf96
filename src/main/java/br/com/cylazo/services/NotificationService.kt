/*
 * Creates the app's single notification channel and posts or cancels notifications that open a
 * given intent. createChannel has to have run before create on Android 8.0 and later, since create
 * builds every notification on CHANNEL_ID and the system drops posts to a channel that does not
 * exist.
 */
package br.com.cylazo.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import br.com.cylazo.R

object NotificationService {

    internal val CHANNEL_ID = "1"

    fun createChannel(context: Context) {
        // Channels exist only from Android 8.0 (API 26); on older versions this returns without
        // doing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val name = context.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT

            val notificationChannel = NotificationChannel(CHANNEL_ID, name, importance)
            notificationChannel.setLightColor(context.getColor(R.color.colorPrimary))
            // VISIBILITY_PRIVATE hides the notification content on a secure lock screen.
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

            notificationManager.createNotificationChannel(notificationChannel)

        }
    }

    /**
     * The id given here is the one clearNotify takes to remove the notification; setAutoCancel
     * also removes it when the user taps it.
     */
    fun create(context: Context, id: Int, intent: Intent, title: String, message: String) {

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The notification's id is the request code, so each notification keeps its own pending
        // intent; FLAG_CANCEL_CURRENT only drops an earlier one posted under the same id.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_CANCEL_CURRENT)

        // Create Notification
        val notification: Notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_status_bar)
                .setAutoCancel(true)
                .build()
        notificationManager.notify(id, notification)
    }

    fun clearNotify(context: Context, id: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(id)
    }

}
