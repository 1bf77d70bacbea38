/*
 * Posts a one-off, auto-dismissing notification on one shared channel. It creates that channel on
 * every call, so callers need no separate setup step first.
 */
package com.zalvovan.aiavatarmobile.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

object NotificationHelper {
    private const val CHANNEL_ID = "account"

    fun showNotification(context: Context, title: String, text: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Account", NotificationManager.IMPORTANCE_DEFAULT))
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        // The millisecond clock, cut to an Int, becomes the id, so separate calls normally post
        // separate notifications instead of replacing one another.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }
}
