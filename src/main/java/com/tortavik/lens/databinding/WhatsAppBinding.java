/*
 * Binds the layout inflated in this class to six typed fields: a LottieAnimationView, three
 * Buttons, a TextView and the CoordinatorLayout root, which also serves as layout. inflate builds
 * the tree and passes the root to bind; bind looks up five child ids in order, casting the root
 * partway through, and either builds the binding or throws a NullPointerException naming the first
 * missing id.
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

import com.airbnb.lottie.LottieAnimationView;
import com.tortavik.lens.R;

public final class WhatsAppBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final Button backToWhatsAppButton;

  @NonNull
  public final CoordinatorLayout layout;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final Button scanButton;

  /**
   * Private; bind is the only caller and fills rootView and layout with the same root object.
   */
  private WhatsAppBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull Button backToWhatsAppButton,
      @NonNull CoordinatorLayout layout, @NonNull TextView message, @NonNull Button retryButton,
      @NonNull Button scanButton) {
    this.rootView = rootView;
    this.animation = animation;
    this.backToWhatsAppButton = backToWhatsAppButton;
    this.layout = layout;
    this.message = message;
    this.retryButton = retryButton;
    this.scanButton = scanButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsAppBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless shorthand; the returned root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the explicit addView below attaches the root when
    // asked, and needs a non-null parent to do so.
    View root = inflater.inflate(R.layout.activity_whatsapp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsAppBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.animation;
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      // Ids in this layout are camelCase, matching the field names exactly, e.g. R.id.retryButton
      // for retryButton.
      id = R.id.backToWhatsAppButton;
      Button backToWhatsAppButton = ViewBindings.findChildViewById(rootView, id);
      if (backToWhatsAppButton == null) {
        break missingId;
      }

      // The cast sits after two lookups: a non-CoordinatorLayout root missing the animation or the
      // back button reports that id, and otherwise throws ClassCastException here.
      CoordinatorLayout layout = (CoordinatorLayout) rootView;

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.scanButton;
      Button scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      // rootView is cast a second time here; it is the same object already held in layout.
      return new WhatsAppBinding((CoordinatorLayout) rootView, animation, backToWhatsAppButton,
          layout, message, retryButton, scanButton);
    }
    // id is whichever lookup broke out, e.g. R.id.message when only the message view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
