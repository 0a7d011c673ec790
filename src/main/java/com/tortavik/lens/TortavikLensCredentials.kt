package com.tortavik.lens

/**
 * TortavikLensCredentials keeps the credentials used to access the API.
 */
class TortavikLensCredentials {
    var username: String = ""

    var apiKey: String = ""

    var clientId: String = ""

    var url: String = ""
}
