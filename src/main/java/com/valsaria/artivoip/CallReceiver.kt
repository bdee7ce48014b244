package com.valsaria.artivoip

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import java.text.DateFormat
import java.util.Date

/** Telefon çaldığında arayan numarayı ve saati geri çağrıya verir. */
class CallReceiver(private val onIncomingCall: (number: String, time: String) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE) != TelephonyManager.EXTRA_STATE_RINGING) return
        // Android also sends a ringing broadcast without the number; only the one with it is logged.
        val number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) ?: return
        onIncomingCall(number, DateFormat.getDateTimeInstance().format(Date()))
    }
}
