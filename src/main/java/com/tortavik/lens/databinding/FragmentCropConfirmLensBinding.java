/*
 * Ties the views of the crop-confirm layout to typed fields, so callers can reach them without
 * doing their own lookups. The static inflate method builds the view tree and hands its root to
 * bind. bind looks up each required child by id, stops at the first one it cannot find and throws,
 * and otherwise passes every view it found to the private constructor. The object holds only final
 * references into one tree, so a new tree needs a new binding from inflate or bind.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tortavik.lens.R;

/**
 * The constructor is private, so instances come only from inflate or bind, and each field refers
 * to a view inside the tree that getRoot returns.
 */
public final class FragmentCropConfirmLensBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, so the ViewBinding contract and the typed fields
   * refer to the same tree.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout bottom;

  @NonNull
  public final LinearLayout bottomBackground;

  @NonNull
  public final ImageButton btnStitch;

  @NonNull
  public final AppCompatButton btnSubmit;

  @NonNull
  public final TextView close;

  /**
   * Holds the same object as rootView, because bind fills it by casting the root rather than by
   * looking up a child.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final FloatingActionButton fbAdd;

  @NonNull
  public final FloatingActionButton fbCategory;

  @NonNull
  public final FloatingActionButton fbCostCode;

  @NonNull
  public final FloatingActionButton fbExtraData;

  @NonNull
  public final FloatingActionButton fbProject;

  @NonNull
  public final FloatingActionButton fbSubmit;

  @NonNull
  public final FloatingActionButton fbTag;

  @NonNull
  public final RecyclerView listPhotos;

  @NonNull
  public final LinearLayout lyBtnSubmit;

  @NonNull
  public final LinearLayout lyCategory;

  @NonNull
  public final LinearLayout lyCostCodes;

  @NonNull
  public final LinearLayout lyExtraData;

  @NonNull
  public final LinearLayout lyProject;

  @NonNull
  public final LinearLayout lySubmit;

  @NonNull
  public final LinearLayout lyTag;

  @NonNull
  public final TextView pageCounter;

  @NonNull
  public final RelativeLayout rlFloatMenu;

  @NonNull
  public final LinearLayout snackbar;

  @NonNull
  public final TextView textViewStitch;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvCostCode;

  @NonNull
  public final TextView tvExtraData;

  @NonNull
  public final TextView tvProject;

  @NonNull
  public final TextView tvSubmit;

  @NonNull
  public final TextView tvTag;

  /**
   * Only bind calls this, and only after it has found every child, so the non-null annotations
   * hold for every argument; the constructor just stores each reference in its matching field.
   */
  private FragmentCropConfirmLensBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout bottom, @NonNull LinearLayout bottomBackground,
      @NonNull ImageButton btnStitch, @NonNull AppCompatButton btnSubmit,
      @NonNull TextView close, @NonNull CoordinatorLayout coordinator,
      @NonNull FloatingActionButton fbAdd, @NonNull FloatingActionButton fbCategory,
      @NonNull FloatingActionButton fbCostCode, @NonNull FloatingActionButton fbExtraData,
      @NonNull FloatingActionButton fbProject, @NonNull FloatingActionButton fbSubmit,
      @NonNull FloatingActionButton fbTag, @NonNull RecyclerView listPhotos,
      @NonNull LinearLayout lyBtnSubmit, @NonNull LinearLayout lyCategory,
      @NonNull LinearLayout lyCostCodes, @NonNull LinearLayout lyExtraData,
      @NonNull LinearLayout lyProject, @NonNull LinearLayout lySubmit, @NonNull LinearLayout lyTag,
      @NonNull TextView pageCounter, @NonNull RelativeLayout rlFloatMenu,
      @NonNull LinearLayout snackbar, @NonNull TextView textViewStitch,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvCategory,
      @NonNull TextView tvCostCode, @NonNull TextView tvExtraData, @NonNull TextView tvProject,
      @NonNull TextView tvSubmit, @NonNull TextView tvTag) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.bottomBackground = bottomBackground;
    this.btnStitch = btnStitch;
    this.btnSubmit = btnSubmit;
    this.close = close;
    this.coordinator = coordinator;
    this.fbAdd = fbAdd;
    this.fbCategory = fbCategory;
    this.fbCostCode = fbCostCode;
    this.fbExtraData = fbExtraData;
    this.fbProject = fbProject;
    this.fbSubmit = fbSubmit;
    this.fbTag = fbTag;
    this.listPhotos = listPhotos;
    this.lyBtnSubmit = lyBtnSubmit;
    this.lyCategory = lyCategory;
    this.lyCostCodes = lyCostCodes;
    this.lyExtraData = lyExtraData;
    this.lyProject = lyProject;
    this.lySubmit = lySubmit;
    this.lyTag = lyTag;
    this.pageCounter = pageCounter;
    this.rlFloatMenu = rlFloatMenu;
    this.snackbar = snackbar;
    this.textViewStitch = textViewStitch;
    this.toolbar = toolbar;
    this.tvCategory = tvCategory;
    this.tvCostCode = tvCostCode;
    this.tvExtraData = tvExtraData;
    this.tvProject = tvProject;
    this.tvSubmit = tvSubmit;
    this.tvTag = tvTag;
  }

  /**
   * Returns the root as a CoordinatorLayout rather than a plain View, which narrows the
   * interface's return type so callers need no cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, the caller must pass a non-null parent, because parent.addView is
   * then called on it directly.
   */
  @NonNull
  public static FragmentCropConfirmLensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets LayoutInflater build the root's layout
    // parameters from it without adding the view. The returned view is therefore the layout's own
    // root, not the parent.
    View root = inflater.inflate(R.layout.fragment_crop_confirm_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a child is missing, the exception comes after the root
    // has already been added to the parent.
    return bind(root);
  }

  /**
   * Works on any tree whose root is a CoordinatorLayout holding every listed child id; otherwise
   * it throws instead of returning a partial binding.
   */
  @NonNull
  public static FragmentCropConfirmLensBinding bind(@NonNull View rootView) {
    // Set to each id just before its lookup, so after an early exit it still holds the id of the
    // view that failed, for the message below.
    int id;
    // A labelled block serves as an early exit: any lookup that finds nothing breaks out, skips
    // the constructor call and falls through to the throw. Only a run in which every lookup
    // succeeds reaches the return inside.
    missingId: {
      id = R.id.bottom;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // when rootView is not a ViewGroup; in that case this first check breaks out and the error
      // names this id.
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.bottom_background;
      LinearLayout bottomBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomBackground == null) {
        break missingId;
      }

      id = R.id.btn_stitch;
      ImageButton btnStitch = ViewBindings.findChildViewById(rootView, id);
      if (btnStitch == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      AppCompatButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.close;
      TextView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // Not looked up, because findChildViewById never matches the root, and the root itself fills
      // this field. If the root is a ViewGroup of another type, this cast throws
      // ClassCastException once the five lookups above have succeeded, instead of the missing-id
      // exception.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.fbAdd;
      FloatingActionButton fbAdd = ViewBindings.findChildViewById(rootView, id);
      if (fbAdd == null) {
        break missingId;
      }

      id = R.id.fbCategory;
      FloatingActionButton fbCategory = ViewBindings.findChildViewById(rootView, id);
      if (fbCategory == null) {
        break missingId;
      }

      id = R.id.fbCostCode;
      FloatingActionButton fbCostCode = ViewBindings.findChildViewById(rootView, id);
      if (fbCostCode == null) {
        break missingId;
      }

      id = R.id.fbExtraData;
      FloatingActionButton fbExtraData = ViewBindings.findChildViewById(rootView, id);
      if (fbExtraData == null) {
        break missingId;
      }

      id = R.id.fbProject;
      FloatingActionButton fbProject = ViewBindings.findChildViewById(rootView, id);
      if (fbProject == null) {
        break missingId;
      }

      id = R.id.fbSubmit;
      FloatingActionButton fbSubmit = ViewBindings.findChildViewById(rootView, id);
      if (fbSubmit == null) {
        break missingId;
      }

      id = R.id.fbTag;
      FloatingActionButton fbTag = ViewBindings.findChildViewById(rootView, id);
      if (fbTag == null) {
        break missingId;
      }

      id = R.id.list_photos;
      RecyclerView listPhotos = ViewBindings.findChildViewById(rootView, id);
      if (listPhotos == null) {
        break missingId;
      }

      id = R.id.lyBtnSubmit;
      LinearLayout lyBtnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (lyBtnSubmit == null) {
        break missingId;
      }

      id = R.id.lyCategory;
      LinearLayout lyCategory = ViewBindings.findChildViewById(rootView, id);
      if (lyCategory == null) {
        break missingId;
      }

      id = R.id.lyCostCodes;
      LinearLayout lyCostCodes = ViewBindings.findChildViewById(rootView, id);
      if (lyCostCodes == null) {
        break missingId;
      }

      id = R.id.lyExtraData;
      LinearLayout lyExtraData = ViewBindings.findChildViewById(rootView, id);
      if (lyExtraData == null) {
        break missingId;
      }

      id = R.id.lyProject;
      LinearLayout lyProject = ViewBindings.findChildViewById(rootView, id);
      if (lyProject == null) {
        break missingId;
      }

      id = R.id.lySubmit;
      LinearLayout lySubmit = ViewBindings.findChildViewById(rootView, id);
      if (lySubmit == null) {
        break missingId;
      }

      id = R.id.lyTag;
      LinearLayout lyTag = ViewBindings.findChildViewById(rootView, id);
      if (lyTag == null) {
        break missingId;
      }

      id = R.id.pageCounter;
      TextView pageCounter = ViewBindings.findChildViewById(rootView, id);
      if (pageCounter == null) {
        break missingId;
      }

      id = R.id.rlFloatMenu;
      RelativeLayout rlFloatMenu = ViewBindings.findChildViewById(rootView, id);
      if (rlFloatMenu == null) {
        break missingId;
      }

      id = R.id.snackbar;
      LinearLayout snackbar = ViewBindings.findChildViewById(rootView, id);
      if (snackbar == null) {
        break missingId;
      }

      id = R.id.textViewStitch;
      TextView textViewStitch = ViewBindings.findChildViewById(rootView, id);
      if (textViewStitch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvCategory;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tvCostCode;
      TextView tvCostCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCostCode == null) {
        break missingId;
      }

      id = R.id.tvExtraData;
      TextView tvExtraData = ViewBindings.findChildViewById(rootView, id);
      if (tvExtraData == null) {
        break missingId;
      }

      id = R.id.tvProject;
      TextView tvProject = ViewBindings.findChildViewById(rootView, id);
      if (tvProject == null) {
        break missingId;
      }

      id = R.id.tvSubmit;
      TextView tvSubmit = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      id = R.id.tvTag;
      TextView tvTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTag == null) {
        break missingId;
      }

      // Reached only when every lookup has succeeded; the root is cast again for the rootView
      // field, so rootView and coordinator end up as the same object.
      return new FragmentCropConfirmLensBinding((CoordinatorLayout) rootView, bottom,
          bottomBackground, btnStitch, btnSubmit, close, coordinator, fbAdd, fbCategory, fbCostCode,
          fbExtraData, fbProject, fbSubmit, fbTag, listPhotos, lyBtnSubmit, lyCategory,
          lyCostCodes, lyExtraData, lyProject, lySubmit, lyTag, pageCounter, rlFloatMenu, snackbar,
          textViewStitch, toolbar, tvCategory, tvCostCode, tvExtraData, tvProject, tvSubmit, tvTag);
    }
    // getResourceName turns the saved number into a full package, type and entry name, so the
    // message names the id; it can itself throw Resources.NotFoundException if the root's
    // resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent view in lookup order is reported, even when several are absent; the
    // exception is unchecked, so an uncaught failure stops the caller at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
