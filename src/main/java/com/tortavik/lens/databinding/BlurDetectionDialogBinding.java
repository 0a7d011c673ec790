/*
 * Binds one inflated layout, dialog_fragment_blur_detection_lens, to typed final fields so callers
 * reach its views without repeated lookups. inflate builds the view tree and passes its root to
 * bind, which resolves five child views by id in a fixed order and hands them to the private
 * constructor. The root fills both rootView and layout, so layout is the very object getRoot
 * returns. The first id that cannot be found ends binding with a NullPointerException naming that
 * id.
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

public final class BlurDetectionDialogBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout layout;

  @NonNull
  public final TextView documentDetectedText;

  @NonNull
  public final TextView documentDetectedTextSubtitle;

  @NonNull
  public final Button okButton;

  @NonNull
  public final Button tryAgain;

  @NonNull
  public final Button tryAgainBlur;

  private BlurDetectionDialogBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout layout, @NonNull TextView documentDetectedText,
      @NonNull TextView documentDetectedTextSubtitle, @NonNull Button okButton,
      @NonNull Button tryAgain, @NonNull Button tryAgainBlur) {
    this.rootView = rootView;
    this.layout = layout;
    this.documentDetectedText = documentDetectedText;
    this.documentDetectedTextSubtitle = documentDetectedTextSubtitle;
    this.okButton = okButton;
    this.tryAgain = tryAgain;
    this.tryAgainBlur = tryAgainBlur;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlurDetectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false lets the inflater give the root layout params for
    // parent yet still return the root itself, which bind needs; attachToParent true requires a
    // non-null parent for the addView call.
    View root = inflater.inflate(R.layout.dialog_fragment_blur_detection_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlurDetectionDialogBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // A root that is not a CoordinatorLayout throws ClassCastException here, before any id is
      // checked.
      CoordinatorLayout layout = (CoordinatorLayout) rootView;

      id = R.id.document_detected_text;
      // findChildViewById yields null when no descendant carries the id; the break then skips the
      // remaining lookups, so only the first absent id is ever reported.
      TextView documentDetectedText = ViewBindings.findChildViewById(rootView, id);
      if (documentDetectedText == null) {
        break missingId;
      }

      id = R.id.document_detected_text_subtitle;
      TextView documentDetectedTextSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (documentDetectedTextSubtitle == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.try_again;
      Button tryAgain = ViewBindings.findChildViewById(rootView, id);
      if (tryAgain == null) {
        break missingId;
      }

      id = R.id.try_again_blur;
      Button tryAgainBlur = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainBlur == null) {
        break missingId;
      }

      return new BlurDetectionDialogBinding((CoordinatorLayout) rootView, layout,
          documentDetectedText, documentDetectedTextSubtitle, okButton, tryAgain, tryAgainBlur);
    }
    // getResourceName turns the int left in id into its full name, e.g. a missing ok_button gives
    // a message ending in id/ok_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
