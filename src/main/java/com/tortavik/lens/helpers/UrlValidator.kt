/*
 * Checks a URL against the WEB_URL pattern from the AndroidX core library. An https scheme is
 * added first when neither scheme text appears.
 */
package com.tortavik.lens.helpers

import androidx.core.util.PatternsCompat
import java.util.regex.Pattern

class UrlValidator {
    companion object {
        fun urlIsValid(url: String): Boolean {
            val fullUrl = addRequiredParamsIfMissing(url)
            val patterns: Pattern = PatternsCompat.WEB_URL
            val matcher = patterns.matcher(fullUrl)
            return matcher.matches()
        }

        /**
         * The check looks anywhere in the string, not only at its start. A string containing
         * either scheme text later on is left unchanged.
         */
        private fun addRequiredParamsIfMissing(url: String) : String {
            return if (url.contains("https://") || url.contains("http://")) url else "https://$url"
        }
    }
}
