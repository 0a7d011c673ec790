/*
 * Stand-in for org.opencv.android.OpenCVLoader of OpenCV's Android SDK, whose natives run only on
 * Android. initDebug loads OpenCV's Java natives the way org.openpnp:opencv does on a desktop JVM
 * (nu.pattern.OpenCV.loadLocally(): the library for this OS and architecture, from the jar).
 */
package org.opencv.android;

import android.util.Log;

import nu.pattern.OpenCV;

public class OpenCVLoader {
    private static final String TAG = "OpenCV/StaticHelper";

    /** Loads the OpenCV natives; true when they are loaded (a second call finds them loaded). */
    public static boolean initDebug() {
        try {
            OpenCV.loadLocally();
            return true;
        } catch (LinkageError | RuntimeException e) {
            Log.e(TAG, "OpenCV error: cannot load the native library", e);
            return false;
        }
    }
}
