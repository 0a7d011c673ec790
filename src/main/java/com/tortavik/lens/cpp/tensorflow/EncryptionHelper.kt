package com.tortavik.lens.cpp.tensorflow

import android.util.Base64
import com.tortavik.lens.cpp.interfaces.Logger
import java.nio.ByteBuffer
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The `EncryptionHelper` class provides cryptographic functions for data decryption,
 * key parsing, and hashing. It includes methods for AES-GCM decryption, SHA-256 hashing,
 * and parsing Base64-encoded strings into `SecretKey` objects.
 */
class EncryptionHelper(private val logger: Logger) {
    /**
     * Decrypts the provided data using the provided [secretKey].
     * The [encryptedData] includes the IV and the cipher text,
     * which are extracted and used for decryption.
     *
     * @param secretKey Secret key for decryption.
     * @param encryptedData The byte array containing the IV and encrypted data.
     * @return The decrypted byte array.
     */
    @Throws(Exception::class)
    fun decryptData(
        secretKey: SecretKey?,
        encryptedData: ByteArray?,
    ): ByteArray {
        // Wrap the encrypted data to access the IV size, IV, and the encrypted data content.
        val buffer = ByteBuffer.wrap(encryptedData!!)
        // The layout is a 4-byte big-endian IV length, then the IV, then the ciphertext with a
        // 16-byte GCM tag. For example, a 12-byte IV means the ciphertext starts at offset 16.
        val ivSize = buffer.int // Read the size of the IV.
        // A negative or oversized length throws here or in get, and the exception reaches the
        // caller.
        val iv = ByteArray(ivSize) // Prepare the IV array.
        buffer.get(iv) // Extract the IV from the buffer.

        // Extract the remaining bytes as the encrypted data.
        val encryptedKeyData = ByteArray(buffer.remaining())
        buffer.get(encryptedKeyData)

        // Initialize the AES cipher with GCM mode for decryption.
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // A 128-bit tag is expected. doFinal throws if the tag does not verify, so corrupt data or
        // a wrong key never returns bytes.
        val spec = GCMParameterSpec(128, iv)
        // A null secretKey makes init throw, and this method does not catch it.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)

        // Performing the decryption and return the decrypted bytes.
        return cipher.doFinal(encryptedKeyData)
    }

    /**
     * Parses the provided Base64-encoded key string and returns a `SecretKey` object.
     */
    fun parseStringToSecretKey(secretKeyString: String?): SecretKey? {
        // Any failure, including null or malformed input, is logged and yields null instead of
        // throwing.
        return try {
            // Decode Base64 string, extract 16 bytes for AES-128 key.
            val decodedKey = Base64.decode(secretKeyString, Base64.DEFAULT)
            // Only the first 16 decoded bytes are used. A shorter decoded key throws, so null is
            // returned.
            SecretKeySpec(decodedKey, 0, 16, AES_ALGORITHM)
        } catch (e: Exception) {
            logger.d(TAG, "${e.message}")
            null
        }
    }

    /**
     * Decrypts the provided string using the provided [encryptionKey].
     *
     * Converts the first 16 characters of the [encryptionKey] to bytes and prepares an AES [SecretKeySpec].
     * It initializes an AES decryption [Cipher] with GCM parameters, and then
     * performs the decryption. The decrypted data is converted to a string with UTF-8 encoding.
     */
    fun cipherDecryptString(
        value: String,
        encryptionKey: String,
    ): String? {
        return try {
            // Convert the first 16 characters of the provided key string to a byte array.
            val keyBytes = ByteArray(16)
            val keyChars = encryptionKey.toCharArray()
            // encryptionKey needs at least 16 characters, or this throws and null is returned.
            // Each char keeps only its low 8 bits.
            for (i in 0 until 16) {
                keyBytes[i] = keyChars[i].code.toByte()
            }

            // Create a new AES secret key using the byte array.
            val secretKey: SecretKey = SecretKeySpec(keyBytes, AES_ALGORITHM)
            // Initialize the AES cipher in GCM mode for decryption.
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // The same 16 key bytes also serve as the GCM IV, so decryption only works for data
            // encrypted with that IV.
            val iv = keyBytes
            val spec = GCMParameterSpec(128, iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
            // Decode the Base64 encoded value into bytes for decryption.
            val encryptedBytes = Base64.decode(value, Base64.DEFAULT)
            // Perform the decryption.
            val encryptedData = cipher.doFinal(encryptedBytes)
            // Bad Base64, a wrong key or a failed tag check all fall to the catch and return null.
            String(encryptedData, Charsets.UTF_8)
        } catch (e: Exception) {
            logger.d(TAG, "${e.message}")
            null
        }
    }

    /**
     * Returns the SHA-256 hash of the provided [input] as an uppercase hexadecimal string.
     */
    fun sha256(input: String): String {
        // The result is always 64 uppercase hex characters, two per digest byte.
        return hashString(input)
    }

    /**
     * Computes the SHA-256 hash of the provided input string.
     * It returns a hash string in hexadecimal format.
     *
     * @param input The string to hash.
     * @return A hexadecimal representation of the SHA-256 hash.
     */
    private fun hashString(input: String): String {
        // Initialize a MessageDigest object with the SHA-256 algorithm.
        val bytes = MessageDigest
            .getInstance(SHA_256_ALGORITHM)
            .digest(input.toByteArray(Charsets.UTF_8))

        // StringBuilder to store the hexadecimal hash string.
        return StringBuilder(2 * bytes.size).apply {
            // Convert each byte in the hash bytes array into a two-digit hexadecimal format.
            for (byte in bytes) {
                // Convert the higher four bits into a hexadecimal character and append it.
                append("0123456789ABCDEF"[byte.toInt() shr 4 and 0x0f])
                // Convert the lower four bits into a hexadecimal character and append it.
                append("0123456789ABCDEF"[byte.toInt() and 0x0f])
            }
        }.toString() // Convert the StringBuilder to a string.
    }

    companion object {
        private const val TAG = "EncryptionHelper"
        private const val SHA_256_ALGORITHM = "SHA-256"
        private const val AES_ALGORITHM = "AES"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
    }
}
