/*
 * Binds list_item_document_type_lens, a RelativeLayout row with one text view for the document
 * type. inflate creates the view detached, optionally adds it to a parent, and passes it to bind.
 * bind requires only the txt_document_type child and throws a NullPointerException naming it when
 * absent. The itemLayout field and getRoot return the same RelativeLayout.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortavik.lens.R;

public final class DocumentTypeLensBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final RelativeLayout itemLayout;

    public final TextView txtDocumentType;

    private DocumentTypeLensBinding(RelativeLayout rootView, RelativeLayout itemLayout, TextView txtDocumentType) {
        this.rootView = rootView;
        this.itemLayout = itemLayout;
        this.txtDocumentType = txtDocumentType;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }


    /**
     * A parent is needed only when attachToRoot is true; addView on a null parent would throw.
     */
    public static DocumentTypeLensBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        View root = inflater.inflate(R.layout.list_item_document_type_lens, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DocumentTypeLensBinding bind(View rootView) {
        // id holds the resource id of the first child view that is missing
        int id;
        missingId: {
            // The root is cast first, so a root that is not a RelativeLayout throws
            // ClassCastException before the child lookup.
            RelativeLayout itemLayout = (RelativeLayout) rootView;

            id = R.id.txt_document_type;
            TextView txtDocumentType = ViewBindings.findChildViewById(rootView, id);
            if (txtDocumentType == null) {
                break missingId;
            }

            return new DocumentTypeLensBinding((RelativeLayout) rootView, itemLayout, txtDocumentType);
        }
        // With a single required child, id here is always R.id.txt_document_type.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
