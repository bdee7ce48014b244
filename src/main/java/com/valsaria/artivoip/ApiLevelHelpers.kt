package com.valsaria.artivoip

import android.app.NotificationChannel

// Helpers wrapping API calls that need a newer platform level
object ApiLevelHelpers {
    @JvmStatic
    fun doNothing() {
    }

    /**
     * NotificationChannel exists only from API 26, so callers must check the platform level first.
     */
    @JvmStatic
    fun newNotificationChannel(id: String, name: CharSequence, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    @JvmStatic
    fun <T> getSystemService(service: CallMonitoringService, serviceClass: Class<T>): T? {
        return service.getSystemService(serviceClass)
    }
}
