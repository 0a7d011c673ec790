/*
 * Binds the activity_tortavik_info_view layout, whose only required child is a FrameLayout with id
 * tortavik_lens_layout_content, exposed beside the CoordinatorLayout root. inflate and bind both
 * end in the private constructor, and bind fails with a NullPointerException when that child is
 * absent.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortavik.lens.R;

public final class InfoViewBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout lensLayoutContent;

  private InfoViewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout lensLayoutContent) {
    this.rootView = rootView;
    this.lensLayoutContent = lensLayoutContent;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_tortavik_info_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoViewBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.tortavik_lens_layout_content;
      // This id is tortavik_lens_layout_content, not the tortavik_lens_lyt_content used by the
      // other content-frame bindings here.
      FrameLayout lensLayoutContent = ViewBindings.findChildViewById(rootView, id);
      if (lensLayoutContent == null) {
        break missingId;
      }

      // The root is cast only here, so a non-CoordinatorLayout root with the frame present fails
      // with ClassCastException.
      return new InfoViewBinding((CoordinatorLayout) rootView, lensLayoutContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
