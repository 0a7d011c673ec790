/*
 * Binds the image-size layout: body and title texts with keep and try-again buttons in a
 * CoordinatorLayout root. inflate loads the layout resource and passes the root to bind, which
 * resolves each child by ID and throws naming the first one not found. getRoot hands back that
 * root.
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

public final class ImageSizeLensBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Declared before coordinatorLayout, and both the constructor and bind follow that order.
   */
  @NonNull
  public final TextView bodyText;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button keepButton;

  @NonNull
  public final Button tryAgainButton;

  private ImageSizeLensBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView bodyText,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull TextView titleText,
      @NonNull Button keepButton, @NonNull Button tryAgainButton) {
    this.rootView = rootView;
    this.bodyText = bodyText;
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
  public static ImageSizeLensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_fragment_image_size_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageSizeLensBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // body_text is looked up before the cast, so a missing body text is reported even when the
      // root is not a CoordinatorLayout; the cast comes only after this lookup succeeds.
      id = R.id.body_text;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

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

      // Field tryAgainButton maps to ID txt_try_again, as keepButton maps to txt_keep.
      id = R.id.txt_try_again;
      Button tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      return new ImageSizeLensBinding((CoordinatorLayout) rootView, bodyText, coordinatorLayout,
          titleText, keepButton, tryAgainButton);
    }
    // Reached only via break; e.g. if title_text is absent, id still holds R.id.title_text and its
    // resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
