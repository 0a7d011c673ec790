/*
 * Binds the select-customer-project screen's layout to typed fields. inflate builds a detached
 * view tree, adds it to the parent when asked, and hands the root to bind. bind looks up each
 * required child by id in a fixed order and builds an instance only when every one is found, so a
 * held instance always carries non-null views. A missing child ends in a NullPointerException
 * naming its id, and a root that is not a CoordinatorLayout fails the cast at construction.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.tortavik.lens.R;
import com.tortavik.lens.customviews.filterview.FilterView;

public final class FragmentSelectCustomerProjectLensBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final FilterView tagFilter;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  private FragmentSelectCustomerProjectLensBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView list, @NonNull FilterView tagFilter,
      @NonNull MaterialToolbar toolbar, @NonNull AppBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.list = list;
    this.tagFilter = tagFilter;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectCustomerProjectLensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding the view by hand keeps the value passed to
    // bind as the new root itself; inflating with attach set to true would return the parent
    // instead. attachToParent set to true needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.fragment_select_customer_project_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectCustomerProjectLensBinding bind(@NonNull View rootView) {
    // id always holds the id tried last, so after a break it names the first missing view. For
    // example, if list is absent, the message carries the list resource name and the later lookups
    // never run.
    int id;
    missingId: {
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.tagFilter;
      FilterView tagFilter = ViewBindings.findChildViewById(rootView, id);
      if (tagFilter == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The cast runs only after all four children are found, so a root of the wrong type is
      // reported as a ClassCastException, not as a missing id.
      return new FragmentSelectCustomerProjectLensBinding((CoordinatorLayout) rootView, list,
          tagFilter, toolbar, toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
