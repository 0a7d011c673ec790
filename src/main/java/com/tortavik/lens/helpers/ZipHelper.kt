package com.tortavik.lens.helpers

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Packs a document's files (named as in the pictures directory) into one zip in the files
 * directory, where the upload service looks for it, and removes them afterwards.
 */
object ZipHelper {
    private const val TAG = "ZipHelper"

    /** Writes each file under its own name into zipName; throws when a file can't be read. */
    @Throws(IOException::class)
    fun zip(files: Array<String>, zipName: String, context: Context) {
        // use closes the zip even when a read throws, but the partly written file stays in place.
        ZipOutputStream(FileOutputStream(getZipFile(zipName, context))).use { out ->
            files.forEach { name ->
                out.putNextEntry(ZipEntry(name))
                // Entry names are bare file names, so a duplicate name in files makes putNextEntry
                // throw ZipException.
                FilesHelper.getFileByName(context, name).inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
    }

    fun deleteZipFile(zipName: String, context: Context) {
        deleteFile(getZipFile(zipName, context))
    }

    fun deleteFiles(files: Array<String>, context: Context) {
        files.forEach { deleteFile(FilesHelper.getFileByName(context, it)) }
    }

    private fun getZipFile(zipName: String, context: Context) =
        File("${FilesHelper.getFilesDir(context, null)}/$zipName")

    private fun deleteFile(file: File) {
        // A missing file is not an error. A failed delete is only logged and never thrown.
        if (file.exists() && !file.delete()) {
            LogHelper.d(TAG, "File ${file.name} was not deleted")
        }
    }
}
