/*
 * Reports the current connection as one label from a fixed set. getNetwork builds the label from
 * the active network's transport type and, for mobile data, its radio subtype, and isWifi reuses
 * that result.
 */
package com.tortavik.lens.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

internal class NetworkStatus {
    companion object {
        fun getNetwork(context: Context): String {
            val cm = context.getSystemService(
                ConnectivityManager::class.java
            )
            // Null when there is no default network; both that case and a network that is not
            // connected end in the not-available label.
            val activeNetwork = cm.activeNetworkInfo
            var connectionType = ""
            if (activeNetwork != null && activeNetwork.isConnected) {
                when (activeNetwork.type) {
                    ConnectivityManager.TYPE_WIFI -> {
                        connectionType = WIFI
                    }

                    ConnectivityManager.TYPE_MOBILE -> {
                        // Maps the cellular subtype to a generation label: for example,
                        // NETWORK_TYPE_HSPA gives 3G and NETWORK_TYPE_NR gives 5G. Subtypes not
                        // listed, such as NETWORK_TYPE_UNKNOWN, fall to Unknown.
                        connectionType = when (activeNetwork.subtype) {
                            TelephonyManager.NETWORK_TYPE_GPRS,
                            TelephonyManager.NETWORK_TYPE_EDGE -> {
                                MOBILE_2_5G
                            }

                            TelephonyManager.NETWORK_TYPE_CDMA,
                            TelephonyManager.NETWORK_TYPE_GSM,
                            TelephonyManager.NETWORK_TYPE_IDEN -> {
                                MOBILE_2G
                            }

                            TelephonyManager.NETWORK_TYPE_UMTS,
                            TelephonyManager.NETWORK_TYPE_HSDPA,
                            TelephonyManager.NETWORK_TYPE_HSUPA,
                            TelephonyManager.NETWORK_TYPE_HSPA -> {
                                MOBILE_3G
                            }

                            TelephonyManager.NETWORK_TYPE_LTE,
                            TelephonyManager.NETWORK_TYPE_IWLAN -> {
                                MOBILE_4G
                            }

                            TelephonyManager.NETWORK_TYPE_NR -> {
                                MOBILE_5G
                            }

                            else -> {
                                UNKNOWN
                            }
                        }
                    }

                    else -> {
                        // Transports other than WiFi and mobile, such as Ethernet, count as
                        // Unknown rather than as no network.
                        connectionType = UNKNOWN
                    }
                }
            } else {
                connectionType = NOT_NETWORK_AVAILABLE
            }
            return connectionType
        }

        fun isWifi(context: Context): Boolean {
            // True only for a connected WiFi network, since the check compares against the same
            // private label that getNetwork returns.
            return getNetwork(context) == WIFI
        }

        private const val UNKNOWN = "Unknown"
        private const val MOBILE_2G = "2G"
        private const val MOBILE_2_5G = "2.5G"
        private const val MOBILE_3G = "3G"
        private const val MOBILE_4G = "4G"
        private const val MOBILE_5G = "5G"
        private const val WIFI = "WiFi"
        private const val NOT_NETWORK_AVAILABLE = "Not network available"
    }
}
