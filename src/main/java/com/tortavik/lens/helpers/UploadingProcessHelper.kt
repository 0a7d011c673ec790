/*
 * Tracks upload jobs by upload id in a concurrent map of ProcessData. Request data is stored
 * through Room, and each state change is posted as a PackageUploadEvent on the default EventBus.
 * Construction refills the map from every stored row, so jobs outlive the process. A job goes
 * through uploadStarted and uploadProgress, then assignRequestData, then assignResponseId or
 * markDone. uploadFailed keeps the entry for retry. totalFailForUpload deletes the file, the entry
 * and the row.
 */
package com.tortavik.lens.helpers

import android.app.Application
import androidx.room.Room
import com.tortavik.lens.helpers.database.AppDatabase
import com.tortavik.lens.helpers.database.DatabaseUploadEntity
import com.tortavik.lens.helpers.database.ProcessData
import com.tortavik.lens.helpers.models.DocumentInformation
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ConcurrentHashMap

class UploadingProcessHelper(private val mApplication: Application?) {
    private var appDatabase: AppDatabase? = null
    val processDataHashMap = ConcurrentHashMap<String, ProcessData>()

    /**
     * Room is built with allowMainThreadQueries, so this load and every DAO call block the calling
     * thread. With a null Application no database exists and all database calls are skipped.
     */
    init {
        appDatabase = mApplication?.let {
            Room.databaseBuilder(
                it,
                AppDatabase::class.java,
                "lens-database"
            ).allowMainThreadQueries().build()
        }
        appDatabase?.let {
            it.databaseUploadDao()?.getAll()?.forEach { store ->
                processDataHashMap[store.uploadId] = ProcessData.create(store)
            }
        }
    }

    /**
     * Returns a snapshot copy, so callers can iterate it while other threads change the map.
     */
    val processDataList: List<ProcessData>
        get() = ArrayList(processDataHashMap.values)

    fun notifyStartUpload(uploadId: String) {
        processDataHashMap[uploadId] = ProcessData(uploadId)
    }

    /**
     * Creates the entry if missing, clears the failed flag and marks it started. It then posts an
     * event carrying the files, path, type and PDF flag. Exceptions are printed and swallowed.
     */
    fun uploadStarted(
        uploadId: String, documentType: String, fileName: String, filePath: String, files:ArrayList<String>, isPDF: Boolean = false
    ) {
        try {
            if (!processDataHashMap.containsKey(uploadId)) {
                processDataHashMap[uploadId] = ProcessData(uploadId)
            }
            processDataHashMap[uploadId]!!.fileName = fileName
            processDataHashMap[uploadId]!!.isFailed = false
            processDataHashMap[uploadId]!!.isStarted = true
            val uploadEvent = PackageUploadEvent(uploadId)
            uploadEvent.files = files
            uploadEvent.filePath = filePath
            uploadEvent.documentType = documentType
            uploadEvent.isPDF = isPDF
            EventBus.getDefault().post(uploadEvent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null progress is ignored. For an unknown id the !! throws and the exception is swallowed, so
     * no event is posted.
     */
    fun uploadProgress(uploadId: String, progress: Float?) {
        try {
            if (progress != null) {
                processDataHashMap[uploadId]!!.progress = progress
                EventBus.getDefault().post(PackageUploadEvent(uploadId).updateProgress(progress))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The entry is kept so retry can reuse it. An update event goes out first, then an error event
     * with the message.
     */
    fun uploadFailed(uploadId: String, error: String) {
        try {
            processDataHashMap[uploadId]!!.isFailed = true
            EventBus.getDefault().post(PackageUploadEvent(uploadId).makeUpdate())
            EventBus.getDefault().post(PackageUploadEvent(uploadId, PackageUploadEvent.UploadEventType.ERROR, error))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * deleteFile must run before remove because it reads the file name from the entry. The stored
     * row is deleted with an entity that carries only the upload id.
     */
    fun totalFailForUpload(uploadId: String) {
        deleteFile(uploadId)
        processDataHashMap.remove(uploadId)
        EventBus.getDefault().post(PackageUploadEvent(uploadId, true))
        appDatabase?.databaseUploadDao()?.delete(DatabaseUploadEntity(uploadId,"", DocumentInformation(),""))
    }

    /**
     * Returns silently when there is no entry. Only an existing regular file is deleted, and a
     * failed delete is only logged.
     */
    private fun deleteFile(uploadId: String) {
        val fileName = processDataHashMap[uploadId]?.fileName ?: return
        val uploadFile = FilesHelper.getFileByName(mApplication!!, fileName)

        if (uploadFile.isFile && uploadFile.exists()) {
            if (!uploadFile.delete()) {
                logFileNoDeleted(fileName)
            }
        }
    }

    private fun logFileNoDeleted(fileName: String) {
        LogHelper.d("LogHelper", "File $fileName was not deleted")
    }

    /**
     * An unknown id is treated as a total failure. That path still posts the completion event and
     * deletes any stored row.
     */
    fun markDone(uploadId: String) {
        if (processDataHashMap[uploadId] != null) {
            processDataHashMap.remove(uploadId)
            EventBus.getDefault().post(PackageUploadEvent(uploadId, true))
        } else {
            totalFailForUpload(uploadId)
        }
    }

    /**
     * Stores the data on the entry, then upserts a Room row built from it. If the entity cannot be
     * built, the job is marked failed and kept, not dropped.
     */
    fun assignRequestData(uploadId: String, documentInformation: DocumentInformation, files: List<String>) {
        if (processDataHashMap[uploadId] != null) {
            processDataHashMap[uploadId]!!.setData(documentInformation, files)
            try {
                processDataHashMap[uploadId]?.let {
                    DatabaseUploadEntity.create(it)?.let { database ->
                        appDatabase?.databaseUploadDao()?.upsert(database)
                        // Gives the let a non-null result, so the elvis fallback runs only when
                        // create returns null.
                        Unit
                    } ?: uploadFailed(uploadId, "Error creating DatabaseUploadEntity")
                } ?: uploadFailed(uploadId, "Error getting processDataHashMap")
            } catch (e: Exception) {
                e.printStackTrace()
                uploadFailed(uploadId, "" + e.message)
            }
        } else {
            totalFailForUpload(uploadId)
        }
    }

    /**
     * A non-null receipt id may delete the local file and records the id on the entry. It then
     * posts an event with the id and deletes the stored row, but the map entry stays. A null id,
     * or any exception, triggers total failure.
     */
    fun assignResponseId(uploadId: String, receiptId: Int?) {
        try {
            if (receiptId != null) {
                if (TortavikLensHelper.settings.autoDeleteLocalResourcesAfterProcessing)
                    deleteFile(uploadId)
                processDataHashMap[uploadId]!!.receiptId = receiptId
                EventBus.getDefault().post(PackageUploadEvent(uploadId, receiptId))
                appDatabase?.databaseUploadDao()?.delete(DatabaseUploadEntity(uploadId,"", DocumentInformation(),""))
            } else {
                totalFailForUpload(uploadId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            totalFailForUpload(uploadId)
        }
    }

    fun getProcessData(uploadId: String): ProcessData? {
        return processDataHashMap[uploadId]
    }

    /**
     * Clears the failed flag and posts a retry event even when there are no files. Files are
     * returned only if non-empty; the inner return exits retry itself. Otherwise, or for an
     * unknown id, the result is null.
     */
    fun retry(uploadId: String): List<String>? {
        return getProcessData(uploadId)?.let {
            it.isFailed = false
            EventBus.getDefault().post(PackageUploadEvent(uploadId).makeRetry())
            it.files?.let { files -> if (files.isNotEmpty()) return files }
            null
        }
    }

    fun discard(uploadId: String) {
        totalFailForUpload(uploadId)
    }

    /**
     * Removing entries while iterating is allowed because ConcurrentHashMap iterators are weakly
     * consistent and do not throw ConcurrentModificationException.
     */
    fun discardAll() {
        for ((key) in processDataHashMap) {
            totalFailForUpload(key)
        }
    }

    companion object {
        const val TAG = "UploadingProcessHelper"
    }
}
