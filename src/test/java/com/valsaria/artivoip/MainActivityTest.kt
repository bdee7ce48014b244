/*
 * Robolectric tests for MainActivity that cover the Wi-Fi gate, permission requests, logging of
 * ringing calls into the Compose list, and startup of the foreground monitoring service. Helpers
 * fake a Wi-Fi network, send phone-state broadcasts and read rendered texts from the semantics
 * tree. Each broadcast is followed by idling the main looper, so receivers run before the
 * assertions.
 */
package com.valsaria.artivoip

import android.Manifest.permission.*
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.telephony.TelephonyManager.*
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.*
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Marks the active network as Wi-Fi before setup(), because the activity takes the
     * toast-and-finish path when it is not on Wi-Fi.
     */
    private fun launchOnWifi() = buildActivity(MainActivity::class.java).also {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(TRANSPORT_WIFI) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
    }.setup()

    private fun phoneState(state: String, number: String? = null) {
        // A null number still adds the extra key with a null value, which the receiver reads as
        // absent.
        app.sendBroadcast(Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, state).putExtra(EXTRA_INCOMING_NUMBER, number))
        ShadowLooper.idleMainLooper()
    }

    private fun shownTexts(activity: MainActivity): List<String> {
        val root = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as ViewRootForTest
        root.view.requestLayout() // Compose lays out when drawn, and Robolectric does not draw
        ShadowLooper.idleMainLooper()
        // Collects Text values depth-first with each parent before its children, so the order
        // follows the layout: number, then time.
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        return texts(root.semanticsOwner.unmergedRootSemanticsNode)
    }

    @Test
    fun offWifiShowsToastFinishesAndStartsNoService() {
        val controller = buildActivity(MainActivity::class.java).setup()
        assertEquals("Bu Uygulama Sadece Wifiye Bağlı Olduğunuz Durumlarda Çalışır Wifiye Bağlanın!", ShadowToast.getTextOfLatestToast())
        assertTrue(controller.get().isFinishing)
        assertNull(shadowOf(app).nextStartedService)
        controller.destroy()
    }

    @Test
    fun asksOnlyForUngrantedPermissions() {
        // Launches a fresh activity on each call, so the request reflects the permissions granted
        // at that moment.
        val asked = { shadowOf(launchOnWifi().get()).lastRequestedPermission.requestedPermissions }
        assertArrayEquals(arrayOf(READ_PHONE_STATE, READ_CALL_LOG, INTERNET), asked())
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        assertArrayEquals(arrayOf(READ_CALL_LOG, INTERNET), asked())
    }

    @Test
    fun logsRingingCallsWithNumberAndTimeUntilDestroyed() {
        val controller = launchOnWifi()
        val calls = controller.get().callList
        phoneState(EXTRA_STATE_RINGING, "111")
        phoneState(EXTRA_STATE_RINGING, "222")
        // An idle broadcast that carries a number and a ringing broadcast without one must both
        // leave the list unchanged.
        phoneState(EXTRA_STATE_IDLE, "333")
        phoneState(EXTRA_STATE_RINGING)
        assertEquals(listOf("111", "222"), calls.map { it.first })
        assertTrue(calls.all { it.second.isNotBlank() })
        // The rendered texts must equal the pairs flattened in order: 111, its time, 222, its
        // time.
        assertEquals(calls.flatMap { it.toList() }, shownTexts(controller.get()))
        controller.destroy()
        // After destroy the receiver is expected to be gone, so this call must not reach the list.
        phoneState(EXTRA_STATE_RINGING, "444")
        assertEquals(2, calls.size)
    }

    @Test
    fun startsCallMonitoringServiceInForeground() {
        launchOnWifi()
        assertEquals(CallMonitoringService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // Runs the service directly, because Robolectric only records startService intents and
        // does not start the service.
        val service = shadowOf(buildService(CallMonitoringService::class.java).create().startCommand(0, 1).get())
        assertFalse(service.isForegroundStopped)
        // The channel named by the last foreground notification must exist in the
        // NotificationManager.
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(service.lastForegroundNotification.channelId))
    }
}
