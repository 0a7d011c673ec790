/*
 * One-method callback through which a listener receives a crop area as a Rect.
 */
package com.tortavik.lens.customviews.fingercropview;

import android.graphics.Rect;

public interface CropReadyListener {
    void onCropReady(Rect rect);
}
