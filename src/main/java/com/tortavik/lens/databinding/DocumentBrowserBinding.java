/*
 * Exposes three views of the activity_document_browser_lens layout, a LoadingIndicatorView and two
 * FrameLayouts, as final fields beside a private root. Both inflate overloads build the tree and
 * defer to bind, which creates the binding only once every id resolves and otherwise throws a
 * NullPointerException naming the first id it missed.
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
import com.tortavik.lens.customviews.loadindicator.LoadingIndicatorView;

public final class DocumentBrowserBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LoadingIndicatorView indicator;

  @NonNull
  public final FrameLayout progress;

  @NonNull
  public final FrameLayout lensLytContent;

  private DocumentBrowserBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LoadingIndicatorView indicator, @NonNull FrameLayout progress,
      @NonNull FrameLayout lensLytContent) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.progress = progress;
    this.lensLytContent = lensLytContent;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and never attaches, so the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_document_browser_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentBrowserBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // Ids are tried as indicator, progress, content; when several are absent, the one earliest
      // in that order appears in the message.
      id = R.id.indicator;
      LoadingIndicatorView indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.progress;
      FrameLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tortavik_lens_lyt_content;
      FrameLayout lensLytContent = ViewBindings.findChildViewById(rootView, id);
      if (lensLytContent == null) {
        break missingId;
      }

      // The cast to CoordinatorLayout comes only after all three lookups succeed, so a root of
      // another type passes the id checks and then fails with ClassCastException.
      return new DocumentBrowserBinding((CoordinatorLayout) rootView, indicator, progress,
          lensLytContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
