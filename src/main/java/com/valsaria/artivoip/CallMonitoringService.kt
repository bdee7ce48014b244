/*
 * Runs a sticky foreground service with a low-importance notification. On API 26 and later it
 * creates the notification channel before going to the foreground.
 */
package com.valsaria.artivoip

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * Used for both the channel and the notification builder; on Android 8 and later they must match,
 * or the notification has no channel to post on.
 */
private const val CHANNEL_ID = "call_monitoring"

/** Aramaları izleyen ön plan servisi; başlatılınca hemen bildirimle ön plana geçer. */
class CallMonitoringService : Service() {
    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = ApiLevelHelpers.newNotificationChannel(
                CHANNEL_ID, "Arama İzleme", NotificationManager.IMPORTANCE_LOW
            )
            ApiLevelHelpers.getSystemService(this, NotificationManager::class.java)
                ?.createNotificationChannel(channel)
        }
        startForeground(
            1,
            NotificationCompat.Builder(this, CHANNEL_ID).setContentTitle("Gelen aramalar izleniyor")
                .setSmallIcon(android.R.drawable.sym_call_incoming).build()
        )
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY
    }
}
