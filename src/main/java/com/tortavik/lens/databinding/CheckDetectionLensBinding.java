/*
 * Holds typed references to the views of the check-detection layout: a message text and two
 * buttons inside a CoordinatorLayout root. inflate builds the view tree from the layout resource
 * and hands it to bind. bind looks up each required child by ID and fails fast with the resource
 * name of the first one it cannot find. Callers read the public fields after either path, and
 * getRoot returns the root view for the host to display.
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

public final class CheckDetectionLensBinding implements ViewBinding {
  /**
   * Same object as coordinatorLayout; both come from the one cast in bind.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView documentDetectedText;

  @NonNull
  public final Button noButton;

  @NonNull
  public final Button yesButton;

  private CheckDetectionLensBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull TextView documentDetectedText,
      @NonNull Button noButton, @NonNull Button yesButton) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.documentDetectedText = documentDetectedText;
    this.noButton = noButton;
    this.yesButton = yesButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckDetectionLensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater derive layout params from the
    // parent while still returning the inflated root itself rather than the parent, which bind
    // needs; attachToParent true therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_fragment_check_detection_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckDetectionLensBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Casting first means a root that is not a CoordinatorLayout throws ClassCastException
      // before any child lookup.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.document_detected_text;
      TextView documentDetectedText = ViewBindings.findChildViewById(rootView, id);
      if (documentDetectedText == null) {
        break missingId;
      }

      id = R.id.no_button;
      Button noButton = ViewBindings.findChildViewById(rootView, id);
      if (noButton == null) {
        break missingId;
      }

      id = R.id.yes_button;
      Button yesButton = ViewBindings.findChildViewById(rootView, id);
      if (yesButton == null) {
        break missingId;
      }

      return new CheckDetectionLensBinding((CoordinatorLayout) rootView, coordinatorLayout,
          documentDetectedText, noButton, yesButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
