/*
 * Reports whether the device has a usable network. When testEnabled is set, isConnected uses the
 * older NetworkInfo check. Otherwise it uses the capabilities check, which accepts only Wi-Fi or
 * cellular transport and logs which one through ExportLogsHelper. A missing ConnectivityManager
 * always gives false.
 */
package com.tortavik.lens.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object ConnectivityHelper {

    private const val LOG_ACTIVE_NETWORK_WIFI = "Active Network WIFI"
    private const val LOG_ACTIVE_NETWORK_CELLULAR = "Active Network CELLULAR"
    var testEnabled = false

    fun isConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return connectivityManager != null && if (testEnabled) {
            checkConnectionOld(connectivityManager)
        } else {
            checkConnection(connectivityManager, context)
        }
    }

    @Suppress("DEPRECATION")
    private fun checkConnection(connectivityManager: ConnectivityManager, context: Context): Boolean {
        // No active network or no capabilities means false, as does a network with neither Wi-Fi
        // nor cellular transport, such as ethernet.
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
        val status = when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> LOG_ACTIVE_NETWORK_WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> LOG_ACTIVE_NETWORK_CELLULAR
            else -> null
        }
        status?.let { ExportLogsHelper.appendLog(it, context) }
        return status != null
    }

    /**
     * True only when an active NetworkInfo exists and reports connected; any transport counts
     * here.
     */
    @Suppress("DEPRECATION")
    fun checkConnectionOld(connectivityManager: ConnectivityManager) =
        connectivityManager.activeNetworkInfo != null &&
                connectivityManager.activeNetworkInfo?.isConnected == true

}
