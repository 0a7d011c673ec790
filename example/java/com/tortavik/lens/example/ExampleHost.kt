/*
 * Runs one library entry point inside a Robolectric Android runtime and records what it does. main
 * hands its arguments to HostRun through a system property, because JUnit builds the test itself
 * and passes it no arguments. HostRun.run prepares a camera, configures the library against
 * DocumentApiStub and calls the entry point. It then builds each activity the library started,
 * runs each started service and prints the server's requests, driving the main looper by hand
 * through idle().
 */
package com.tortavik.lens.example

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import com.tortavik.lens.TortavikLens
import com.tortavik.lens.TortavikLensDelegate
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.stubs.DocumentApiStub
import java.io.File
import kotlin.system.exitProcess
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics

/**
 * The host app's part, run under Robolectric: starts the local document API stand-in, configures
 * the library against it, prints every delegate callback and calls the entry point named on the
 * command line. Each screen that opens is saved as target/example/<n>-<Screen>.png.
 *
 * Entry points: configure, showCamera, showGallery, showDocumentBrowser, attachDocument ID,
 * uploadImages FILE…, packagesInQueue, retryAll, discardAll, closeCamera.
 */
object ExampleHost {
    @JvmStatic
    fun main(args: Array<String>) {
        // The arguments are joined with single spaces and split again in run, so an argument
        // holding a space arrives as several.
        System.setProperty(ARGS_PROPERTY, args.joinToString(" "))
        // RobolectricTestRunner supplies the Android classes and the application object that
        // HostRun uses.
        val result = JUnitCore.runClasses(HostRun::class.java)
        result.failures.forEach { println(it.trace) }
        // Each failure's stack trace is printed first; any exception thrown in run() gives exit
        // status 1.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    const val ARGS_PROPERTY = "example.args"
}

/**
 * NATIVE graphics makes view.draw produce real pixels for the saved PNGs. The qualifiers give a
 * 360 by 640 dp screen at xhdpi, which is 720 by 1280 pixels.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HostRun {
    private val application: Application = RuntimeEnvironment.getApplication()
    /**
     * Created when the test instance is built; the path is relative to the working directory.
     */
    private val screens = File("target/example").apply { mkdirs() }
    private var screenCount = 0
    /**
     * Activities built by openStartedScreens and not yet destroyed, kept so that a screen which
     * finishes later can still be moved through pause, stop and destroy.
     */
    private val openScreens = mutableListOf<ActivityController<out Activity>>()

    @Test
    fun run() {
        // The filter drops the empty strings that split gives for a missing property or for extra
        // spaces, so a run with no arguments takes the configure entry.
        val args = System.getProperty(ExampleHost.ARGS_PROPERTY).orEmpty().split(" ").filter { it.isNotEmpty() }
        registerCamera()
        // use closes the server only after the screens, services and request list below are done.
        DocumentApiStub.start().use { server ->
            val credentials = TortavikLensCredentials().apply {
                clientId = "example-client"
                username = "example-user"
                apiKey = "example-key"
                url = server.baseUrl()
            }
            val settings = TortavikLensSettings().apply {
                documentTypes = arrayListOf(DocumentType.RECEIPT, DocumentType.OTHER)
            }
            var validated = false
            TortavikLens.configure(application, credentials, settings) { isValid ->
                validated = true
                println("configure: client valid = $isValid")
            }
            TortavikLens.setDelegate(PrintingDelegate)
            // Runs what configure and setDelegate posted to the main looper before the entry point
            // is called.
            idle()

            val entry = args.firstOrNull() ?: "configure"
            println("> $entry ${args.drop(1).joinToString(" ")}")
            when (entry) {
                // The client validation answers on the main thread once the server has replied.
                "configure" -> waitFor { validated }
                "showCamera" -> TortavikLens.showCamera()
                "showGallery" -> TortavikLens.showGallery()
                "showDocumentBrowser" -> TortavikLens.showDocumentBrowser()
                "attachDocument" -> TortavikLens.attachDocument(args[1])
                "uploadImages" -> {
                    TortavikLens.uploadImages(args.drop(1).map { File(it).absolutePath }.toTypedArray())
                    // The images are processed on the library's worker thread before the upload starts.
                    waitFor { shadowOf(application).peekNextStartedService() != null }
                }
                "packagesInQueue" -> println("packagesInQueue: ${TortavikLens.packagesInQueue()}")
                "retryAll" -> TortavikLens.retryAll()
                "discardAll" -> TortavikLens.discardAll()
                "closeCamera" -> {
                    // The camera screen is built and shown before closeCamera is called, so the
                    // close acts on an open activity.
                    TortavikLens.showCamera()
                    openStartedScreens()
                    TortavikLens.closeCamera()
                }
                else -> println("unknown entry point: $entry")
            }
            // Activities are built before services are run, and the server's request list is read
            // last, after both.
            openStartedScreens()
            runStartedServices()
            for (request in server.requests()) println("server got: ${request.method} ${request.path}")
        }
    }

    // The device's camera: one back camera registered with the framework's camera service, and
    // the permissions the user grants.
    private fun registerCamera() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        val cameraManager = application.getSystemService(CameraManager::class.java)
        shadowOf(cameraManager).addCamera("0", characteristics)
    }

    private fun openStartedScreens() {
        idle()
        while (true) {
            // nextStartedActivity removes the intent it returns, so the loop ends once every
            // started activity has been taken.
            val intent = shadowOf(application).nextStartedActivity ?: break
            // An intent with no component can't be built here, so it is printed and skipped, and
            // the loop moves on to the next.
            val component = intent.component ?: run { println("started outside the library: $intent"); null } ?: continue
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(component.className) as Class<Activity>
            // setup() takes the activity through create, start and resume to visible, so it is
            // laid out before save draws it.
            val controller = Robolectric.buildActivity(type, intent).setup()
            openScreens += controller
            idle()
            save(controller.get())
        }
        // A screen that finished goes through the rest of its lifecycle, as the system would take it.
        openScreens.filter { it.get().isFinishing }.forEach {
            // forEach walks the separate list that filter returned, so removing from openScreens
            // inside it does not disturb the loop.
            it.pause().stop().destroy()
            openScreens -= it
        }
        idle()
    }

    private fun runStartedServices() {
        while (true) {
            // Each intent is removed as it is read; a service started by another service is taken
            // on a later turn.
            val intent = shadowOf(application).nextStartedService ?: break
            println("service started: ${intent.component?.shortClassName} ${intent.action ?: ""}")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<android.app.Service>
            Robolectric.buildService(type, intent).create().startCommand(0, 1)
            // 50 turns of idle plus a 100 ms sleep give each service about 5 seconds for its
            // background work to post results to the main looper.
            repeat(50) { idle(); Thread.sleep(100) }
        }
    }

    private fun save(activity: Activity) {
        val view = activity.window.decorView
        // Bitmap.createBitmap rejects a zero size, so a view that was never measured is drawn into
        // a 1 by 1 bitmap.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(screens, "${++screenCount}-${activity.javaClass.simpleName}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved: ${file.path}")
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls every 50 ms for up to 20000 ms. On timeout it returns without an error, so a wait
        // that never ends shows only as missing output.
        val deadline = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < deadline) {
            idle(); Thread.sleep(50)
        }
    }

    /**
     * Runs, on this thread, every task that is due on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Each of the four callbacks prints its JSON with a label, so the output shows them in the order
 * they arrive.
 */
private object PrintingDelegate : TortavikLensDelegate {
    override fun tortavikLensSuccess(result: JSONObject) = println("delegate success: $result")
    override fun tortavikLensClose(result: JSONObject) = println("delegate close: $result")
    override fun tortavikLensError(error: JSONObject) = println("delegate error: $error")
    override fun tortavikLensUpdate(update: JSONObject) = println("delegate update: $update")
}
