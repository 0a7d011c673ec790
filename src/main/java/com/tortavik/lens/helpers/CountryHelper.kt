/*
 * Returns the lowercase two-letter country code of the mobile network the device is registered on,
 * or null.
 */
package com.tortavik.lens.helpers

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

object CountryHelper {

    private const val EXCEPTION_UNIT_TEST = "unit test"
    var testEnabled = false

    fun getUserCountry(context: Context): String? {
        var country: String? = null
        try {
            // With testEnabled set, the thrown exception is caught below and the result is always
            // null.
            if (testEnabled) {
                throw Exception(EXCEPTION_UNIT_TEST)
            }
            val tm =
                context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager?
            var countryCode: String? = tm?.networkCountryIso

            if (countryCode != null) {
                // A code of any other length is discarded, so "US" becomes "us" while "" gives
                // null.
                countryCode = if (countryCode.length == 2) countryCode else null
                if (countryCode != null) {
                    country = countryCode.lowercase(Locale.US)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return country
    }
}
