/*
 * Assembles a frame-by-frame animation from a fixed, ordered list of 300 drawable resources and
 * returns it to the caller as a single AnimationDrawable. The singleton holds only the list of
 * resource ids, which is built once when the object is first used. getAnimationDrawable walks that
 * list in order, resolves each id through the supplied context, and appends each result as a frame
 * lasting 80 ms. No drawable state is shared between calls, because every call produces a fresh
 * AnimationDrawable with its own frames. The caller must attach the result to a view and start it.
 */
package com.tortavik.lens.camera.capture

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import androidx.core.content.ContextCompat
import com.tortavik.lens.R

/**
 * Because this is a Kotlin object, there is one instance per process, and frameIds is initialized
 * on first access to any member. It holds no Context or Drawable, so keeping it alive does not
 * keep an activity in memory.
 */
object FrameAnimationHelper {
    /**
     * These ordered resource ids, at indexes 0 to 299, define the playback order: a frame's
     * position in this array is its position in the animation. Adding, removing or reordering
     * entries changes the length of one cycle at 80 ms per entry, so 300 entries give 300 × 80 =
     * 24,000 ms per cycle.
     */
    private val frameIds = arrayOf(
        R.drawable.frame_00000, R.drawable.frame_00001, R.drawable.frame_00002, R.drawable.frame_00003,
        R.drawable.frame_00004, R.drawable.frame_00005, R.drawable.frame_00006, R.drawable.frame_00007,
        R.drawable.frame_00008, R.drawable.frame_00009, R.drawable.frame_00010, R.drawable.frame_00011,
        R.drawable.frame_00012, R.drawable.frame_00013, R.drawable.frame_00014, R.drawable.frame_00015,
        R.drawable.frame_00016, R.drawable.frame_00017, R.drawable.frame_00018, R.drawable.frame_00019,
        R.drawable.frame_00020, R.drawable.frame_00021, R.drawable.frame_00022, R.drawable.frame_00023,
        R.drawable.frame_00024, R.drawable.frame_00025, R.drawable.frame_00026, R.drawable.frame_00027,
        R.drawable.frame_00028, R.drawable.frame_00029, R.drawable.frame_00030, R.drawable.frame_00031,
        R.drawable.frame_00032, R.drawable.frame_00033, R.drawable.frame_00034, R.drawable.frame_00035,
        R.drawable.frame_00036, R.drawable.frame_00037, R.drawable.frame_00038, R.drawable.frame_00039,
        R.drawable.frame_00040, R.drawable.frame_00041, R.drawable.frame_00042, R.drawable.frame_00043,
        R.drawable.frame_00044, R.drawable.frame_00045, R.drawable.frame_00046, R.drawable.frame_00047,
        R.drawable.frame_00048, R.drawable.frame_00049, R.drawable.frame_00050, R.drawable.frame_00051,
        R.drawable.frame_00052, R.drawable.frame_00053, R.drawable.frame_00054, R.drawable.frame_00055,
        R.drawable.frame_00056, R.drawable.frame_00057, R.drawable.frame_00058, R.drawable.frame_00059,
        R.drawable.frame_00060, R.drawable.frame_00061, R.drawable.frame_00062, R.drawable.frame_00063,
        R.drawable.frame_00064, R.drawable.frame_00065, R.drawable.frame_00066, R.drawable.frame_00067,
        R.drawable.frame_00068, R.drawable.frame_00069, R.drawable.frame_00070, R.drawable.frame_00071,
        R.drawable.frame_00072, R.drawable.frame_00073, R.drawable.frame_00074, R.drawable.frame_00075,
        R.drawable.frame_00076, R.drawable.frame_00077, R.drawable.frame_00078, R.drawable.frame_00079,
        R.drawable.frame_00080, R.drawable.frame_00081, R.drawable.frame_00082, R.drawable.frame_00083,
        R.drawable.frame_00084, R.drawable.frame_00085, R.drawable.frame_00086, R.drawable.frame_00087,
        R.drawable.frame_00088, R.drawable.frame_00089, R.drawable.frame_00090, R.drawable.frame_00091,
        R.drawable.frame_00092, R.drawable.frame_00093, R.drawable.frame_00094, R.drawable.frame_00095,
        R.drawable.frame_00096, R.drawable.frame_00097, R.drawable.frame_00098, R.drawable.frame_00099,
        R.drawable.frame_00100, R.drawable.frame_00101, R.drawable.frame_00102, R.drawable.frame_00103,
        R.drawable.frame_00104, R.drawable.frame_00105, R.drawable.frame_00106, R.drawable.frame_00107,
        R.drawable.frame_00108, R.drawable.frame_00109, R.drawable.frame_00110, R.drawable.frame_00111,
        R.drawable.frame_00112, R.drawable.frame_00113, R.drawable.frame_00114, R.drawable.frame_00115,
        R.drawable.frame_00116, R.drawable.frame_00117, R.drawable.frame_00118, R.drawable.frame_00119,
        R.drawable.frame_00120, R.drawable.frame_00121, R.drawable.frame_00122, R.drawable.frame_00123,
        R.drawable.frame_00124, R.drawable.frame_00125, R.drawable.frame_00126, R.drawable.frame_00127,
        R.drawable.frame_00128, R.drawable.frame_00129, R.drawable.frame_00130, R.drawable.frame_00131,
        R.drawable.frame_00132, R.drawable.frame_00133, R.drawable.frame_00134, R.drawable.frame_00135,
        R.drawable.frame_00136, R.drawable.frame_00137, R.drawable.frame_00138, R.drawable.frame_00139,
        R.drawable.frame_00140, R.drawable.frame_00141, R.drawable.frame_00142, R.drawable.frame_00143,
        R.drawable.frame_00144, R.drawable.frame_00145, R.drawable.frame_00146, R.drawable.frame_00147,
        R.drawable.frame_00148, R.drawable.frame_00149, R.drawable.frame_00150, R.drawable.frame_00151,
        R.drawable.frame_00152, R.drawable.frame_00153, R.drawable.frame_00154, R.drawable.frame_00155,
        R.drawable.frame_00156, R.drawable.frame_00157, R.drawable.frame_00158, R.drawable.frame_00159,
        R.drawable.frame_00160, R.drawable.frame_00161, R.drawable.frame_00162, R.drawable.frame_00163,
        R.drawable.frame_00164, R.drawable.frame_00165, R.drawable.frame_00166, R.drawable.frame_00167,
        R.drawable.frame_00168, R.drawable.frame_00169, R.drawable.frame_00170, R.drawable.frame_00171,
        R.drawable.frame_00172, R.drawable.frame_00173, R.drawable.frame_00174, R.drawable.frame_00175,
        R.drawable.frame_00176, R.drawable.frame_00177, R.drawable.frame_00178, R.drawable.frame_00179,
        R.drawable.frame_00180, R.drawable.frame_00181, R.drawable.frame_00182, R.drawable.frame_00183,
        R.drawable.frame_00184, R.drawable.frame_00185, R.drawable.frame_00186, R.drawable.frame_00187,
        R.drawable.frame_00188, R.drawable.frame_00189, R.drawable.frame_00190, R.drawable.frame_00191,
        R.drawable.frame_00192, R.drawable.frame_00193, R.drawable.frame_00194, R.drawable.frame_00195,
        R.drawable.frame_00196, R.drawable.frame_00197, R.drawable.frame_00198, R.drawable.frame_00199,
        R.drawable.frame_00200, R.drawable.frame_00201, R.drawable.frame_00202, R.drawable.frame_00203,
        R.drawable.frame_00204, R.drawable.frame_00205, R.drawable.frame_00206, R.drawable.frame_00207,
        R.drawable.frame_00208, R.drawable.frame_00209, R.drawable.frame_00210, R.drawable.frame_00211,
        R.drawable.frame_00212, R.drawable.frame_00213, R.drawable.frame_00214, R.drawable.frame_00215,
        R.drawable.frame_00216, R.drawable.frame_00217, R.drawable.frame_00218, R.drawable.frame_00219,
        R.drawable.frame_00220, R.drawable.frame_00221, R.drawable.frame_00222, R.drawable.frame_00223,
        R.drawable.frame_00224, R.drawable.frame_00225, R.drawable.frame_00226, R.drawable.frame_00227,
        R.drawable.frame_00228, R.drawable.frame_00229, R.drawable.frame_00230, R.drawable.frame_00231,
        R.drawable.frame_00232, R.drawable.frame_00233, R.drawable.frame_00234, R.drawable.frame_00235,
        R.drawable.frame_00236, R.drawable.frame_00237, R.drawable.frame_00238, R.drawable.frame_00239,
        R.drawable.frame_00240, R.drawable.frame_00241, R.drawable.frame_00242, R.drawable.frame_00243,
        R.drawable.frame_00244, R.drawable.frame_00245, R.drawable.frame_00246, R.drawable.frame_00247,
        R.drawable.frame_00248, R.drawable.frame_00249, R.drawable.frame_00250, R.drawable.frame_00251,
        R.drawable.frame_00252, R.drawable.frame_00253, R.drawable.frame_00254, R.drawable.frame_00255,
        R.drawable.frame_00256, R.drawable.frame_00257, R.drawable.frame_00258, R.drawable.frame_00259,
        R.drawable.frame_00260, R.drawable.frame_00261, R.drawable.frame_00262, R.drawable.frame_00263,
        R.drawable.frame_00264, R.drawable.frame_00265, R.drawable.frame_00266, R.drawable.frame_00267,
        R.drawable.frame_00268, R.drawable.frame_00269, R.drawable.frame_00270, R.drawable.frame_00271,
        R.drawable.frame_00272, R.drawable.frame_00273, R.drawable.frame_00274, R.drawable.frame_00275,
        R.drawable.frame_00276, R.drawable.frame_00277, R.drawable.frame_00278, R.drawable.frame_00279,
        R.drawable.frame_00280, R.drawable.frame_00281, R.drawable.frame_00282, R.drawable.frame_00283,
        R.drawable.frame_00284, R.drawable.frame_00285, R.drawable.frame_00286, R.drawable.frame_00287,
        R.drawable.frame_00288, R.drawable.frame_00289, R.drawable.frame_00290, R.drawable.frame_00291,
        R.drawable.frame_00292, R.drawable.frame_00293, R.drawable.frame_00294, R.drawable.frame_00295,
        R.drawable.frame_00296, R.drawable.frame_00297, R.drawable.frame_00298, R.drawable.frame_00299
    )

    // Builds an animation from all frame drawables, each shown for 80 ms; missing drawables are skipped.
    fun getAnimationDrawable(context: Context): AnimationDrawable {
        // A new instance is created on every call, so two callers never share frame progress or
        // running state. AnimationDrawable is not one-shot by default, so once started it loops
        // until it is stopped.
        val animationDrawable = AnimationDrawable()
        // The loop runs in array order, which is the order in which frames are appended and
        // therefore the order in which they are displayed.
        for (frameId in frameIds) {
            ContextCompat.getDrawable(context, frameId)
            // Each drawable is resolved against the given context, so any theme attributes the
            // drawables use come from that context's theme. Nothing is cached here, so every call
            // loads all frames again, and the cost grows with the frame count.
            val drawable = ContextCompat.getDrawable(context, frameId)
            // A frame that resolves to null is dropped rather than replaced, so later frames move
            // up one slot and the cycle shrinks by 80 ms per gap. For example, 298 resolved frames
            // give 298 × 80 = 23,840 ms.
            if (drawable != null) {
                // The value 80 is how many milliseconds this frame stays visible before the next
                // one is drawn. Every frame uses the same value, so changing it rescales the whole
                // cycle evenly.
                animationDrawable.addFrame(drawable, 80)
            }
        }
        // The animation is returned unstarted, so the caller has to set it on a view and call
        // start(). If every lookup returned null, the result has no frames and shows nothing.
        return animationDrawable
    }
}
