/*
 * Carries what uploadFile needs for one upload: the file, the target url, the sent file name, the
 * upload id and the two string arrays handed to package cleanup. The data class members are
 * overridden because arrays would otherwise compare and hash by identity. Here they use element
 * contents, so two instances built from separate arrays holding the same strings are equal and
 * hash alike.
 */
package com.tortavik.lens.helpers

import java.io.File

data class VolleyHelperData(val file: File, val url: String, val fileName: String, val uploadId: String, val arrayFiles: Array<String>, val oldFiles: Array<String>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VolleyHelperData

        if (file != other.file) return false
        if (url != other.url) return false
        if (fileName != other.fileName) return false
        if (uploadId != other.uploadId) return false
        if (!arrayFiles.contentEquals(other.arrayFiles)) return false
        if (!oldFiles.contentEquals(other.oldFiles)) return false

        return true
    }

    /**
     * Folds each field in with the usual 31 multiplier and uses contentHashCode for the arrays, so
     * equal objects keep equal hashes.
     */
    override fun hashCode(): Int {
        var result = file.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + uploadId.hashCode()
        result = 31 * result + arrayFiles.contentHashCode()
        result = 31 * result + oldFiles.contentHashCode()
        return result
    }

    /**
     * contentToString prints the array elements, for example [a, b], instead of an array identity
     * string.
     */
    override fun toString(): String {
        return "VolleyHelperData(file=$file, url='$url', fileName='$fileName', uploadId='$uploadId', arrayFiles=${arrayFiles.contentToString()}, oldFiles=${oldFiles.contentToString()})"
    }
}
