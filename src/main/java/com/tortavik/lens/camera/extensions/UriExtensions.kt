package com.tortavik.lens.camera.extensions

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

/**
 * True when the content resolver, or else the file extension, gives an image/ MIME type.
 */
fun Uri.isImage(context: Context): Boolean {
    // When the resolver has no type, the extension is taken from the URI string and lowercased, so
    // "JPG" matches like "jpg".
    val type = context.contentResolver.getType(this)
        ?: MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(toString()).lowercase())
    // A null type gives false.
    return type?.startsWith("image/") == true
}
