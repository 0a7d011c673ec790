/*
 * Holds four mutable connection strings, each empty by default, in an open class.
 */
package com.tortavik.lens.helpers

open class TortavikLensCredentials() {
    var username: String = ""
    var apiKey: String = ""
    var clientId: String = ""
    var url: String = ""
}
