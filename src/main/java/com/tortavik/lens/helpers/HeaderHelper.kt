/*
 * Keeps client credentials, a partner flag and base URLs as process-wide mutable fields with no
 * synchronization, and builds request headers and endpoint URLs from them. setCredentials stores
 * the credentials and can replace every base URL; checkURL then may reset the main pair to
 * defaults. setIsPartner chooses between partner and non-partner paths. Each URL getter picks a
 * production or debug base by settings.isProduction and appends a fixed path, so credentials and
 * the partner flag should be set before headers or URLs are requested.
 */
package com.tortavik.lens.helpers

import android.os.Build
import android.webkit.URLUtil

object HeaderHelper {

    const val AUTHORIZATION = "AUTHORIZATION"
    const val CLIENT_ID = "CLIENT-ID"
    const val X_API_KEY = "x-api-key"
    const val USER_AGENT = "User-Agent"
    const val TAG = "HeaderHelper"

    /**
     * Paths have no leading slash, so a base must end in "/" for plain concatenation to give a
     * valid URL; checkURL enforces this for the main production base.
     */
    private const val ANALYTICS_DEBUG_URL = "api/v7/analytics/"
    private const val ANALYTICS_PROD_URL = "api/v7/analytics/"
    private const val DEBUG_URL = "api/v7/receipts/"
    private const val DICTATION_DEBUG_URL = "api/v7/documents/"
    private const val DICTATION_URL = "api/v7/documents/"
    private const val DOC_READY = "api/v7/document-ready/"
    private const val PARTNER_ANY_DOCUMENT_URL = "api/v8/partner/any-documents/"
    private const val PARTNER_BANK_STATEMENTS_URL = "api/v8/partner/bank-statements/"
    private const val PARTNER_BUSINESS_CARD_URL = "api/v8/partner/business-cards/"
    private const val PARTNER_CHECK_URL = "api/v8/partner/checks/"
    private const val PARTNER_DEBUG_URL = "api/v8/partner/documents/"
    private const val PARTNER_DOC_READY = "api/v8/partner/document-ready/"
    private const val PARTNER_URL = "api/v8/partner/documents/"
    private const val PARTNER_W2_URL = "api/v8/partner/w2s/"
    private const val PARTNER_W9_URL = "api/v8/partner/w9s/"
    private const val URL = "api/v7/receipts/"
    private const val VALIDATE_PARTNER_DEBUG_URL = "api/v1/lens/partner/validate-client/"
    private const val VALIDATE_PARTNER_PROD_URL = "api/v1/lens/partner/validate-client/"
    private const val VALIDATE_TORTAVIK_DEBUG_URL = "api/v7/validate-client/"
    private const val VALIDATE_TORTAVIK_PROD_URL = "api/v7/validate-client/"
    private const val WHATSAPP_BOT_URL = "appclip/document-ready"

    /**
     * Starts empty; the private setter means only setCredentials changes it.
     */
    @JvmStatic
    var clientId = ""
        @JvmName("clientId") get
        private set
    @JvmStatic
    var username = ""
        @JvmName("username") get
        private set
    @JvmStatic
    private var apiKey = ""

    /**
     * These defaults stay in use unless setCredentials receives a non-empty url.
     */
    @JvmStatic
    private var baseUrlProduction = "https://api.docscan.example/"
    @JvmStatic
    private var baseUrlDebug = "https://devapi.docscan.example/"

    @JvmStatic
    private var whatsAppBaseUrlProduction = "https://chat-bot-qa.docscan.example/"
    @JvmStatic
    private var whatsAppBaseUrlDebug = "https://chat-bot-qa.docscan.example/"

    /**
     * Only getUrl, getDictationUrl, getAttachBaseUrl and getPartnerDocReadyUrl branch on this
     * flag.
     */
    @JvmStatic
    private var isPartner = false
    private const val LENS_DEMO_APP_PACKAGE_NAME = "com.tortavik.lensdemo"

    @JvmStatic
    fun getUserAgent(): String {
        // Any exception while reading the application falls back to no label, so this never
        // throws; the demo package appends " demo" after the "(Android N)" part, e.g. "(Android
        // 34) demo".
        val demoLabel = try {
            when (TortavikLensHelper.application.packageName) {
                LENS_DEMO_APP_PACKAGE_NAME -> " demo"
                else -> ""
            }
        } catch (e: Exception) {
            ""
        }
        return "Tortavik-Lens/2.1.0.0" +
                "(100971) " +
                "(Android ${android.os.Build.VERSION.SDK_INT})${demoLabel}"
    }

    @JvmStatic
    fun getHeaderForUser(): String {
        // Before setCredentials both parts are empty, giving "apikey :".
        return "apikey $username:$apiKey"
    }

    @JvmStatic
    fun getHeaderForXApiKey(): String {
        // Raw key with no prefix, unlike getHeaderForUser.
        return apiKey
    }

    @JvmStatic
    fun getClientId(): String {
        return clientId
    }
    @JvmStatic
    fun getUsername(): String {
        return username
    }


    /**
     * An empty url keeps each current base, while a non-empty one replaces all four bases with the
     * same value; only the production base is then validated, and a failed check resets the two
     * main bases but leaves the two bot bases holding the supplied url.
     */
    @JvmStatic
    fun setCredentials(tortavikLensCredentials: TortavikLensCredentials) {
        this.clientId = tortavikLensCredentials.clientId
        this.username = tortavikLensCredentials.username
        this.apiKey = tortavikLensCredentials.apiKey
        this.baseUrlDebug =
            tortavikLensCredentials.url.ifEmpty { baseUrlDebug }
        this.baseUrlProduction =
            tortavikLensCredentials.url.ifEmpty { baseUrlProduction }
        this.whatsAppBaseUrlDebug = tortavikLensCredentials.url.ifEmpty { whatsAppBaseUrlDebug }
        this.whatsAppBaseUrlProduction = tortavikLensCredentials.url.ifEmpty { whatsAppBaseUrlProduction }

        checkURL(baseUrlProduction)
    }

    // Falls back to the default base URLs when the URL is invalid or lacks a trailing slash
    @JvmStatic
    fun checkURL(url: String) {
        // The || short-circuits, so last() runs only on strings URLUtil accepts as valid, which
        // are never empty.
        if (!URLUtil.isValidUrl(url) || url.last().toString() != "/") {
            // Both main bases are reset even though only one URL was checked.
            baseUrlProduction = "https://api.docscan.example/"
            baseUrlDebug = "https://devapi.docscan.example/"
            LogHelper.e(TAG, "TortavikLens wrong URL using default")
        }
    }

    @JvmStatic
    fun getUrl(settings: TortavikLensSettings): String {
        // Example: partner in production gives baseUrlProduction + "api/v8/partner/documents/",
        // and non-partner in debug gives baseUrlDebug + "api/v7/receipts/".
        return when (isPartner) {
            true -> {
                if (settings.isProduction) baseUrlProduction + PARTNER_URL
                else baseUrlDebug + PARTNER_DEBUG_URL
            }
            false -> {
                if (settings.isProduction) baseUrlProduction + URL
                else baseUrlDebug + DEBUG_URL
            }
        }
    }

    /**
     * This and the next five getters use v8 partner paths whatever isPartner holds; only the base
     * changes with isProduction.
     */
    @JvmStatic
    fun getBusinessCardUrl(settings: TortavikLensSettings): String {
        return if (settings.isProduction) baseUrlProduction + PARTNER_BUSINESS_CARD_URL
        else baseUrlDebug + PARTNER_BUSINESS_CARD_URL
    }

    @JvmStatic
    fun getAnyDocumentUrl(settings: TortavikLensSettings): String {
        return if (settings.isProduction) baseUrlProduction + PARTNER_ANY_DOCUMENT_URL
        else baseUrlDebug + PARTNER_ANY_DOCUMENT_URL
    }

    @JvmStatic
    fun getCheckURL(settings: TortavikLensSettings): String {
        return if (settings.isProduction) baseUrlProduction + PARTNER_CHECK_URL
    else baseUrlDebug + PARTNER_CHECK_URL
    }

    @JvmStatic
    fun getW2URL(settings: TortavikLensSettings): String {
        return if (settings.isProduction) baseUrlProduction + PARTNER_W2_URL
        else baseUrlDebug + PARTNER_W2_URL
    }

    @JvmStatic
    fun getW9URL(settings: TortavikLensSettings): String {
        return if (settings.isProduction) baseUrlProduction + PARTNER_W9_URL
        else baseUrlDebug + PARTNER_W9_URL
    }

    @JvmStatic
    fun getBankStatementsURL(settings: TortavikLensSettings): String {
        return if (settings.isProduction) baseUrlProduction + PARTNER_BANK_STATEMENTS_URL
        else baseUrlDebug + PARTNER_BANK_STATEMENTS_URL
    }

    @JvmStatic
    fun getDictationUrl(settings: TortavikLensSettings): String {
        // Partner mode returns the same URL as getUrl; non-partner mode uses the documents path
        // instead of receipts.
        return when (isPartner) {
            true -> {
                if (settings.isProduction) baseUrlProduction + PARTNER_URL
                else baseUrlDebug + PARTNER_DEBUG_URL
            }
            false -> {
                if (settings.isProduction) baseUrlProduction + DICTATION_URL
                else baseUrlDebug + DICTATION_DEBUG_URL
            }
        }
    }

    /**
     * Affects only URLs built after this call.
     */
    @JvmStatic
    fun setIsPartner(isPartner: Boolean) {
        this.isPartner = isPartner
    }

    @JvmStatic
    fun getAttachBaseUrl(settings: TortavikLensSettings): String {
        // Appends receiptId and a slash, e.g. receiptId 42, non-partner, production gives
        // baseUrlProduction + "api/v7/receipts/42/"; an empty receiptId leaves "//" at the end.
        return when (isPartner) {
            true -> {
                if (settings.isProduction) baseUrlProduction + PARTNER_URL + settings.receiptId + "/"
                else baseUrlDebug + PARTNER_DEBUG_URL + settings.receiptId + "/"
            }
            false -> {
                if (settings.isProduction) baseUrlProduction + URL + settings.receiptId + "/"
                else baseUrlDebug + DEBUG_URL + settings.receiptId + "/"
            }
        }
    }

    /**
     * Not driven by isPartner, so the caller chooses between this and getTortavikValidateUrl.
     */
    @JvmStatic
    fun getPartnerValidateUrl(settings: TortavikLensSettings): String {
        return if (settings.isProduction) baseUrlProduction + VALIDATE_PARTNER_PROD_URL
        else baseUrlDebug + VALIDATE_PARTNER_DEBUG_URL
    }

    @JvmStatic
    fun getTortavikValidateUrl(settings: TortavikLensSettings): String {
        return if (settings.isProduction) baseUrlProduction + VALIDATE_TORTAVIK_PROD_URL
        else baseUrlDebug + VALIDATE_TORTAVIK_DEBUG_URL
    }

    @JvmStatic
    fun getAnalyticsUrl(settings: TortavikLensSettings): String {
        return if (settings.isProduction) baseUrlProduction + ANALYTICS_PROD_URL
        else baseUrlDebug + ANALYTICS_DEBUG_URL
    }

    @JvmStatic
    fun getPartnerDocReadyUrl(settings: TortavikLensSettings): String {
        // Despite the name, non-partner mode returns the v7 document-ready path.
        return when (isPartner) {
            true -> {
                if (settings.isProduction) baseUrlProduction + PARTNER_DOC_READY
                else baseUrlDebug + PARTNER_DOC_READY
            }
            false -> {
                if (settings.isProduction) baseUrlProduction + DOC_READY
                else baseUrlDebug + DOC_READY
            }
        }
    }

    @JvmStatic
    fun getWhatsAppBotDocumentReadyUrl(settings: TortavikLensSettings): String {
        // Uses the separate bot bases, which checkURL never resets, and a path with no trailing
        // slash.
        return if (settings.isProduction) whatsAppBaseUrlProduction + WHATSAPP_BOT_URL
        else whatsAppBaseUrlDebug + WHATSAPP_BOT_URL
    }

    @JvmStatic
    fun isPartner(): Boolean {
        return isPartner
    }
}
