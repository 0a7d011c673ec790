/*
 * Binds the cost-code selection layout: a filter view, a list, an included empty-state layout, a
 * toolbar and its app bar. inflate builds a detached tree and passes its root to bind. bind
 * resolves the children in the order the fields are declared and stops at the first missing id
 * with a NullPointerException naming it. The empty-state child is wrapped in its own
 * TitledPictureLensBinding, so its inner views are reached through lytEmpty rather than through
 * this class.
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

public final class FragmentSelectForCostCodesLensBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FilterView filterView;

  @NonNull
  public final RecyclerView list;

  /**
   * Holds a nested binding rather than a view; its root is the view found under the lyt_empty id.
   */
  @NonNull
  public final TitledPictureLensBinding lytEmpty;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  private FragmentSelectForCostCodesLensBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FilterView filterView, @NonNull RecyclerView list,
      @NonNull TitledPictureLensBinding lytEmpty, @NonNull MaterialToolbar toolbar,
      @NonNull AppBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.filterView = filterView;
    this.list = list;
    this.lytEmpty = lytEmpty;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectForCostCodesLensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so that the new root, not the parent, comes back; attachToParent
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_select_for_cost_codes_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectForCostCodesLensBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.filterView;
      FilterView filterView = ViewBindings.findChildViewById(rootView, id);
      if (filterView == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.lyt_empty;
      // Looked up as a plain View because the root type of the included layout is left to
      // TitledPictureLensBinding.bind. Its checks run here, before the toolbar lookups, so a fault
      // inside the included layout surfaces first.
      View lytEmpty = ViewBindings.findChildViewById(rootView, id);
      if (lytEmpty == null) {
        break missingId;
      }
      TitledPictureLensBinding binding_lytEmpty = TitledPictureLensBinding.bind(lytEmpty);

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

      return new FragmentSelectForCostCodesLensBinding((CoordinatorLayout) rootView, filterView,
          list, binding_lytEmpty, toolbar, toolbarLayout);
    }
    // id still holds the lookup that failed. For example, it is R.id.list when filterView was
    // found but list was not, and getResourceName turns that int into the full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
