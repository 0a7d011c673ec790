package com.tortavik.lens.helpers

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.nio.ByteBuffer
import org.json.JSONArray
import org.json.JSONObject
import org.opencv.android.OpenCVLoader
import org.opencv.android.Utils
import org.opencv.core.Mat

/**
 * A helper class used to extract information from the card
 */
object CardExtractionHelper {
    /**
     * Implemented in the native tortavik-lib library. Each model is passed as a buffer plus its byte
     * size, and the image as the address of an OpenCV Mat. The caller reads indexes 0, 1 and 2, so
     * the array must hold at least three strings.
     */
    private external fun getCardText(modelFieldsBuffer: ByteBuffer, modelFieldsSize: Long,
                                     modelNumBuffer: ByteBuffer, modelNumSize: Long,
                                     modelDateBuffer: ByteBuffer, modelDateSize: Long,
                                     inputMatAddress: Long): Array<String>

    /**
     * Builds a JSON object that summarizes the read card info
     *
     * @param cardNumber
     * @param cardDates
     * @return JSONObject that contains all the card info
     */
    private fun buildCardJson(
        cardNumber: String,
        cardDates: ArrayList<String>): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("card_number", cardNumber)
        jsonObject.put("card_dates", JSONArray(cardDates))
        return jsonObject
    }

    /**
     * Reads the card number and dates from the image stored in the given file
     *
     * @param fileName Name of the image file
     * @param context
     * @return A JSON string with the Card card_number and card_dates
     */
    fun getCardData(
        fileName: String,
        context: Context): String {
        // OpenCV must be initialised and the native library loaded before any Mat is created or
        // getCardText is called. Otherwise the external call fails to link.
        OpenCVLoader.initDebug()
        System.loadLibrary("tortavik-lib")

        // load the image
        val imageFile: File = FileLocator.getFileByName(context, fileName)
        val bitmap: Bitmap = BitmapLoader.fileToBitmap(imageFile)
        val fullImageMat = Mat()
        Utils.bitmapToMat(bitmap, fullImageMat)

        // The timing covers only the native OCR call, not the loading of the image.
        val timeBeforeReadCardOCR: Long = System.currentTimeMillis()
        // read the card number and date
        val cardTexts = getCardText(
            ModelFileLoader.loadReadCardFieldsModelFile(context),
            ModelFileLoader.loadReadCardFieldsModelSize(context),
            ModelFileLoader.loadReadCardNumModelFile(context),
            ModelFileLoader.loadReadCardNumModelSize(context),
            ModelFileLoader.loadReadCardDateModelFile(context),
            ModelFileLoader.loadReadCardDateModelSize(context),
            fullImageMat.nativeObj)
        val readCardOCRTime: Long = System.currentTimeMillis() - timeBeforeReadCardOCR
        AppLogger.appendLog("read card OCR took $readCardOCRTime milliseconds", context)

        // build a json response with the card number and card date info
        val cardNumber: String = cardTexts[0]
        val cardDate = cardTexts[1]
        val cardExp = cardTexts[2]
        val cardDates = ArrayList<String>()
        cardDates.add(cardDate)
        cardDates.add(cardExp)
        val json = buildCardJson(cardNumber, cardDates)

        // Only lengths are logged, so the card number and dates themselves never reach the log.
        AppLogger.appendLog("card_number_length: ${cardNumber.length}", context)
        AppLogger.appendLog("card_date_length: ${cardDate.length}", context)

        return json.toString()
    }
}
