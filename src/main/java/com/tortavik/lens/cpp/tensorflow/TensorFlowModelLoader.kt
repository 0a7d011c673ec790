package com.tortavik.lens.cpp.tensorflow

import android.content.Context
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel

/**
 * Helper class to load tensorFlow models.
 */
class TensorFlowModelLoader(
    private val context: Context,
    private val exportLogs: ExportLogs,
    private val logger: Logger
) {

    private val encryptionHelper = EncryptionHelper(logger)

    /**
     * Function to get the AssetFileData from a file.
     * @param model TensorFlowModel to be loaded.
     * @param key Encryption key to be used to decrypt the model.
     * @return TensorFlowModelData.
     */
    fun loadModel(
        model: TensorFlowModel,
        key: String?,
    ): TensorFlowModelData {
        // A null key skips asset access entirely and returns an empty buffer with size 0, so
        // callers must check for that.
        key?.let {
            exportLogs.appendLog("Loading $model")
            return loadModel(model.name, key)
        } ?: run {
            logger.d(TAG, message(model.name))
            return TensorFlowModelData(ByteBuffer.allocate(0), 0)
        }
    }

    private fun message(model: String) = "The key for the $model is null"

    /**
     * Function to load a TensorFlow model from a file.
     * Decrypting the file before the load.
     *
     * @param modelName Name of the model file.
     * @param modelKey Encryption key to decrypt the model.
     * @return TensorFlowModelData containing the decrypted ByteBuffer and model size.
     */
    private fun loadModel(
        modelName: String,
        modelKey: String
    ): TensorFlowModelData {
        // openFd only works for assets stored uncompressed. Its IOException, like any decryption
        // exception below, propagates to the caller.
        val fileDescriptor = context.assets.openFd(modelName)
        val inputStream = FileInputStream(fileDescriptor.fileDescriptor)
        val fileChannel = inputStream.channel
        val startOffset = fileDescriptor.startOffset
        val declaredLength = fileDescriptor.declaredLength
        // This maps only this asset's region within the package file, starting at startOffset.
        val model = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)

        // size is the encrypted asset length, not the length of the decrypted buffer.
        return TensorFlowModelData(decryptedModel(model, modelKey), declaredLength)
    }

    /**
     * Function to decrypt an encrypted ByteBuffer.
     * @param byteBuffer ByteBuffer that needs to be decrypted.
     * @param modelKey Encryption key used to decrypt the [byteBuffer].
     * @return Decrypted ByteBuffer.
     */
    private fun decryptedModel(
        byteBuffer: ByteBuffer,
        modelKey: String
    ): ByteBuffer {
        // The key that unwraps modelKey is the SHA-256 hex of MESSAGE_ERROR. Changing that string
        // changes this key and breaks every model key.
        val key = encryptionHelper.sha256(MESSAGE_ERROR)
        val decryptedKey = encryptionHelper.cipherDecryptString(modelKey, key)
        // Nulls from the two previous steps carry through, and decryptData then throws.
        val secretKey = encryptionHelper.parseStringToSecretKey(decryptedKey)
        // The freshly mapped buffer is at position 0, so capacity covers the whole asset.
        val encryptedBytes = ByteArray(byteBuffer.capacity())
        byteBuffer.get(encryptedBytes)
        val decryptedBytes = encryptionHelper.decryptData(secretKey, encryptedBytes)
        // The buffer is direct and in native byte order so the model bytes can be handed to native
        // code without copying.
        val decryptedBuffer = ByteBuffer.allocateDirect(decryptedBytes.size)
        decryptedBuffer.order(ByteOrder.nativeOrder())
        decryptedBuffer.put(decryptedBytes)
        return decryptedBuffer
    }

    companion object {
        private const val TAG = "TensorFlowModelLoader"
        /**
         * This string is also the hash input for model key derivation, so it must stay unchanged.
         */
        const val MESSAGE_ERROR = "Something went wrong. Please try again later."
    }

    /**
     * Class with TensorFlow model data to be fed into the Tensorflow interpreter.
     * model: Containing a decrypted ByteBuffer.
     * size: Size of the model.
     */
    data class TensorFlowModelData(
        val model: ByteBuffer,
        val size: Long
    )
}
