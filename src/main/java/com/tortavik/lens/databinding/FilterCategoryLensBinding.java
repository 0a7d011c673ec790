/*
 * Binds view_filter_category_lens, a LinearLayout holding an image and an editable text field.
 * Both inflate methods end in bind, which finds the image, then the text, and throws a
 * NullPointerException naming the first one missing. Unlike the list-item bindings, the root is
 * not exposed as a separate field and is cast only once both children are found.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortavik.lens.R;

public final class FilterCategoryLensBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final ImageView image;

    public final EditText text;

    private FilterCategoryLensBinding(LinearLayout rootView, ImageView image, EditText text) {
        this.rootView = rootView;
        this.image = image;
        this.text = text;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }


    /**
     * Passes a null parent with attachToRoot false, so the inflated root's layout parameters are
     * not resolved against any parent.
     */
    public static FilterCategoryLensBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The view is inflated detached; when attachToRoot is true it is added to parent, which must
     * then be non-null.
     */
    public static FilterCategoryLensBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.view_filter_category_lens, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FilterCategoryLensBinding bind(View rootView) {
        // id holds the resource id of the first child view that is missing
        int id;
        missingId: {
            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.text;
            EditText text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            // The root is cast only after both lookups succeed, so a missing child is reported
            // before a wrong root type would cause ClassCastException.
            return new FilterCategoryLensBinding((LinearLayout) rootView, image, text);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
