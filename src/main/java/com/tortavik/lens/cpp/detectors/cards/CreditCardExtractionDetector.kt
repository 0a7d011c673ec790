/*
 * Runs live card auto-capture on camera frames and reports progress through a
 * CreditCardExtractionListener. Each frame's bytes become a ByteBuffer for the wrapped detector,
 * whose integer result is matched to AutoCaptureResult. Errors go to onError, Waiting calls
 * onWaiting and then onUpdate with partial JSON, and Done calls onDone with the final JSON. After
 * Done, frames are ignored until reset(), which also re-applies the field flags from settings;
 * close() releases the detector.
 */
package com.tortavik.lens.cpp.detectors.cards

import android.content.Context
import com.tortavik.lens.cpp.__common.timeMessage
import com.tortavik.lens.cpp.__common.toByteBuffer
import com.tortavik.lens.cpp.detectors.CreditCardExtractionListener
import com.tortavik.lens.cpp.detectors.models.AutoCaptureResult
import com.tortavik.lens.cpp.detectors.models.CardExtractionDetectorSettings
import com.tortavik.lens.cpp.detectors.models.CardSettings
import com.tortavik.lens.cpp.interfaces.ExportLogs
import com.tortavik.lens.cpp.interfaces.Logger
import java.nio.ByteBuffer
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class CreditCardExtractionDetector(
    private val settings: CardExtractionDetectorSettings,
    private val context: Context,
    private val exportLogs: ExportLogs,
    private val logger: Logger,
    private val listener: CreditCardExtractionListener,
    private val detector: CreditCardExtractionContract =
        CardDetectorContractImpl(context, exportLogs, logger, settings as CardSettings)
) {

    /**
     * Once Done, incoming frames are ignored until reset() sets it back to Waiting.
     */
    private var autoCaptureState = AutoCaptureResult.Waiting

    init {
        // Applies the field selection before the first frame is processed.
        reset()
    }

    fun reset() {
        autoCaptureState = AutoCaptureResult.Waiting
        // Clears the detector, then re-applies the four field flags from settings.
        detector.reset()
        detector.setFields(
            settings.detectCardNumber,
            settings.detectCardHolderName,
            settings.detectCardDate,
            settings.detectCardCVC
        )
    }

    fun processFrameWithAutoCapture(byteArray: ByteArray, width: Int, height: Int) {
        if (autoCaptureState == AutoCaptureResult.Done) return
        processFrameWithAutoCapture(byteArray.toByteBuffer(), width, height)
    }

    private fun processFrameWithAutoCapture(matBuffer: ByteBuffer, width: Int, height: Int) {
        val autoCaptureResult = getCardAutoCaptureResult(matBuffer, width, height)
        // The detector returns an Int that is compared against enum ordinals, so the enum's order
        // must match the detector's codes; any other value triggers no callback.
        if (autoCaptureResult == AutoCaptureResult.ErrorDocumentNotDetected.ordinal) {
            error(AutoCaptureResult.ErrorDocumentNotDetected.name)
        } else if (autoCaptureResult == AutoCaptureResult.NoModelDetected.ordinal) {
            error(AutoCaptureResult.NoModelDetected.name)
        } else if (autoCaptureResult == AutoCaptureResult.Waiting.ordinal) {
            waiting()
        } else if (autoCaptureResult == AutoCaptureResult.Done.ordinal) {
            done()
        }
    }

    /**
     * Times the detector call and sends the same message to both the logger and the exported logs.
     */
    private fun getCardAutoCaptureResult(matBuffer: ByteBuffer, width: Int, height: Int): Int {
        val rawTime = System.currentTimeMillis()
        val result = detector.processFrameWithAutoCapture(matBuffer, width, height)
        val message = timeMessage("processFrameWithAutoCaptureCardDetectorCpp", rawTime, System.currentTimeMillis())
        logger.d(TAG, message)
        exportLogs.appendLog(message)
        return result
    }

    private fun error(message: String) {
        logger.d(TAG, message)
        listener.onError(message)
    }

    private fun waiting() {
        logger.d(TAG, "Waiting")
        listener.onWaiting()
        // Each waiting frame also pushes the text found so far, so the listener sees progress
        // before Done.
        val partialCardTextData = getCardJsonFromExtractedData(detector.getPartialCardText())
        listener.onUpdate(partialCardTextData)
    }

    private fun done() {
        logger.d(TAG, "Done")
        // Set before notifying, so frames arriving after this point are dropped by the public
        // entry.
        autoCaptureState = AutoCaptureResult.Done
        val cardTextData = getCardJsonFromExtractedData(detector.getCardText())
        listener.onDone(cardTextData)
    }

    /**
     * Index order: number, expiry, first name, last name, type, CVC.
     */
    private fun getCardJsonFromExtractedData(extractedData: Array<String>): JSONObject {
        return getCardJson(
            extractedData[0],
            extractedData[1],
            arrayListOf(extractedData[2], extractedData[3]),
            extractedData[4],
            extractedData[5]
        )
    }

    companion object {
        private const val TAG = "CardDetectorRealTime"
        private const val CARD_NUMBER = "card_number"

        private const val CARD_NAME = "card_name"
        private const val CARD_TYPE = "card_type"
        private const val CARD_DATES = "card_dates"
        private const val CARD_CVC = "card_cvc"
        private const val CARD_UUID = "card_uuid"
    }

    /**
     * Unlike CardExtraction's version, this adds no is_invalid Luhn flag. As there, the expiry
     * date goes under card_dates and the name parts go under card_name.
     */
    private fun getCardJson(
        cardNumber: String, cardDate: String,
        cardNames: ArrayList<String>, cardType: String, cardCvc: String
    ): JSONObject {
        // Drops empty name parts; e.g. ["ANA", ""] becomes ["ANA"].
        cardNames.removeAll { it.isEmpty() }
        val jsonObject = JSONObject()
        jsonObject.put(CARD_NUMBER, cardNumber)
        jsonObject.put(CARD_NAME, JSONArray(cardNames))
        jsonObject.put(CARD_TYPE, cardType)
        jsonObject.put(CARD_DATES, cardDate)
        jsonObject.put(CARD_CVC, cardCvc)
        jsonObject.put(CARD_UUID, UUID.randomUUID().toString())
        return jsonObject
    }

    /**
     * Closes the wrapped detector, including a default one built by the constructor.
     */
    fun close() {
        detector.close()
    }
}
