/*
 * Wraps the crop-confirmation layout, exposing its title text plus keep and try-again buttons
 * under a CoordinatorLayout root. bind resolves each child by ID in a fixed order and, at the
 * first absent one, throws with that view's resource name. inflate only creates the tree and then
 * delegates to bind, so both entry points enforce the same checks.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortavik.lens.R;

public final class CropConfirmLensBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button keepButton;

  @NonNull
  public final Button tryAgainButton;

  private CropConfirmLensBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull TextView titleText,
      @NonNull Button keepButton, @NonNull Button tryAgainButton) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.titleText = titleText;
    this.keepButton = keepButton;
    this.tryAgainButton = tryAgainButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CropConfirmLensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given parent only for layout params; attaching is done by hand so bind sees
    // the new root. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_fragment_crop_confirm_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CropConfirmLensBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves id set to the view that was absent and breaks out of this block,
    // so the throw below reports it; e.g. a layout lacking txt_keep yields that ID's full resource
    // name.
    missingId: {
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.txt_keep;
      Button keepButton = ViewBindings.findChildViewById(rootView, id);
      if (keepButton == null) {
        break missingId;
      }

      id = R.id.txt_try_again;
      Button tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      return new CropConfirmLensBinding((CoordinatorLayout) rootView, coordinatorLayout, titleText,
          keepButton, tryAgainButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
