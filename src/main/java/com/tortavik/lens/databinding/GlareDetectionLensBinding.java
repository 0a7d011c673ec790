/*
 * Binds the glare-detection layout, which carries a message text and its subtitle plus three
 * buttons: ok, try-again and a second try-again tied to the try_again_blur ID. bind checks the
 * five children in declaration order, stopping at the first absent one and throwing with its
 * resource name. inflate creates the tree from the layout resource and routes it through the same
 * bind. The fields are final and set once, so a binding stays tied to the view tree it was built
 * from.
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

public final class GlareDetectionLensBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView documentDetectedText;

  @NonNull
  public final TextView documentDetectedTextSubtitle;

  @NonNull
  public final Button okButton;

  @NonNull
  public final Button tryAgainButton;

  /**
   * Looked up last, so if both try_again and try_again_blur are missing the error names try_again.
   */
  @NonNull
  public final Button tryAgainBlurButton;

  private GlareDetectionLensBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull TextView documentDetectedText,
      @NonNull TextView documentDetectedTextSubtitle, @NonNull Button okButton,
      @NonNull Button tryAgainButton, @NonNull Button tryAgainBlurButton) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.documentDetectedText = documentDetectedText;
    this.documentDetectedTextSubtitle = documentDetectedTextSubtitle;
    this.okButton = okButton;
    this.tryAgainButton = tryAgainButton;
    this.tryAgainBlurButton = tryAgainBlurButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GlareDetectionLensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent; with false the root is returned detached and
    // the caller adds it.
    View root = inflater.inflate(R.layout.dialog_fragment_glare_detection_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GlareDetectionLensBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a shared error exit: any break skips the constructor and reaches
    // the throw with id still naming the failed lookup.
    missingId: {
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.document_detected_text;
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
      Button tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      id = R.id.try_again_blur;
      Button tryAgainBlurButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainBlurButton == null) {
        break missingId;
      }

      // rootView is passed twice, as the private root and as coordinatorLayout.
      return new GlareDetectionLensBinding((CoordinatorLayout) rootView, coordinatorLayout,
          documentDetectedText, documentDetectedTextSubtitle, okButton, tryAgainButton,
          tryAgainBlurButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
