/*
 * Binds the multiple-upload confirmation layout: a message text with no and yes buttons under a
 * CoordinatorLayout root. inflate loads the layout resource and defers to bind, which finds each
 * child by ID, requires all three, and throws with the resource name of the first absent one. The
 * holder's final fields then give callers direct access without further lookups.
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

public final class MultipleUploadConfirmBinding implements ViewBinding {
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

  private MultipleUploadConfirmBinding(@NonNull CoordinatorLayout rootView,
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
  public static MultipleUploadConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; with attachToParent true it must be non-null.
    View root = inflater.inflate(R.layout.dialog_multiple_upload_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultipleUploadConfirmBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // rootView serves as both the private root and coordinatorLayout; a root of another type
      // fails this cast with ClassCastException.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.document_detected_text;
      TextView documentDetectedText = ViewBindings.findChildViewById(rootView, id);
      if (documentDetectedText == null) {
        break missingId;
      }

      // The fields noButton and yesButton are backed by the bare IDs no and yes.
      id = R.id.no;
      Button noButton = ViewBindings.findChildViewById(rootView, id);
      if (noButton == null) {
        break missingId;
      }

      id = R.id.yes;
      Button yesButton = ViewBindings.findChildViewById(rootView, id);
      if (yesButton == null) {
        break missingId;
      }

      return new MultipleUploadConfirmBinding((CoordinatorLayout) rootView, coordinatorLayout,
          documentDetectedText, noButton, yesButton);
    }
    // Only reachable by break, with id naming the view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
