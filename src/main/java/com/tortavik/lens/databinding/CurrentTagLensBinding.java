/*
 * Binds list_item_current_tag_lens, a LinearLayout row with a tag image and a name text, to typed
 * fields. bind casts the root, then looks up the image and the text, throwing a
 * NullPointerException that names the first id not found. No binding is ever returned with a null
 * child, and itemLayout is the same object as getRoot.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortavik.lens.R;

public final class CurrentTagLensBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final LinearLayout itemLayout;

    public final ImageView selectedTagImage;

    public final TextView txtName;

    private CurrentTagLensBinding(LinearLayout rootView, LinearLayout itemLayout, ImageView selectedTagImage, TextView txtName) {
        this.rootView = rootView;
        this.itemLayout = itemLayout;
        this.selectedTagImage = selectedTagImage;
        this.txtName = txtName;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }


    /**
     * The view is inflated detached and added to parent by hand, so attachToRoot true with a null
     * parent throws NullPointerException.
     */
    public static CurrentTagLensBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.list_item_current_tag_lens, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CurrentTagLensBinding bind(View rootView) {
        // id holds the resource id of the first child view that is missing
        int id;
        missingId: {
            // Casting the root before the lookups means a root of another type fails with
            // ClassCastException, not with the missing-view message.
            LinearLayout itemLayout = (LinearLayout) rootView;

            id = R.id.selected_tag_image;
            ImageView selectedTagImage = ViewBindings.findChildViewById(rootView, id);
            if (selectedTagImage == null) {
                break missingId;
            }

            id = R.id.txt_name;
            TextView txtName = ViewBindings.findChildViewById(rootView, id);
            if (txtName == null) {
                break missingId;
            }

            return new CurrentTagLensBinding((LinearLayout) rootView, itemLayout, selectedTagImage, txtName);
        }
        // id still holds the last id tried, which is the one whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
