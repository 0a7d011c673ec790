/*
 * Reads the device's last known location through the fused location client when location services
 * are enabled in the lens settings. setUpLocationServices must run first, because it is the only
 * place the client is created. checkLocation then asks for the last location asynchronously,
 * stores it in location and reports the outcome through its callback. testEnabled forces the
 * permission checks to fail: the value 1 affects setUpLocationServices and the value 2 affects
 * checkLocation.
 */
package com.tortavik.lens.helpers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

class LocationHelper (var context: Context) {
    private var fusedLocationClient: FusedLocationProviderClient? = null
    var location: Location? = null
    var testEnabled: Int = 0

    fun setUpLocationServices() {
        if (TortavikLensHelper.getSettings().locationServicesIsOn && checkLocationPermissions()) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        }
    }

    /**
     * Every listed permission, both coarse and fine, must be granted. If either one is missing the
     * method returns false and no client is created.
     */
    private fun checkLocationPermissions(): Boolean {
        for (p in LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, p) != PERMISSION_GRANTED || testEnabled == 1) {
                LogHelper.d(TAG, "Location permission disabled")
                return false
            }
        }
        LogHelper.d(TAG, "Location permission enabled")
        return true
    }

    /**
     * The callback gets false when the setting is off, when neither fine nor coarse permission is
     * granted, when no client exists, or when the lookup fails or finds no location. Creating the
     * client needs both permissions, so a device with only coarse granted passes the check below
     * but still gets false.
     */
    fun checkLocation(callback: (Boolean) -> Unit) {
        if (!TortavikLensHelper.getSettings().locationServicesIsOn) {
            callback.invoke(false)
            return
        }
        // By operator precedence this reads as (no fine and no coarse) or testEnabled == 2, so
        // either permission alone is enough to pass.
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PERMISSION_GRANTED || testEnabled == 2
        ) {
            LogHelper.d(TAG, "Location permission disabled")
            callback.invoke(false)
        } else {
            // The listener runs when the task completes, which can be after checkLocation has
            // returned.
            fusedLocationClient?.lastLocation?.addOnCompleteListener { task ->
                if (task.isSuccessful && task.result != null) {
                    // location is changed only on success; after a failed lookup it keeps its
                    // previous value.
                    location = task.result
                    location?.let {
                        LogHelper.d(TAG, "Latitude " + it.latitude)
                        LogHelper.d(TAG, "Longitude " + it.longitude)
                    }
                    callback.invoke(true)
                } else {
                    callback.invoke(false)
                    LogHelper.d(TAG, "Failed to get location.")
                }
            } ?: run {
                callback.invoke(false)
            }
        }
    }

    companion object {
        const val TAG = "LocationHelper"

        private val LOCATION_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }
}
