/*
 * Binds the finger-crop layout's ConstraintLayout root and eight child views to typed fields.
 * inflate builds the tree and passes its root to bind. bind looks up the children from
 * appBarLayout through topAppBar in field order, throws at the first id not found among the root's
 * descendants, and otherwise builds the binding through the private constructor.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.canhub.cropper.CropImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.tortavik.lens.R;
import com.tortavik.lens.customviews.fingercropview.PaintCropView;

/**
 * Holds references only: each field is the live view inside the tree, so changes made through
 * cropImageView or paintCropView act on the displayed layout.
 */
public final class FragmentFingerCropLensBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final AppCompatButton btnSave;

  @NonNull
  public final FrameLayout btnSaveContainer;

  @NonNull
  public final CropImageView cropImageView;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final PaintCropView paintCropView;

  @NonNull
  public final MaterialToolbar topAppBar;

  private FragmentFingerCropLensBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull AppCompatButton btnSave,
      @NonNull FrameLayout btnSaveContainer, @NonNull CropImageView cropImageView,
      @NonNull FrameLayout imageContainer, @NonNull ImageView imageView,
      @NonNull PaintCropView paintCropView, @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnSave = btnSave;
    this.btnSaveContainer = btnSaveContainer;
    this.cropImageView = cropImageView;
    this.imageContainer = imageContainer;
    this.imageView = imageView;
    this.paintCropView = paintCropView;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null because parent.addView is called on it;
   * the layout is inflated unattached, so the layout's own root is what gets returned and bound.
   */
  @NonNull
  public static FragmentFingerCropLensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_finger_crop_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFingerCropLensBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so that after an early exit the message below can name the
    // first view that was not found.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      // Searches only below the root; if the root is not a ViewGroup, nothing is found and the
      // call fails here, naming this id.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btn_save;
      AppCompatButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_save_container;
      FrameLayout btnSaveContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveContainer == null) {
        break missingId;
      }

      id = R.id.crop_image_view;
      CropImageView cropImageView = ViewBindings.findChildViewById(rootView, id);
      if (cropImageView == null) {
        break missingId;
      }

      id = R.id.image_container;
      FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.paintCropView;
      // A view found under this id but of a different type does not break out of the block; the
      // implicit cast on assignment throws ClassCastException instead.
      PaintCropView paintCropView = ViewBindings.findChildViewById(rootView, id);
      if (paintCropView == null) {
        break missingId;
      }

      id = R.id.top_app_bar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every child has been found, so a
      // root of another type throws ClassCastException at this point.
      return new FragmentFingerCropLensBinding((ConstraintLayout) rootView, appBarLayout, btnSave,
          btnSaveContainer, cropImageView, imageContainer, imageView, paintCropView, topAppBar);
    }
    // Converts the last id tried into its resource name for the message; if appBarLayout alone is
    // absent, for example, the message names that id, since it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
