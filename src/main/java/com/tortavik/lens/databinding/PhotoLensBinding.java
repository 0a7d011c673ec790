/*
 * Binds list_item_photo_lens, a FrameLayout row holding one pinch-zoom image view. inflate creates
 * the view detached and passes it to bind, which casts the root and requires the img_photo child.
 * A missing child produces a NullPointerException naming img_photo. The photo field maps to id
 * img_photo, and itemLayout is the root itself.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortavik.lens.R;
import com.tortavik.lens.customviews.pinchview.ImageViewPinchZoom;

public final class PhotoLensBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final FrameLayout itemLayout;

    public final ImageViewPinchZoom photo;

    private PhotoLensBinding(FrameLayout rootView, FrameLayout itemLayout, ImageViewPinchZoom photo) {
        this.rootView = rootView;
        this.itemLayout = itemLayout;
        this.photo = photo;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }


    /**
     * If attachToRoot is true, parent must be non-null because the root is added to it after
     * inflation.
     */
    public static PhotoLensBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.list_item_photo_lens, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PhotoLensBinding bind(View rootView) {
        // id holds the resource id of the first child view that is missing
        int id;
        missingId: {
            // The cast precedes the lookup, so a non-FrameLayout root fails with
            // ClassCastException first.
            FrameLayout itemLayout = (FrameLayout) rootView;

            id = R.id.img_photo;
            ImageViewPinchZoom photo = ViewBindings.findChildViewById(rootView, id);
            if (photo == null) {
                break missingId;
            }

            return new PhotoLensBinding((FrameLayout) rootView, itemLayout, photo);
        }
        // id can only be R.id.img_photo here, the sole required child.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
