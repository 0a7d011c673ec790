/*
 * Robolectric tests send messages to an ImageProcessor that runs on its own HandlerThread, and
 * check what it reports through a recording listener. WorkerProcessor posts each message, then
 * idles the worker looper and after it the main looper, so the handler's work and any callbacks it
 * posts are done before the assertions. RecordingListener keeps each finish callback as a Result,
 * counts errors and box refreshes, and logs every write to imageProcessorBusy in order. Because
 * TortavikLensHelper.settings is shared, it is replaced before a test changes any of its fields.
 */
package com.tortavik.lens.opencv

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.HandlerThread
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.tortavik.lens.helpers.BoxCanvasView
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.FilesHelper
import com.tortavik.lens.helpers.Frame
import com.tortavik.lens.helpers.ImageProcessorListener
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.helpers.preferences.Preferences
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Both finish overloads are stored in this one shape, with a single file and its meta wrapped in
 * one-element lists.
 */
private class Result(val files: List<String>, val isCropped: Boolean, val meta: List<JSONObject>)

/**
 * A listener like the gallery's and the capture screen's: it records what ImageProcessor reports.
 */
private class RecordingListener(override val context: Context) : ImageProcessorListener {
    val results = mutableListOf<Result>()
    val busy = mutableListOf<Boolean>()
    var errors = 0
    var boxRefreshes = 0

    /**
     * Reading activity throws, so these tests pass only if the paths under test never touch it.
     */
    override val activity: FragmentActivity get() = error("not used by these paths")
    override val box: BoxCanvasView = BoxCanvasView(context)
    /**
     * The getter returns the last value written, or false before any write; the log lets tests
     * check the whole order, so listOf(false) means exactly one write, of false.
     */
    override var imageProcessorBusy: Boolean
        get() = busy.lastOrNull() ?: false
        set(value) {
            busy.add(value)
        }

    override fun onImageProcessingFinish(
        filePath: String,
        isBlurred: Pair<Boolean, Float>,
        hasGlare: Boolean,
        isCropped: Boolean,
        isDocumentDetected: Boolean,
        meta: JSONObject,
    ) {
        results.add(Result(listOf(filePath), isCropped, listOf(meta)))
    }

    override fun onImageProcessingFinish(
        filePaths: List<String>,
        isBlurred: Pair<Boolean, Float>,
        hasGlare: Boolean,
        isCropped: Boolean,
        isDocumentDetected: Boolean,
        listMeta: List<JSONObject>,
    ) {
        results.add(Result(filePaths, isCropped, listMeta))
    }

    override fun onImageProcessingError() {
        errors++
    }

    override fun onRefreshBoxView() {
        boxRefreshes++
    }
}

/**
 * ImageProcessor on its own worker thread, as the gallery, document browser and capture screen
 * start it; messages go in as they send them.
 */
private class WorkerProcessor(val listener: RecordingListener) {
    /**
     * The thread is started here because a HandlerThread that has not started gives no looper to
     * build the processor on.
     */
    private val worker = HandlerThread("Worker Thread").apply { start() }
    private val imageProcessor = ImageProcessor(worker.looper, listener)

    fun send(what: Int, obj: Any) {
        // obtainMessage ties the message to this handler, so sendMessage queues it on the worker
        // looper.
        imageProcessor.obtainMessage().also { message ->
            message.what = what
            message.obj = obj
        }.let { imageProcessor.sendMessage(it) }
        // The worker is idled first, then the main looper, which runs whatever the worker posted
        // there.
        shadowOf(worker.looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun quit() {
        // quitSafely lets messages already queued finish before the looper stops.
        worker.quitSafely()
    }
}

/**
 * Message 3, the gallery path: picked bitmaps come back as saved images. No model key exists (only
 * client validation gives one, and its stand-in refuses).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageProcessorTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var listener: RecordingListener
    private lateinit var processor: WorkerProcessor

    @Before
    fun setUp() {
        TortavikLensHelper.settings = TortavikLensSettings()
        listener = RecordingListener(context)
        processor = WorkerProcessor(listener)
    }

    @After
    fun tearDown() {
        processor.quit()
    }

    private fun bitmap(width: Int, height: Int): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 40, 90)) }

    /**
     * Resolves the path the listener reported, checks the file is not empty and decodes it only to
     * read its size.
     */
    private fun savedSize(fileName: String): Pair<Int, Int> {
        val file = FilesHelper.getFileByName(context, fileName)
        assertTrue("$fileName is saved", file.length() > 0)
        val bytes = file.readBytes()
        val saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        return Pair(saved.width, saved.height)
    }

    @Test
    fun galleryBitmapsComeBackAsSavedImagesWithoutModelKey() {
        // The crop model key must be absent for these paths; ImageProcessor builds no detector
        // without it.
        assertNull(Preferences(context).cropModelKey)

        // Message 3 with the first two arguments null and one 40×60 bitmap in the list.
        processor.send(3, ImageProcessorParams(null, null, listOf(bitmap(40, 60))))

        assertEquals(0, listener.errors)
        val result = listener.results.single()
        assertEquals(Pair(40, 60), savedSize(result.files.single()))
        // The processor wrote its busy flag only once, clearing it when done.
        assertEquals(listOf(false), listener.busy)
    }

    @Test
    fun onWifiWithoutCompressionTheImageIsStillSaved() {
        TortavikLensHelper.settings.noCompressOnWifi = true
        // A connected Wi-Fi network is made the active one, so the no-compression-on-Wi-Fi setting
        // applies.
        val wifi = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED,
        )
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi)

        processor.send(3, ImageProcessorParams(null, null, listOf(bitmap(40, 60))))

        assertEquals(Pair(40, 60), savedSize(listener.results.single().files.single()))
    }

    @Test
    fun autoCropWithoutModelKeySavesTheWholeImageUpright() {
        TortavikLensHelper.settings.autoCropGalleryIsOn = true

        processor.send(3, ImageProcessorParams(null, null, listOf(bitmap(40, 60))))

        // Portrait images are turned for the crop and back for saving; nothing is cropped.
        assertEquals(0, listener.errors)
        val result = listener.results.single()
        assertEquals(false, result.isCropped)
        assertEquals(Pair(40, 60), savedSize(result.files.single()))
        // initial_size holds the input width of 40 here, unlike the raw images in the next test,
        // whose meta keeps the zero sizes.
        assertEquals(40, result.meta.single().getJSONObject("initial_size").getInt("width"))
    }

    @Test
    fun landscapeImagesSkipAutoCropAndComeBackTogether() {
        TortavikLensHelper.settings.autoCropGalleryIsOn = true

        // Both bitmaps are wider than tall (80×50 and 90×30), and they come back in one result in
        // the order they were sent.
        processor.send(3, ImageProcessorParams(null, null, listOf(bitmap(80, 50), bitmap(90, 30))))

        val result = listener.results.single()
        assertEquals(listOf(Pair(80, 50), Pair(90, 30)), result.files.map { savedSize(it) })
        // Raw images carry the meta built at construction: zero sizes, no corners.
        assertEquals(0, result.meta[0].getJSONObject("initial_size").getInt("width"))
        assertEquals(0, result.meta[1].getJSONArray("corners").length())
    }

    @Test
    fun messageWithoutParamsIsReportedAsProcessingError() {
        // The message object is a String rather than ImageProcessorParams, which gives one error
        // and no result.
        processor.send(3, "not params")

        assertEquals(1, listener.errors)
        assertTrue(listener.results.isEmpty())
    }
}

/**
 * The licence gate: without a crop model key ImageProcessor builds no detector. On the default
 * config, where the native stand-in may load: a document detector would answer the stand-in's
 * "nothing detected" by clearing and refreshing the box.
 */
@RunWith(RobolectricTestRunner::class)
class ImageProcessorLicenceGateTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun withoutModelKeyNoDetectorIsBuilt() {
        // This class has no setup method, so the test replaces the shared settings itself.
        TortavikLensHelper.settings = TortavikLensSettings()
        assertNull(Preferences(context).cropModelKey)
        val listener = RecordingListener(context)
        val processor = WorkerProcessor(listener)

        // A camera frame as the capture screen sends it: message 1, NV21, 60 fps.
        val frame = Frame(ByteArray(64 * 48 * 3 / 2), 64, 48, 60)
        processor.send(1, ImageProcessorParams(frame, documentType = DocumentType.RECEIPT))
        processor.send(1, ImageProcessorParams(frame, documentType = DocumentType.RECEIPT))
        // Both messages have already been handled by each send's idling, so quitting here drops
        // nothing.
        processor.quit()

        // Each frame is taken and released, and no detector answers it.
        assertEquals(listOf(false, false), listener.busy)
        // A document detector would clear and refresh the box on an empty frame, so no refresh at
        // all shows that none was built.
        assertEquals(0, listener.boxRefreshes)
        assertEquals(0, listener.errors)
    }
}
