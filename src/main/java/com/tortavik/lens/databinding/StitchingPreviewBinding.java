/*
 * Binds an existing view tree rooted at a RelativeLayout to a card, a preview image and a scroll
 * view; no inflate method exists, so callers must already hold an inflated root. bind checks the
 * three children in a fixed order and throws a NullPointerException naming the first missing one.
 * The container field and getRoot both return the root.
 */
package com.tortavik.lens.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortavik.lens.R;

public final class StitchingPreviewBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final CardView cardView;

    public final ImageView previewImage;

    public final ScrollView previewScroll;

    public final RelativeLayout container;

    private StitchingPreviewBinding(RelativeLayout rootView, CardView cardView, ImageView previewImage, ScrollView previewScroll, RelativeLayout container) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.previewImage = previewImage;
        this.previewScroll = previewScroll;
        this.container = container;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static StitchingPreviewBinding bind(View rootView) {
        // id holds the resource id of the first child view that is missing
        int id;
        missingId: {
            // Lookups run in the order card_view_stitching, iv_preview_stitching,
            // rl_preview_stitching. If the card and scroll view are both absent, only
            // card_view_stitching is reported.
            id = R.id.card_view_stitching;
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.iv_preview_stitching;
            ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
            if (previewImage == null) {
                break missingId;
            }

            // The previewScroll field is found under id rl_preview_stitching, so a search for an
            // id named after the field will not find it.
            id = R.id.rl_preview_stitching;
            ScrollView previewScroll = ViewBindings.findChildViewById(rootView, id);
            if (previewScroll == null) {
                break missingId;
            }

            // The root is cast only after all three lookups, so missing children are reported
            // before a wrong root type raises ClassCastException.
            RelativeLayout container = (RelativeLayout) rootView;

            return new StitchingPreviewBinding((RelativeLayout) rootView, cardView, previewImage, previewScroll,
                    container);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
