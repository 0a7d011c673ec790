/*
 * Builds a JSON string of card fields, taken either from the six-element extractedData array or
 * from OCR on an image in the app's external Pictures directory. getCardData chooses the source:
 * the array path clears extractedData after reading it, while the image path decodes the file,
 * converts it to an OpenCV Mat, reads text with a detector created for that call and then closes
 * it. Both paths share getCardJson, which adds a Luhn flag and a random UUID.
 */
package com.tortavik.lens.cpp.detectors.cards

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import com.tortavik.lens.cpp.detectors.models.CardDetectorSettings
import com.tortavik.lens.cpp.detectors.models.CardSettings
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import org.opencv.android.Utils
import org.opencv.core.Mat

object CardExtraction {
    private const val DEFAULT_BITMAP_SIZE = 100

    /**
     * When non-null, holds number, expiry, first name, last name, type and CVC at indices 0 to 5,
     * and takes priority over the image file.
     */
    var extractedData: Array<String>? = null

    private const val TAG = "CardExtractionHelper"
    internal const val CARD_NUMBER = "card_number"
    internal const val CARD_DATES = "card_dates"
    internal const val CARD_NAME = "card_name"
    internal const val CARD_CVC = "card_cvc"
    internal const val CARD_TYPE = "card_type"
    internal const val CARD_INVALID = "is_invalid"
    internal const val CARD_UUID = "card_uuid"

    /**
     * Reading any of these before assignment throws; the image path also casts settings to
     * CardSettings.
     */
    internal lateinit var settings: CardDetectorSettings
    internal lateinit var exportLogs: ExportLogs
    internal lateinit var logger: Logger

    fun getCardData(fileName: String, context: Context): String =
        if (extractedData != null)
            getCardDataFromAutoCapture()
        else
            getCardDataFromImage(fileName, context)

    private fun getCardDataFromAutoCapture(): String {
        val cardNumber = extractedData!![0]
        val cardExpirationDate = extractedData!![1]
        val cardHolderFirstName = extractedData!![2]
        val cardHolderLastName = extractedData!![3]
        val cardType = extractedData!![4]
        val cvc = extractedData!![5]
        val data = getCardJson(
            cardNumber,
            cardExpirationDate,
            arrayListOf(cardHolderFirstName, cardHolderLastName),
            cardType,
            cvc
        )
        exportLogs.appendLog("card_number_length: ${extractedData!![0].length}")
        exportLogs.appendLog("card_date_length: ${extractedData!![1].length}")
        // Cleared so the next call reads the image file unless new data is set.
        extractedData = null
        return data.toString()
    }

    private fun getCardDataFromImage(fileName: String, context: Context): String {
        val detector = CardDetectorContractImpl(context, exportLogs, logger, settings as CardSettings)
        val file = getFile(context, fileName)
        val bitmap = fileToBitmap(file)
        val mat = Mat()
        Utils.bitmapToMat(bitmap, mat)
        val rawTime = System.currentTimeMillis()
        val cardText = detector.getCardText(mat)
        exportLogs.appendLog("read card OCR took ${System.currentTimeMillis() - rawTime} milliseconds")
        val cardNumber = cardText[0]
        val cardExpirationDate = cardText[1]
        val cardHolderFirstName = cardText[2]
        val cardHolderLastName = cardText[3]
        val cardType = cardText[4]
        val cvc = cardText[5]
        val data = getCardJson(
            cardNumber,
            cardExpirationDate,
            arrayListOf(cardHolderFirstName, cardHolderLastName),
            cardType,
            cvc
        )
        exportLogs.appendLog("card_number_length: ${cardNumber.length}")
        exportLogs.appendLog("card_date_length: ${cardExpirationDate.length}")
        detector.close()
        return data.toString()
    }

    private fun getCardJson(
        cardNumber: String,
        cardDate: String,
        cardNames: ArrayList<String>,
        cardType: String,
        cardCVC: String
    ): JSONObject {
        // Mutates the passed list: first name "ANA" with an empty last name gives card_name
        // ["ANA"].
        cardNames.removeAll { it.isEmpty() }
        val jsonObject = JSONObject()
        jsonObject.put(CARD_NUMBER, cardNumber)
        jsonObject.put(CARD_NAME, JSONArray(cardNames))
        jsonObject.put(CARD_TYPE, cardType)
        jsonObject.put(CARD_DATES, cardDate)
        jsonObject.put(CARD_CVC, cardCVC)
        // Negated, so true means the number failed the Luhn check.
        jsonObject.put(CARD_INVALID, !isValidLuhn(cardNumber))
        jsonObject.put(CARD_UUID, UUID.randomUUID().toString())
        return jsonObject
    }

    private fun getFile(context: Context, fileName: String) =
        File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName)

    private fun fileToBitmap(file: File) =
        try {
            // decodeFile returns null for an unreadable file; the !! turns that into an exception
            // caught below, which yields a blank 100x100 bitmap.
            BitmapFactory.decodeFile(file.absolutePath)!!
        } catch (e: Exception) {
            logger.d(TAG, "Error decoding file to generate a bitmap")
            Bitmap.createBitmap(DEFAULT_BITMAP_SIZE, DEFAULT_BITMAP_SIZE, Bitmap.Config.ARGB_8888)
        }

    /**
     * Strips whitespace, then from the right adds odd positions as they are and doubles even
     * positions, subtracting 9 when the result is above 9. E.g. "79927398713": 3+7+9+7+9+7=42, and
     * doubling 1,8,3,2,9 gives 2+7+6+4+9=28, total 70, so true. An empty string sums to 0 and
     * returns true.
     */
    fun isValidLuhn(cardNumber: String): Boolean {
        val cleanedCardNumber = cardNumber.replace(Regex("\\s"), "")
        var sum = 0
        for (i in cleanedCardNumber.length - 1 downTo 0 step 2) {
            sum += cleanedCardNumber[i] - '0'
        }
        for (i in cleanedCardNumber.length - 2 downTo 0 step 2) {
            var digit = (cleanedCardNumber[i] - '0') * 2
            if (digit > 9) {
                digit -= 9
            }
            sum += digit
        }
        return sum % 10 == 0
    }
}
