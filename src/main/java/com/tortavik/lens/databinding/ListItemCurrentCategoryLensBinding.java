/*
 * Binds a list row that shows the current category: an image, a type label and a name inside a
 * LinearLayout root. The root is exposed twice, through getRoot() and as container, and both refer
 * to the same view. bind casts the root first, then looks up the three children in order. It stops
 * at the first missing child with a NullPointerException that names its id.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortavik.lens.R;

public final class ListItemCurrentCategoryLensBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, so setting properties through either field changes the one layout.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView selectedCategoryImage;

  @NonNull
  public final TextView txtCategoryType;

  @NonNull
  public final TextView txtName;

  private ListItemCurrentCategoryLensBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull ImageView selectedCategoryImage,
      @NonNull TextView txtCategoryType, @NonNull TextView txtName) {
    this.rootView = rootView;
    this.container = container;
    this.selectedCategoryImage = selectedCategoryImage;
    this.txtCategoryType = txtCategoryType;
    this.txtName = txtName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemCurrentCategoryLensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the row root. Adding it by hand when attachToParent
    // is set needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_current_category_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemCurrentCategoryLensBinding bind(@NonNull View rootView) {
    // The root view doubles as the container.
    LinearLayout container = (LinearLayout) rootView;

    // The cast above runs before any lookup, so a root of another type fails with a
    // ClassCastException rather than the missing-id error.
    int id;
    missingId: {
      id = R.id.selected_category_image;
      ImageView selectedCategoryImage = ViewBindings.findChildViewById(rootView, id);
      if (selectedCategoryImage == null) {
        break missingId;
      }

      id = R.id.txt_category_type;
      TextView txtCategoryType = ViewBindings.findChildViewById(rootView, id);
      if (txtCategoryType == null) {
        break missingId;
      }

      id = R.id.txt_name;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      return new ListItemCurrentCategoryLensBinding((LinearLayout) rootView, container,
          selectedCategoryImage, txtCategoryType, txtName);
    }
    // Reached only through a break, when id holds the lookup that failed. For example, it is
    // R.id.txt_name when the image and type label were both found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
