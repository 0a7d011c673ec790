/*
 * Mutable holder for a crop outline's drawing settings: a Path, a color and a stroke width. Each
 * starts null until its setter runs. Color and strokeWidth are boxed Integers, so readers must
 * check for null before unboxing.
 */
package com.tortavik.lens.customviews.fingercropview;

import android.graphics.Path;

public final class CropStyle {
    private Path path;
    private Integer color;
    private Integer strokeWidth;

    public CropStyle() {
    }

    public final Path getPath() {
        return this.path;
    }

    public final void setPath(Path path) {
        this.path = path;
    }

    public final Integer getColor() {
        return this.color;
    }

    public final void setColor(Integer color) {
        this.color = color;
    }

    public final Integer getStrokeWidth() {
        return this.strokeWidth;
    }

    public final void setStrokeWidth(Integer strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
