/*
 * Binds an already inflated view tree, rooted at a RelativeLayout, to a description text, a
 * picture and a title text; no inflate method is offered. bind looks them up in that order and
 * throws a NullPointerException naming the first id not found. The container field is the root
 * itself.
 */
package com.tortavik.lens.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortavik.lens.R;

public final class TitledPictureLensBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final TextView description;

    public final RelativeLayout container;

    public final ImageView picture;

    public final TextView title;

    private TitledPictureLensBinding(RelativeLayout rootView, TextView description, RelativeLayout container, ImageView picture, TextView title) {
        this.rootView = rootView;
        this.description = description;
        this.container = container;
        this.picture = picture;
        this.title = title;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static TitledPictureLensBinding bind(View rootView) {
        // id holds the resource id of the first child view that is missing
        int id;
        missingId: {
            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            // The cast sits between lookups. If description exists but the root is not a
            // RelativeLayout, ClassCastException is thrown before picture or title are checked.
            RelativeLayout container = (RelativeLayout) rootView;

            id = R.id.picture;
            ImageView picture = ViewBindings.findChildViewById(rootView, id);
            if (picture == null) {
                break missingId;
            }

            // title is checked last, so a layout missing both picture and title reports only
            // picture.
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new TitledPictureLensBinding((RelativeLayout) rootView, description, container, picture, title);
        }
        // Only a break reaches this, with id naming the child whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
