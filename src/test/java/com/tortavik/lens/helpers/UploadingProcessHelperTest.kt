/*
 * Checks that Preferences and UploadingProcessHelper store their data rather than holding it only
 * in fields, by writing through one instance and reading through a new one on the same
 * Application, as after a restart. It covers preference values, an upload restored, queued again
 * and discarded, and an upload that has no file name.
 */
package com.tortavik.lens.helpers

import android.app.Application
import com.tortavik.lens.helpers.models.DocumentInformation
import com.tortavik.lens.helpers.preferences.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UploadingProcessHelperTest {
    private val application: Application = RuntimeEnvironment.getApplication()

    @Test
    fun preferencesWrittenThroughOneInstanceAreReadThroughAnother() {
        // Every read and write uses a new Preferences instance, so each value has to pass through
        // storage.
        Preferences(application).setBlurDetection(false)
        Preferences(application).galleryCounter = 3
        Preferences(application).cropModelKey = null

        assertFalse(Preferences(application).blurDetection)
        assertEquals(3, Preferences(application).galleryCounter)
        assertNull(Preferences(application).cropModelKey)
        // The uuid property and getUuid() return the same value.
        assertEquals(Preferences(application).uuid, Preferences(application).getUuid())
    }

    @Test
    fun storedUploadIsQueuedAgainAfterRestartAndDiscardRemovesIt() {
        val helper = UploadingProcessHelper(application)
        helper.uploadStarted("upload-1", "receipt", "a.jpg", "/pictures/a.jpg", arrayListOf("a.jpg", "b.jpg"))
        helper.assignRequestData("upload-1", DocumentInformation(), listOf("a.jpg", "b.jpg"))

        // A new helper restores the stored upload with its file list, and marks it as failed so it
        // can be queued again.
        val restored = UploadingProcessHelper(application).processDataList
        assertEquals(listOf("upload-1"), restored.map { it.uploadId })
        assertEquals(listOf("a.jpg", "b.jpg"), restored[0].files)
        assertTrue(restored[0].isFailed)

        // A discard through yet another instance removes the upload from storage, so the next
        // instance restores nothing.
        UploadingProcessHelper(application).discard("upload-1")
        assertTrue(UploadingProcessHelper(application).processDataList.isEmpty())
    }

    @Test
    fun uploadWithoutAFileNameIsNotStored() {
        val helper = UploadingProcessHelper(application)
        // notifyStartUpload alone leaves the upload without a file name; it is not stored, yet
        // this helper still holds it in memory as failed.
        helper.notifyStartUpload("upload-2")
        helper.assignRequestData("upload-2", DocumentInformation(), listOf("a.jpg"))

        assertTrue(UploadingProcessHelper(application).processDataList.isEmpty())
        assertTrue(helper.getProcessData("upload-2")!!.isFailed)
    }
}
