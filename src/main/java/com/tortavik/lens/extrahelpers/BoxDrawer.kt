/*
 * Turns four detected corner points into a closed outline and adds it to the listener's box view
 * with a fill paint and a stroke paint, then posts a redraw to the main thread. Barcode corners
 * are copied as they are, while document corners are rotated, so that x comes from the frame
 * height minus y. Both conversions shift x left by the top of the shared cropRect. If no rect has
 * been set, that rect is built from the frame size on first use and then kept. Call setCropRect
 * before drawing if a crop is to apply.
 */
package com.tortavik.lens.extrahelpers

import android.content.Context
import android.graphics.CornerPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.shapes.PathShape
import android.os.Handler
import android.os.Looper

import com.tortavik.lens.helpers.ImageProcessorListener
import com.tortavik.lens.helpers.ScreenHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.opencv.DetectorMode

import kotlin.math.min

object BoxDrawer {
    /**
     * Shared by every call on this singleton. The conversion functions only set it while it is
     * null, so a rect built from the first frame's size persists until setCropRect replaces it.
     * Its top is subtracted from each x, and its height and width become the PathShape's standard
     * width and height.
     */
    private var cropRect: Rect? = null

    /**
     * Indexes 0 to 3 are read, so the array needs at least four points. The refresh is posted
     * through a main-looper Handler, so onRefreshBoxView runs on the UI thread whatever thread
     * calls this.
     */
    fun drawBarcodeBox(barcodeWidgetPoints: Array<Point>, imageProcessorListener: ImageProcessorListener, width: Int, height: Int) {
        val docPoint = barcodeWidgetPoints.toDocPoints(width, height)
        val path = docPoint.getPathShape(imageProcessorListener.context)
        val mPaint = Paint().apply {
            // With a stroke colour configured, the outline is 5 px in that colour. Otherwise it is
            // 1 px and uses the fill colour. If ThemeHelper yields null, the Paint keeps its
            // default colour.
            if (TortavikLensHelper.settings.docDetectStrokeUIColor != null) {
                this.strokeWidth = 5f
                ThemeHelper.getDocDetectStrokeUIColor(imageProcessorListener.context)?.let {
                    this.color = it
                }
            } else {
                this.strokeWidth = 1f
                ThemeHelper.getDocDetectFillUIColor(imageProcessorListener.context)?.let {
                    this.color = it
                }
            }
        }
        // Only the colour is set, so this paint keeps Paint's default FILL style and fills the
        // quadrilateral.
        val mPaintFill = Paint().apply {
            ThemeHelper.getDocDetectFillUIColor(imageProcessorListener.context)?.let {
                this.color = it
            }
        }
        imageProcessorListener.box.addShape(path, mPaintFill, mPaint)
        Handler(Looper.getMainLooper()).post(Runnable { imageProcessorListener.onRefreshBoxView() })
    }

    fun drawDocumentBox(
        docDetectionPoints: Array<org.opencv.core.Point?>,
        width: Int,
        height: Int,
        imageProcessorListener: ImageProcessorListener,
        detectorMode: DetectorMode?
    ) {
        // Null entries in the array are read as (0, 0) before rotation, so after rotation they
        // land at (height, 0) minus the crop offset.
        val docPoint = docDetectionPoints.toDocPoints(width, height)
        val path = docPoint.getPathShape(imageProcessorListener.context)
        val mPaint = Paint().apply {
            // Rounded 20 px corners apply only in card mode when the first configured document
            // type's value is "credit_card". A null or empty list gives null here, which leaves
            // the corners sharp. The fill paint repeats this check so that fill and outline
            // corners match.
            if (detectorMode == DetectorMode.CardDetectorMode) {
                val documentType = TortavikLensHelper.settings.documentTypes?.takeIf { it.isNotEmpty() }?.first()?.value
                if (documentType == "credit_card") {
                    val cornerRadius = 20f
                    this.pathEffect = CornerPathEffect(cornerRadius)
                }
            }
        }
        val mPaintFill = Paint().apply {
            detectorMode.let {
                if (it == DetectorMode.CardDetectorMode) {
                    val documentType = TortavikLensHelper.settings.documentTypes?.takeIf { it.isNotEmpty() }?.first()?.value
                    if (documentType == "credit_card") {
                        val cornerRadius = 20f
                        this.pathEffect = CornerPathEffect(cornerRadius)
                    }
                }
            }
        }
        // Colours and width are applied after both paints are built. With a stroke colour
        // configured, the outline uses it at 5 px and the fill uses the fill colour. Otherwise
        // both paints take the fill colour and the outline is 1 px.
        if (TortavikLensHelper.settings.docDetectStrokeUIColor != null) {
            mPaint.let {
                it.strokeWidth = 5f
                ThemeHelper.getDocDetectStrokeUIColor(imageProcessorListener.context)?.let {
                    it1 -> mPaint.color = it1
                }
                ThemeHelper.getDocDetectFillUIColor(imageProcessorListener.context)?.let {
                    it1 -> mPaintFill.color = it1
                }
            }
        }
        else {
            mPaint.let {
                it.strokeWidth = 1f
                ThemeHelper.getDocDetectFillUIColor(imageProcessorListener.context)?.let {
                        it1 -> mPaint.color = it1
                }
                ThemeHelper.getDocDetectFillUIColor(imageProcessorListener.context)?.let {
                        it1 -> mPaintFill.color = it1
                }
            }
        }
        imageProcessorListener.box.addShape(path, mPaintFill, mPaint)
        Handler(Looper.getMainLooper()).post(Runnable { imageProcessorListener.onRefreshBoxView() })
    }

    /**
     * Passing null makes the next conversion rebuild the rect from that frame's size.
     */
    fun setCropRect(r: Rect?) {
        cropRect = r
    }

    /**
     * The points keep their order and are not rotated. Only x is shifted, by cropRect.top. For
     * example, with a top of 40, the point (100, 200) becomes (60, 200). When cropRect is null it
     * is created as width by height.
     */
    private fun Array<Point>.toDocPoints(width: Int, height: Int): Array<PointF> {
        if (cropRect == null) {
            cropRect = Rect(0, 0, width, height)
        }

        val x1 = this[0].x.toFloat()
        val y1 = this[0].y.toFloat()
        val x2 = this[1].x.toFloat()
        val y2 = this[1].y.toFloat()
        val x3 = this[2].x.toFloat()
        val y3 = this[2].y.toFloat()
        val x4 = this[3].x.toFloat()
        val y4 = this[3].y.toFloat()

        val docPoints = arrayOf(
            PointF(
                (x1) - (cropRect?.top ?: 0).toFloat(),
                y1),
            PointF(
                (x2) - (cropRect?.top ?: 0).toFloat(),
                y2),
            PointF(
                (x3) - (cropRect?.top ?: 0).toFloat(),
                y3),
            PointF(
                (x4) - (cropRect?.top ?: 0).toFloat(),
                y4)
        )

        return docPoints
    }

    // Detection points are rotated: x is taken from the flipped y, y from x
    private fun Array<org.opencv.core.Point?>.toDocPoints(width: Int, height: Int): Array<PointF> {
        // Example with height 720: the OpenCV point (300, 100) becomes x = 720 - 100 = 620 and y =
        // 300, before the top offset is taken off x. The lazily built rect swaps the dimensions
        // (height by width) to match the rotated frame.
        val heightFloat = height.toFloat()
        val widthFloat = width.toFloat()
        if (cropRect == null) {
            cropRect = Rect(0, 0, heightFloat.toInt(), widthFloat.toInt())
        }

        val x1 = heightFloat - (this[0]?.y?.toFloat() ?: 0f)
        val y1 = this[0]?.x?.toFloat() ?: 0f
        val x2 = heightFloat - (this[1]?.y?.toFloat() ?: 0f)
        val y2 = this[1]?.x?.toFloat() ?: 0f
        val x3 = heightFloat - (this[2]?.y?.toFloat() ?: 0f)
        val y3 = this[2]?.x?.toFloat() ?: 0f
        val x4 = heightFloat - (this[3]?.y?.toFloat() ?: 0f)
        val y4 = this[3]?.x?.toFloat() ?: 0f

        val docPoints = arrayOf(
            PointF(
                x1 - (cropRect?.top ?: 0).toFloat(),
                y1),
            PointF(
                x2 - (cropRect?.top ?: 0).toFloat(),
                y2),
            PointF(
                x3 - (cropRect?.top ?: 0).toFloat(),
                y3),
            PointF(
                x4 - (cropRect?.top ?: 0).toFloat(),
                y4)
        )
        return docPoints
    }

    private fun Array<PointF>.getPathShape(context: Context) : PathShape{

        // The points are joined in array order 0→1→2→3 and then closed, so they must run around
        // the outline. Otherwise the path crosses itself.
        val path = Path().apply {
            moveTo(this@getPathShape[0].x, this@getPathShape[0].y)
            lineTo(this@getPathShape[1].x, this@getPathShape[1].y)
            lineTo(this@getPathShape[2].x, this@getPathShape[2].y)
            lineTo(this@getPathShape[3].x, this@getPathShape[3].y)
            close()
        }

        val heightPix = ScreenHelper.getScreenHeight(context)
        val widthPix = ScreenHelper.getScreenWidth(context)
        // Long side divided by short side, so the value is at least 1 whatever the orientation.
        val realRatio = Math.max(widthPix, heightPix).toDouble() / min(widthPix, heightPix)
        val neutralRatio = 4.0 / 3.0
        // Only near-square screens (ratio at most 1.2) get a vertical shift. Example with width
        // 1000 and height 1100: the ratio is 1.1, then (1333.33 - 1100) × (1.1 - 1.3333) / 2 - 5 ≈
        // -32.2, so the outline moves up about 32 px.
        if (realRatio <= 1.2) {
            val matrix = Matrix().apply {
                setTranslate(0f, (((widthPix * neutralRatio) - heightPix) * (realRatio - neutralRatio) / 2 - 5).toFloat())
            }
            path.transform(matrix)
        }
        // PathShape scales the path from this standard size to its drawn bounds. The standard
        // width is the crop height and the standard height is the crop width, or 0 when no rect
        // exists.
        return PathShape(path, cropRect?.height()?.toFloat() ?: 0f, cropRect?.width()?.toFloat() ?: 0f)
    }
}
