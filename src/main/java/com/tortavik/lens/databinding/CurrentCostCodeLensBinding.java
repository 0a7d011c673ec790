/*
 * Binds list_item_current_cost_code_lens, a LinearLayout row with a cost code image and a name
 * text. Inflation never attaches during inflate itself; bind then resolves the two children in a
 * fixed order, image first, so when both are missing only the image id is reported. The itemLayout
 * field is the root cast to LinearLayout, not a separate child.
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

public final class CurrentCostCodeLensBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final LinearLayout itemLayout;

    public final ImageView selectedCostCodeImage;

    public final TextView txtName;

    private CurrentCostCodeLensBinding(LinearLayout rootView, LinearLayout itemLayout, ImageView selectedCostCodeImage, TextView txtName) {
        this.rootView = rootView;
        this.itemLayout = itemLayout;
        this.selectedCostCodeImage = selectedCostCodeImage;
        this.txtName = txtName;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }


    /**
     * Only this three-argument form is offered; with attachToRoot true the parent must be
     * non-null, since the root is added to it after inflation.
     */
    public static CurrentCostCodeLensBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.list_item_current_cost_code_lens, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CurrentCostCodeLensBinding bind(View rootView) {
        // id holds the resource id of the first child view that is missing
        int id;
        missingId: {
            // This cast runs first, so a wrongly typed root throws ClassCastException even if both
            // children are present.
            LinearLayout itemLayout = (LinearLayout) rootView;

            id = R.id.selected_cost_code_image;
            ImageView selectedCostCodeImage = ViewBindings.findChildViewById(rootView, id);
            if (selectedCostCodeImage == null) {
                break missingId;
            }

            id = R.id.txt_name;
            TextView txtName = ViewBindings.findChildViewById(rootView, id);
            if (txtName == null) {
                break missingId;
            }

            return new CurrentCostCodeLensBinding((LinearLayout) rootView, itemLayout, selectedCostCodeImage,
                    txtName);
        }
        // This is reached only through a break, when id names the child that was not found, for
        // example R.id.txt_name when the image exists but the text does not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
