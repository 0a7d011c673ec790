/*
 * Binds the tip layout: an ok button plus tip title and body texts inside a CoordinatorLayout
 * root. inflate creates the view tree from the layout resource and passes its root to bind. bind
 * checks each required child by ID and throws naming the first one missing, so a returned binding
 * always holds non-null views.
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

public final class TipLensBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final Button okButton;

  @NonNull
  public final TextView tipBodyText;

  @NonNull
  public final TextView tipTitleText;

  private TipLensBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull Button okButton,
      @NonNull TextView tipBodyText, @NonNull TextView tipTitleText) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.okButton = okButton;
    this.tipBodyText = tipBodyText;
    this.tipTitleText = tipTitleText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TipLensBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated detached so bind receives it rather than the parent; when
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_fragment_tip_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TipLensBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run ok, body, then title; the first that fails decides which ID the error names.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.txt_ok;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.txt_tip_body;
      TextView tipBodyText = ViewBindings.findChildViewById(rootView, id);
      if (tipBodyText == null) {
        break missingId;
      }

      id = R.id.txt_tip_title;
      TextView tipTitleText = ViewBindings.findChildViewById(rootView, id);
      if (tipTitleText == null) {
        break missingId;
      }

      return new TipLensBinding((CoordinatorLayout) rootView, coordinatorLayout, okButton,
          tipBodyText, tipTitleText);
    }
    // E.g. a layout lacking txt_tip_title passes the first two checks, breaks on the third, and
    // the message ends with that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
