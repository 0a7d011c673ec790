/*
 * Binds the LCD-detection layout, which has a single message text and only a try-again button
 * under a CoordinatorLayout root. Both inflate and bind yield a holder whose fields are non-null,
 * because bind throws before construction if either child is missing.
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

public final class LcdDetectionLensBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView documentDetectedText;

  @NonNull
  public final Button tryAgainButton;

  private LcdDetectionLensBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull TextView documentDetectedText,
      @NonNull Button tryAgainButton) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.documentDetectedText = documentDetectedText;
    this.tryAgainButton = tryAgainButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LcdDetectionLensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; when attachToParent is true the root is added
    // afterwards, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_fragment_lcd_detection_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LcdDetectionLensBinding bind(@NonNull View rootView) {
    int id;
    // With just two lookups, a failure message can only name document_detected_text or try_again,
    // checked in that order.
    missingId: {
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.document_detected_text;
      TextView documentDetectedText = ViewBindings.findChildViewById(rootView, id);
      if (documentDetectedText == null) {
        break missingId;
      }

      id = R.id.try_again;
      Button tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      return new LcdDetectionLensBinding((CoordinatorLayout) rootView, coordinatorLayout,
          documentDetectedText, tryAgainButton);
    }
    // Reports the failure as a NullPointerException carrying the ID's resource name rather than
    // returning null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
