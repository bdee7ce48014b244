package com.valsaria.artivoip

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.telephony.TelephonyManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import com.example.myapplication.ui.theme.MyApplicationTheme

/**
 * Ana uygulama aktivitesi. Bu aktivite, uygulamanın
 * kullanıcı arayüzünü gösterir ve izinleri işler.
 */
class MainActivity : ComponentActivity() {
    private lateinit var callReceiver: CallReceiver
    val callList = mutableStateListOf<Pair<String, String>>()

    /**
     * Registered as a field initializer because launchers must exist before the activity is
     * started. Results are only logged, and a denial does not stop the activity.
     */
    private val requestPermissionsLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        permissions.forEach { (permission, isGranted) ->
            println("$permission izin durumu: $isGranted")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // This check runs before the service or receiver is started, so finishing here leaves
        // nothing to clean up and onDestroy sees callReceiver uninitialized.
        if (!isConnectedToWiFi()) {
            Toast.makeText(
                this,
                "Bu Uygulama Sadece Wifiye Bağlı Olduğunuz Durumlarda Çalışır Wifiye Bağlanın!",
                Toast.LENGTH_LONG
            ).show()
            finish()
            return
        }

        // The request is asynchronous; the service and receiver below start without waiting for
        // the user's answer.
        checkPermissions()

        val intent = Intent(this, CallMonitoringService::class.java)
        ContextCompat.startForegroundService(this, intent)

        // Additions to this snapshot list make CallLogScreen recompose.
        callReceiver = CallReceiver { number, time ->
            callList.add(Pair(number, time))
        }
        val filter = IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        registerReceiver(callReceiver, filter)

        setContent {
            MyApplicationTheme {
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    CallLogScreen(callList)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is never registered when the activity finished early without Wi-Fi
        if (::callReceiver.isInitialized) {
            unregisterReceiver(callReceiver)
        }
    }

    private fun checkPermissions() {
        val permissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.INTERNET
        )

        // Only ungranted permissions are requested, so no dialog appears when all are granted.
        val permissionsToRequest = permissions.filterNot {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }

        if (permissionsToRequest.isNotEmpty()) {
            requestPermissionsLauncher.launch(permissionsToRequest.toTypedArray())
        }
    }

    private fun isConnectedToWiFi(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        connectivityManager?.let {
            // A missing ConnectivityManager, active network or capabilities all count as not on
            // Wi-Fi.
            val network = it.activeNetwork ?: return false
            val networkCapabilities = it.getNetworkCapabilities(network)
            return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
        }
        return false
    }
}
