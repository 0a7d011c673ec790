/*
 * Binds list_item_current_contact_lens, a LinearLayout row holding a customer image and a name
 * text, to typed fields. The one inflate method inflates without attaching and then calls bind,
 * which checks each child in turn. A binding is returned only when both children exist; otherwise
 * a NullPointerException names the first missing id. itemLayout and rootView are the same view.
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

public final class CurrentContactLensBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final LinearLayout itemLayout;

    public final ImageView selectedCustomerImage;

    public final TextView txtName;

    private CurrentContactLensBinding(LinearLayout rootView, LinearLayout itemLayout, ImageView selectedCustomerImage, TextView txtName) {
        this.rootView = rootView;
        this.itemLayout = itemLayout;
        this.selectedCustomerImage = selectedCustomerImage;
        this.txtName = txtName;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }


    /**
     * No single-argument inflate exists here, so callers always pass a parent, which must be
     * non-null if attachToRoot is true because addView is called on it.
     */
    public static CurrentContactLensBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.list_item_current_contact_lens, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CurrentContactLensBinding bind(View rootView) {
        // id holds the resource id of the first child view that is missing
        int id;
        missingId: {
            // The root is cast before any lookup, so a non-LinearLayout root fails with
            // ClassCastException rather than with the missing-view message.
            LinearLayout itemLayout = (LinearLayout) rootView;

            id = R.id.selected_customer_image;
            ImageView selectedCustomerImage = ViewBindings.findChildViewById(rootView, id);
            if (selectedCustomerImage == null) {
                break missingId;
            }

            id = R.id.txt_name;
            TextView txtName = ViewBindings.findChildViewById(rootView, id);
            if (txtName == null) {
                break missingId;
            }

            return new CurrentContactLensBinding((LinearLayout) rootView, itemLayout, selectedCustomerImage,
                    txtName);
        }
        // getResourceName turns the failing numeric id into its full resource name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
