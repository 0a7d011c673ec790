/*
 * Connects the fragment_capture_lens layout to typed references: each named child view is looked
 * up once and held in a final field, so callers reach controls such as the capture button, preview
 * and flashlight toggles without searching the tree again. Instances come either from inflate,
 * which builds the view tree and then delegates to bind, or from bind called directly on a tree
 * that already exists. bind resolves every required id in a fixed order and either returns a fully
 * populated binding or throws naming the first id it could not find. One child, ly_stitching, is
 * wrapped in its own nested binding rather than stored as a raw view. Beyond these references and
 * the root the binding holds no state, and none of its fields change after construction.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortavik.lens.R;
import com.tortavik.lens.helpers.BoxCanvasView;

/**
 * Implements ViewBinding so generic code can obtain the root through getRoot; every public field
 * is final and set once in the private constructor, so a reference read from a binding stays the
 * same for that binding's lifetime.
 */
public final class FragmentCaptureLensBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same object bind received, narrowed
   * to ConstraintLayout by the cast made just before construction.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar autoCaptureProgressBar;

  @NonNull
  public final CardView backPreviewCounterPhotosContainer;

  @NonNull
  public final LinearLayout bottom;

  @NonNull
  public final ImageButton browseIcon;

  @NonNull
  public final ImageButton btnCapture;

  @NonNull
  public final CardView btnCircleBackPreview;

  @NonNull
  public final CardView btnCircleGallery;

  @NonNull
  public final ImageButton btnGallery;

  @NonNull
  public final ToggleButton btnZoom;

  @NonNull
  public final ConstraintLayout cameraControls;

  @NonNull
  public final PreviewView cameraPreview;

  @NonNull
  public final ImageView cameraPreviewBitmap;

  @NonNull
  public final ImageButton cancel;

  @NonNull
  public final TextView checkSideLabel;

  @NonNull
  public final ToggleButton chkFlashlight;

  @NonNull
  public final ToggleButton chkFlashlightSmall;

  @NonNull
  public final ImageView closeAnimation;

  @NonNull
  public final FrameLayout flCloseIcon;

  @NonNull
  public final FrameLayout flEmptyIcon;

  @NonNull
  public final FrameLayout flFlashlight;

  @NonNull
  public final FrameLayout flGallery;

  @NonNull
  public final FrameLayout flOptionsIcon;

  @NonNull
  public final LinearLayout flashlightSmall;

  @NonNull
  public final FrameLayout frameBackPreview;

  @NonNull
  public final BoxCanvasView hud;

  @NonNull
  public final ImageView imageCircleBackPreview;

  @NonNull
  public final ImageView imageCircleGallery;

  @NonNull
  public final AppCompatImageView imagePoweredBeTortavik;

  @NonNull
  public final ImageButton infoView;

  @NonNull
  public final FrameLayout loadingStub;

  /**
   * Holds a nested binding rather than a view: bind finds the ly_stitching view and passes it to
   * StitchingPreviewBinding.bind, so that layout's own children are reached through this object.
   */
  @NonNull
  public final StitchingPreviewBinding lyStitching;

  @NonNull
  public final ConstraintLayout lytLinear;

  @NonNull
  public final LinearLayout lytLinearGreenBox;

  @NonNull
  public final ImageButton options;

  @NonNull
  public final LinearLayout poweredBeTortavik;

  @NonNull
  public final RecyclerView recycleViewDocumentTypePicker;

  @NonNull
  public final ConstraintLayout rotateCardView;

  @NonNull
  public final ImageView rotateIcon;

  @NonNull
  public final LinearLayout snackbar;

  @NonNull
  public final TextView snackbarText;

  @NonNull
  public final ImageButton switchCamera;

  @NonNull
  public final TextView textViewClose;

  @NonNull
  public final LinearLayout top;

  @NonNull
  public final ImageView tourAnimationImage;

  @NonNull
  public final LinearLayout tourAnimationLayout;

  @NonNull
  public final TextView tvBackPreviewCounterLabel;

  @NonNull
  public final LinearLayout zoom;

  /**
   * Private so the only route to an instance is bind, which supplies a non-null value for every
   * parameter. The argument order must match the call in bind exactly, because many parameters
   * share a type and a swapped pair of same-typed views would still compile.
   */
  private FragmentCaptureLensBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar autoCaptureProgressBar,
      @NonNull CardView backPreviewCounterPhotosContainer, @NonNull LinearLayout bottom,
      @NonNull ImageButton browseIcon, @NonNull ImageButton btnCapture,
      @NonNull CardView btnCircleBackPreview, @NonNull CardView btnCircleGallery,
      @NonNull ImageButton btnGallery, @NonNull ToggleButton btnZoom,
      @NonNull ConstraintLayout cameraControls, @NonNull PreviewView cameraPreview,
      @NonNull ImageView cameraPreviewBitmap, @NonNull ImageButton cancel,
      @NonNull TextView checkSideLabel, @NonNull ToggleButton chkFlashlight,
      @NonNull ToggleButton chkFlashlightSmall, @NonNull ImageView closeAnimation,
      @NonNull FrameLayout flCloseIcon, @NonNull FrameLayout flEmptyIcon,
      @NonNull FrameLayout flFlashlight, @NonNull FrameLayout flGallery,
      @NonNull FrameLayout flOptionsIcon, @NonNull LinearLayout flashlightSmall,
      @NonNull FrameLayout frameBackPreview, @NonNull BoxCanvasView hud,
      @NonNull ImageView imageCircleBackPreview, @NonNull ImageView imageCircleGallery,
      @NonNull AppCompatImageView imagePoweredBeTortavik, @NonNull ImageButton infoView,
      @NonNull FrameLayout loadingStub, @NonNull StitchingPreviewBinding lyStitching,
      @NonNull ConstraintLayout lytLinear, @NonNull LinearLayout lytLinearGreenBox,
      @NonNull ImageButton options, @NonNull LinearLayout poweredBeTortavik,
      @NonNull RecyclerView recycleViewDocumentTypePicker,
      @NonNull ConstraintLayout rotateCardView, @NonNull ImageView rotateIcon,
      @NonNull LinearLayout snackbar, @NonNull TextView snackbarText,
      @NonNull ImageButton switchCamera, @NonNull TextView textViewClose, @NonNull LinearLayout top,
      @NonNull ImageView tourAnimationImage, @NonNull LinearLayout tourAnimationLayout,
      @NonNull TextView tvBackPreviewCounterLabel, @NonNull LinearLayout zoom) {
    // Plain assignments with no checks; non-null values are guaranteed only because bind breaks
    // out on the first null before it ever reaches the constructor.
    this.rootView = rootView;
    this.autoCaptureProgressBar = autoCaptureProgressBar;
    this.backPreviewCounterPhotosContainer = backPreviewCounterPhotosContainer;
    this.bottom = bottom;
    this.browseIcon = browseIcon;
    this.btnCapture = btnCapture;
    this.btnCircleBackPreview = btnCircleBackPreview;
    this.btnCircleGallery = btnCircleGallery;
    this.btnGallery = btnGallery;
    this.btnZoom = btnZoom;
    this.cameraControls = cameraControls;
    this.cameraPreview = cameraPreview;
    this.cameraPreviewBitmap = cameraPreviewBitmap;
    this.cancel = cancel;
    this.checkSideLabel = checkSideLabel;
    this.chkFlashlight = chkFlashlight;
    this.chkFlashlightSmall = chkFlashlightSmall;
    this.closeAnimation = closeAnimation;
    this.flCloseIcon = flCloseIcon;
    this.flEmptyIcon = flEmptyIcon;
    this.flFlashlight = flFlashlight;
    this.flGallery = flGallery;
    this.flOptionsIcon = flOptionsIcon;
    this.flashlightSmall = flashlightSmall;
    this.frameBackPreview = frameBackPreview;
    this.hud = hud;
    this.imageCircleBackPreview = imageCircleBackPreview;
    this.imageCircleGallery = imageCircleGallery;
    this.imagePoweredBeTortavik = imagePoweredBeTortavik;
    this.infoView = infoView;
    this.loadingStub = loadingStub;
    this.lyStitching = lyStitching;
    this.lytLinear = lytLinear;
    this.lytLinearGreenBox = lytLinearGreenBox;
    this.options = options;
    this.poweredBeTortavik = poweredBeTortavik;
    this.recycleViewDocumentTypePicker = recycleViewDocumentTypePicker;
    this.rotateCardView = rotateCardView;
    this.rotateIcon = rotateIcon;
    this.snackbar = snackbar;
    this.snackbarText = snackbarText;
    this.switchCamera = switchCamera;
    this.textViewClose = textViewClose;
    this.top = top;
    this.tourAnimationImage = tourAnimationImage;
    this.tourAnimationLayout = tourAnimationLayout;
    this.tvBackPreviewCounterLabel = tvBackPreviewCounterLabel;
    this.zoom = zoom;
  }

  /**
   * Returns the view that was passed to bind, not the parent given to inflate, even when
   * attachToParent was true.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout and binds it in one step. When attachToParent is true, parent must be
   * non-null because addView is called on it; when it is false, the inflater uses parent only to
   * build layout parameters, so it may be null.
   */
  @NonNull
  public static FragmentCaptureLensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout's own root instead of parent; bind needs
    // that root, so attaching is done separately on the next lines.
    View root = inflater.inflate(R.layout.fragment_capture_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a required id is missing the exception is thrown with
    // the inflated root already added to parent.
    return bind(root);
  }

  /**
   * Resolves each required child under rootView and builds the binding only if all of them are
   * present. For example, if neither btn_capture nor zoom exists, the exception names btn_capture,
   * because its lookup runs first and the block is left at that point; later ids are never
   * checked.
   */
  @NonNull
  public static FragmentCaptureLensBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    // Labeled block: any break missingId skips the return and lands on the error path below, which
    // reads the id of the lookup that failed. The label shares its name with the String declared
    // after the block; Java keeps labels and variables in separate namespaces, so the two do not
    // clash.
    missingId: {
      id = R.id.auto_capture_progress_bar;
      // findChildViewById returns the match through a generic return type, so a view with this id
      // but an unrelated class would fail with ClassCastException at this assignment rather than
      // with the missing-view message.
      ProgressBar autoCaptureProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (autoCaptureProgressBar == null) {
        break missingId;
      }

      id = R.id.back_preview_counter_photos_container;
      CardView backPreviewCounterPhotosContainer = ViewBindings.findChildViewById(rootView, id);
      if (backPreviewCounterPhotosContainer == null) {
        break missingId;
      }

      id = R.id.bottom;
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.browse_icon;
      ImageButton browseIcon = ViewBindings.findChildViewById(rootView, id);
      if (browseIcon == null) {
        break missingId;
      }

      id = R.id.btn_capture;
      ImageButton btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btn_circle_back_preview;
      CardView btnCircleBackPreview = ViewBindings.findChildViewById(rootView, id);
      if (btnCircleBackPreview == null) {
        break missingId;
      }

      id = R.id.btn_circle_gallery;
      CardView btnCircleGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnCircleGallery == null) {
        break missingId;
      }

      id = R.id.btn_gallery;
      ImageButton btnGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnGallery == null) {
        break missingId;
      }

      id = R.id.btn_zoom;
      ToggleButton btnZoom = ViewBindings.findChildViewById(rootView, id);
      if (btnZoom == null) {
        break missingId;
      }

      id = R.id.camera_controls;
      ConstraintLayout cameraControls = ViewBindings.findChildViewById(rootView, id);
      if (cameraControls == null) {
        break missingId;
      }

      id = R.id.camera_preview;
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.camera_preview_bitmap;
      ImageView cameraPreviewBitmap = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreviewBitmap == null) {
        break missingId;
      }

      id = R.id.cancel;
      ImageButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.checkSideLabel;
      TextView checkSideLabel = ViewBindings.findChildViewById(rootView, id);
      if (checkSideLabel == null) {
        break missingId;
      }

      id = R.id.chk_flashlight;
      ToggleButton chkFlashlight = ViewBindings.findChildViewById(rootView, id);
      if (chkFlashlight == null) {
        break missingId;
      }

      id = R.id.chk_flashlight_small;
      ToggleButton chkFlashlightSmall = ViewBindings.findChildViewById(rootView, id);
      if (chkFlashlightSmall == null) {
        break missingId;
      }

      id = R.id.close_animation;
      ImageView closeAnimation = ViewBindings.findChildViewById(rootView, id);
      if (closeAnimation == null) {
        break missingId;
      }

      id = R.id.fl_close_icon;
      FrameLayout flCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (flCloseIcon == null) {
        break missingId;
      }

      id = R.id.fl_empty_icon;
      FrameLayout flEmptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (flEmptyIcon == null) {
        break missingId;
      }

      id = R.id.fl_flashlight;
      FrameLayout flFlashlight = ViewBindings.findChildViewById(rootView, id);
      if (flFlashlight == null) {
        break missingId;
      }

      id = R.id.fl_gallery;
      FrameLayout flGallery = ViewBindings.findChildViewById(rootView, id);
      if (flGallery == null) {
        break missingId;
      }

      id = R.id.fl_options_icon;
      FrameLayout flOptionsIcon = ViewBindings.findChildViewById(rootView, id);
      if (flOptionsIcon == null) {
        break missingId;
      }

      id = R.id.flashlight_small;
      LinearLayout flashlightSmall = ViewBindings.findChildViewById(rootView, id);
      if (flashlightSmall == null) {
        break missingId;
      }

      id = R.id.frame_back_preview;
      FrameLayout frameBackPreview = ViewBindings.findChildViewById(rootView, id);
      if (frameBackPreview == null) {
        break missingId;
      }

      id = R.id.hud;
      BoxCanvasView hud = ViewBindings.findChildViewById(rootView, id);
      if (hud == null) {
        break missingId;
      }

      id = R.id.image_circle_back_preview;
      ImageView imageCircleBackPreview = ViewBindings.findChildViewById(rootView, id);
      if (imageCircleBackPreview == null) {
        break missingId;
      }

      id = R.id.image_circle_gallery;
      ImageView imageCircleGallery = ViewBindings.findChildViewById(rootView, id);
      if (imageCircleGallery == null) {
        break missingId;
      }

      id = R.id.image_powered_be_tortavik;
      AppCompatImageView imagePoweredBeTortavik = ViewBindings.findChildViewById(rootView, id);
      if (imagePoweredBeTortavik == null) {
        break missingId;
      }

      id = R.id.info_view;
      ImageButton infoView = ViewBindings.findChildViewById(rootView, id);
      if (infoView == null) {
        break missingId;
      }

      id = R.id.loading_stub;
      FrameLayout loadingStub = ViewBindings.findChildViewById(rootView, id);
      if (loadingStub == null) {
        break missingId;
      }

      id = R.id.ly_stitching;
      // Looked up as a plain View because its concrete type matters only to the nested binding
      // created on the next line.
      View lyStitching = ViewBindings.findChildViewById(rootView, id);
      if (lyStitching == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so any exception raised while binding the nested layout
      // surfaces before later ids such as lyt_linear are checked.
      StitchingPreviewBinding binding_lyStitching = StitchingPreviewBinding.bind(lyStitching);

      id = R.id.lyt_linear;
      ConstraintLayout lytLinear = ViewBindings.findChildViewById(rootView, id);
      if (lytLinear == null) {
        break missingId;
      }

      id = R.id.lyt_linear_green_box;
      LinearLayout lytLinearGreenBox = ViewBindings.findChildViewById(rootView, id);
      if (lytLinearGreenBox == null) {
        break missingId;
      }

      id = R.id.options;
      ImageButton options = ViewBindings.findChildViewById(rootView, id);
      if (options == null) {
        break missingId;
      }

      id = R.id.powered_be_tortavik;
      LinearLayout poweredBeTortavik = ViewBindings.findChildViewById(rootView, id);
      if (poweredBeTortavik == null) {
        break missingId;
      }

      id = R.id.recycle_view_document_type_picker;
      RecyclerView recycleViewDocumentTypePicker = ViewBindings.findChildViewById(rootView, id);
      if (recycleViewDocumentTypePicker == null) {
        break missingId;
      }

      id = R.id.rotate_card_view;
      ConstraintLayout rotateCardView = ViewBindings.findChildViewById(rootView, id);
      if (rotateCardView == null) {
        break missingId;
      }

      id = R.id.rotate_icon;
      ImageView rotateIcon = ViewBindings.findChildViewById(rootView, id);
      if (rotateIcon == null) {
        break missingId;
      }

      id = R.id.snackbar;
      LinearLayout snackbar = ViewBindings.findChildViewById(rootView, id);
      if (snackbar == null) {
        break missingId;
      }

      id = R.id.snackbar_text;
      TextView snackbarText = ViewBindings.findChildViewById(rootView, id);
      if (snackbarText == null) {
        break missingId;
      }

      id = R.id.switch_camera;
      ImageButton switchCamera = ViewBindings.findChildViewById(rootView, id);
      if (switchCamera == null) {
        break missingId;
      }

      id = R.id.textViewClose;
      TextView textViewClose = ViewBindings.findChildViewById(rootView, id);
      if (textViewClose == null) {
        break missingId;
      }

      id = R.id.top;
      LinearLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.tour_animation_image;
      ImageView tourAnimationImage = ViewBindings.findChildViewById(rootView, id);
      if (tourAnimationImage == null) {
        break missingId;
      }

      id = R.id.tour_animation_layout;
      LinearLayout tourAnimationLayout = ViewBindings.findChildViewById(rootView, id);
      if (tourAnimationLayout == null) {
        break missingId;
      }

      id = R.id.tv_back_preview_counter_label;
      TextView tvBackPreviewCounterLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvBackPreviewCounterLabel == null) {
        break missingId;
      }

      id = R.id.zoom;
      LinearLayout zoom = ViewBindings.findChildViewById(rootView, id);
      if (zoom == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast requires the view passed to bind to be
      // a ConstraintLayout itself; any other root type throws ClassCastException here, after all
      // of its children were already found.
      return new FragmentCaptureLensBinding((ConstraintLayout) rootView, autoCaptureProgressBar,
          backPreviewCounterPhotosContainer, bottom, browseIcon, btnCapture, btnCircleBackPreview,
          btnCircleGallery, btnGallery, btnZoom, cameraControls, cameraPreview, cameraPreviewBitmap,
          cancel, checkSideLabel, chkFlashlight, chkFlashlightSmall, closeAnimation, flCloseIcon,
          flEmptyIcon, flFlashlight, flGallery, flOptionsIcon, flashlightSmall, frameBackPreview,
          hud, imageCircleBackPreview, imageCircleGallery, imagePoweredBeTortavik, infoView,
          loadingStub, binding_lyStitching, lytLinear, lytLinearGreenBox, options, poweredBeTortavik,
          recycleViewDocumentTypePicker, rotateCardView, rotateIcon, snackbar, snackbarText,
          switchCamera, textViewClose, top, tourAnimationImage, tourAnimationLayout,
          tvBackPreviewCounterLabel, zoom);
    }
    // Runs only after a break, with id still holding the value set just before the failed lookup;
    // getResourceName turns it into a full resource name of the form package:type/entry for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name from the line above; for example, a missing
    // btn_capture yields a message ending in id/btn_capture. Nothing is returned on this path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
