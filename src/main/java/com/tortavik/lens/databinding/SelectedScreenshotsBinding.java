/*
 * Binds the activity_selected_screenshots layout into five typed fields, a LinearLayout container,
 * a LoadingIndicatorView, a FrameLayout, a StoppableScrollView and a MaterialToolbar, next to the
 * CoordinatorLayout root. inflate creates the tree, optionally attaches it, and always routes
 * through bind, which looks the five ids up in a set order and builds the binding only when none
 * is missing. Otherwise it throws a NullPointerException naming the first id not found.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.tortavik.lens.R;
import com.tortavik.lens.customviews.loadindicator.LoadingIndicatorView;
import com.tortavik.lens.screenshots.StoppableScrollView;

public final class SelectedScreenshotsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LoadingIndicatorView indicator;

  @NonNull
  public final FrameLayout progress;

  @NonNull
  public final StoppableScrollView scrollView;

  @NonNull
  public final MaterialToolbar toolbar;

  private SelectedScreenshotsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout container, @NonNull LoadingIndicatorView indicator,
      @NonNull FrameLayout progress, @NonNull StoppableScrollView scrollView,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.indicator = indicator;
    this.progress = progress;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectedScreenshotsBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless variant; the root it returns is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectedScreenshotsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_selected_screenshots, parent, false);
    if (attachToParent) {
      // The attach happens after inflating with attach false, so the inflated root rather than
      // parent is what bind receives.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectedScreenshotsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookup order is container, indicator, progress, scroll_view, toolbar, which decides the id
      // named when several are missing.
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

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

      id = R.id.scroll_view;
      // The generic result is cast to StoppableScrollView on assignment, so a view of another
      // class under scroll_view throws ClassCastException instead of the missing-view exception.
      StoppableScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after every lookup succeeds; the root cast here throws ClassCastException for
      // a root that is not a CoordinatorLayout.
      return new SelectedScreenshotsBinding((CoordinatorLayout) rootView, container, indicator,
          progress, scrollView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
