/*
 * Stand-in for org.opencv.android.Utils of OpenCV's Android SDK, whose natives run only on Android;
 * the org.opencv.* API itself comes from org.openpnp:opencv. The same conversions as the real class,
 * done through the pixels:
 *   bitmapToMat: any Bitmap -> CV_8UC4 Mat (RGBA) of the bitmap's size;
 *   matToBitmap: CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat -> Bitmap of the same size.
 * Pixels go through Bitmap.getPixels/setPixels (un-premultiplied ARGB): opaque pixels are the same as
 * the real class gives, translucent ones keep un-premultiplied colour where the real one copies the
 * premultiplied memory.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /**
     * This accepts a Bitmap of any config, unlike OpenCV's Utils, which takes only ARGB_8888 or
     * RGB_565 and throws CvException for others.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        if (bmp == null) throw new IllegalArgumentException("bmp == null");
        if (mat == null) throw new IllegalArgumentException("mat == null");
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] argb = new int[width * height];
        bmp.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            int color = argb[i];
            rgba[4 * i] = (byte) (color >> 16);
            rgba[4 * i + 1] = (byte) (color >> 8);
            rgba[4 * i + 2] = (byte) color;
            rgba[4 * i + 3] = (byte) (color >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        if (mat == null) throw new IllegalArgumentException("mat == null");
        if (bmp == null) throw new IllegalArgumentException("bmp == null");
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        if (mat.dims() != 2 || mat.rows() != height || mat.cols() != width) {
            throw new CvException("matToBitmap: Mat " + mat.cols() + "x" + mat.rows()
                    + " does not match Bitmap " + width + "x" + height);
        }
        int type = mat.type();
        if (type != CvType.CV_8UC1 && type != CvType.CV_8UC3 && type != CvType.CV_8UC4) {
            throw new CvException("matToBitmap: Mat type " + CvType.typeToString(type)
                    + " is not CV_8UC1, CV_8UC3 or CV_8UC4");
        }
        int channels = mat.channels();
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            int p = i * channels;
            int r = data[p] & 0xff;
            int g = channels == 1 ? r : data[p + 1] & 0xff;
            int b = channels == 1 ? r : data[p + 2] & 0xff;
            int a = channels == 4 ? data[p + 3] & 0xff : 0xff;
            argb[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(argb, 0, width, 0, 0, width, height);
    }
}
