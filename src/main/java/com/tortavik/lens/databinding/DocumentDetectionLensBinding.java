/*
 * Binds the document-detection result layout: a detection message and ok and try-again buttons
 * under a CoordinatorLayout root. Callers either inflate the layout resource, optionally adding it
 * to a parent, or bind an already inflated view. Both paths end in bind, which checks that every
 * required child exists before building the holder with its final fields.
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

public final class DocumentDetectionLensBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView documentDetectedText;

  @NonNull
  public final Button okButton;

  @NonNull
  public final Button tryAgainButton;

  /**
   * Private so instances only come from bind, after all lookups have succeeded; every field is
   * thus non-null.
   */
  private DocumentDetectionLensBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull TextView documentDetectedText,
      @NonNull Button okButton, @NonNull Button tryAgainButton) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.documentDetectedText = documentDetectedText;
    this.okButton = okButton;
    this.tryAgainButton = tryAgainButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentDetectionLensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_fragment_document_detection_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentDetectionLensBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // rootView doubles as the coordinatorLayout field, so no lookup is needed for it.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.document_detected_text;
      TextView documentDetectedText = ViewBindings.findChildViewById(rootView, id);
      if (documentDetectedText == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      // The try-again button's field name differs from its layout ID try_again; the lookup uses
      // the ID.
      id = R.id.try_again;
      Button tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      return new DocumentDetectionLensBinding((CoordinatorLayout) rootView, coordinatorLayout,
          documentDetectedText, okButton, tryAgainButton);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message; it
    // runs only after a lookup failed, never on success.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
