/*
 * Binds the bottomsheet_settings_lens layout into twenty-three public final fields: four
 * LinearLayout containers, four MaterialCardView cards, thirteen Switch toggles, a version
 * TextView and the CoordinatorLayout root again as layout. inflate turns the layout into a view
 * tree and hands its root to bind, which resolves the twenty-two child ids one after another,
 * casts the root, and passes all twenty-four views positionally to the private constructor. The
 * first id that finds no view aborts the remaining lookups and raises a NullPointerException
 * carrying that id's resource name. Every field is set once, in the constructor.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.tortavik.lens.R;

public final class SettingsBottomSheetBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; it is the same object as the public layout field.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout afterScanCloseCameraContainer;

  @NonNull
  public final LinearLayout autoCaptureLayout;

  @NonNull
  public final LinearLayout browseContainer;

  @NonNull
  public final LinearLayout btnBrowse;

  @NonNull
  public final MaterialCardView collectUpfrontCard;

  @NonNull
  public final MaterialCardView configurationCard;

  @NonNull
  public final MaterialCardView featuresCard;

  @NonNull
  public final MaterialCardView importCard;

  /**
   * Not a child lookup: bind fills this with the root itself, cast to CoordinatorLayout.
   */
  @NonNull
  public final CoordinatorLayout layout;

  /**
   * Each toggle is typed as the framework android.widget.Switch, so a view under these ids that is
   * not a Switch or subclass fails the typed assignment in bind.
   */
  @NonNull
  public final Switch switchAfterCloseCamera;

  @NonNull
  public final Switch switchAutoBlurDetection;

  @NonNull
  public final Switch switchAutoDocumentDetectCrop;

  @NonNull
  public final Switch switchAutoGlareDetection;

  @NonNull
  public final Switch switchAutoLightDetection;

  @NonNull
  public final Switch switchBackup;

  @NonNull
  public final Switch switchCollectCategory;

  @NonNull
  public final Switch switchCollectCostCodes;

  @NonNull
  public final Switch switchCollectExternalId;

  @NonNull
  public final Switch switchCollectNotes;

  @NonNull
  public final Switch switchCollectProject;

  @NonNull
  public final Switch switchCollectTag;

  @NonNull
  public final Switch switchHandsFree;

  @NonNull
  public final TextView txtVersion;

  /**
   * Arguments are positional: thirteen are Switch and four are MaterialCardView, so two same-typed
   * arguments swapped in the call from bind still compile but bind each field to the wrong view.
   */
  private SettingsBottomSheetBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout afterScanCloseCameraContainer,
      @NonNull LinearLayout autoCaptureLayout, @NonNull LinearLayout browseContainer,
      @NonNull LinearLayout btnBrowse, @NonNull MaterialCardView collectUpfrontCard,
      @NonNull MaterialCardView configurationCard, @NonNull MaterialCardView featuresCard,
      @NonNull MaterialCardView importCard, @NonNull CoordinatorLayout layout,
      @NonNull Switch switchAfterCloseCamera, @NonNull Switch switchAutoBlurDetection,
      @NonNull Switch switchAutoDocumentDetectCrop, @NonNull Switch switchAutoGlareDetection,
      @NonNull Switch switchAutoLightDetection, @NonNull Switch switchBackup,
      @NonNull Switch switchCollectCategory, @NonNull Switch switchCollectCostCodes,
      @NonNull Switch switchCollectExternalId, @NonNull Switch switchCollectNotes,
      @NonNull Switch switchCollectProject, @NonNull Switch switchCollectTag,
      @NonNull Switch switchHandsFree, @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.afterScanCloseCameraContainer = afterScanCloseCameraContainer;
    this.autoCaptureLayout = autoCaptureLayout;
    this.browseContainer = browseContainer;
    this.btnBrowse = btnBrowse;
    this.collectUpfrontCard = collectUpfrontCard;
    this.configurationCard = configurationCard;
    this.featuresCard = featuresCard;
    this.importCard = importCard;
    this.layout = layout;
    this.switchAfterCloseCamera = switchAfterCloseCamera;
    this.switchAutoBlurDetection = switchAutoBlurDetection;
    this.switchAutoDocumentDetectCrop = switchAutoDocumentDetectCrop;
    this.switchAutoGlareDetection = switchAutoGlareDetection;
    this.switchAutoLightDetection = switchAutoLightDetection;
    this.switchBackup = switchBackup;
    this.switchCollectCategory = switchCollectCategory;
    this.switchCollectCostCodes = switchCollectCostCodes;
    this.switchCollectExternalId = switchCollectExternalId;
    this.switchCollectNotes = switchCollectNotes;
    this.switchCollectProject = switchCollectProject;
    this.switchCollectTag = switchCollectTag;
    this.switchHandsFree = switchHandsFree;
    this.txtVersion = txtVersion;
  }

  /**
   * Returns the root cast in bind; it is the same object as layout, so either reference reaches
   * the same view.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This class offers only the three-argument inflate; parent is passed so the inflater can
    // build matching layout params, while attaching stays a separate addView that needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.bottomsheet_settings_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBottomSheetBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run containers first, then cards, then switches, then the version label; with
      // several ids missing, the earliest in this sequence is the one the exception names.
      id = R.id.after_scan_close_camera_container;
      LinearLayout afterScanCloseCameraContainer = ViewBindings.findChildViewById(rootView, id);
      if (afterScanCloseCameraContainer == null) {
        break missingId;
      }

      id = R.id.auto_capture_layout;
      LinearLayout autoCaptureLayout = ViewBindings.findChildViewById(rootView, id);
      if (autoCaptureLayout == null) {
        break missingId;
      }

      id = R.id.browse_container;
      LinearLayout browseContainer = ViewBindings.findChildViewById(rootView, id);
      if (browseContainer == null) {
        break missingId;
      }

      id = R.id.btn_browse;
      LinearLayout btnBrowse = ViewBindings.findChildViewById(rootView, id);
      if (btnBrowse == null) {
        break missingId;
      }

      id = R.id.collect_upfront_card;
      MaterialCardView collectUpfrontCard = ViewBindings.findChildViewById(rootView, id);
      if (collectUpfrontCard == null) {
        break missingId;
      }

      id = R.id.configuration_card;
      MaterialCardView configurationCard = ViewBindings.findChildViewById(rootView, id);
      if (configurationCard == null) {
        break missingId;
      }

      id = R.id.features_card;
      MaterialCardView featuresCard = ViewBindings.findChildViewById(rootView, id);
      if (featuresCard == null) {
        break missingId;
      }

      id = R.id.import_card;
      MaterialCardView importCard = ViewBindings.findChildViewById(rootView, id);
      if (importCard == null) {
        break missingId;
      }

      // The root is cast only after the eight container and card lookups succeed, so a root of
      // another type reports a missing container or card id first if one is absent, and otherwise
      // fails here with ClassCastException.
      CoordinatorLayout layout = (CoordinatorLayout) rootView;

      id = R.id.switch_after_close_camera;
      // Each switch step reuses id so that a null result leaves the failing switch's id in place
      // for the message; all later switches go unchecked.
      Switch switchAfterCloseCamera = ViewBindings.findChildViewById(rootView, id);
      if (switchAfterCloseCamera == null) {
        break missingId;
      }

      id = R.id.switch_auto_blur_detection;
      Switch switchAutoBlurDetection = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoBlurDetection == null) {
        break missingId;
      }

      id = R.id.switch_auto_document_detect_crop;
      Switch switchAutoDocumentDetectCrop = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoDocumentDetectCrop == null) {
        break missingId;
      }

      id = R.id.switch_auto_glare_detection;
      Switch switchAutoGlareDetection = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoGlareDetection == null) {
        break missingId;
      }

      // A missing light-detection switch stops binding here even when every earlier view was
      // found, so those earlier finds are discarded.
      id = R.id.switch_auto_light_detection;
      Switch switchAutoLightDetection = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoLightDetection == null) {
        break missingId;
      }

      id = R.id.switch_backup;
      Switch switchBackup = ViewBindings.findChildViewById(rootView, id);
      if (switchBackup == null) {
        break missingId;
      }

      // The six collect switches are looked up together; any one missing stops binding before
      // switch_hands_free and the version label are tried.
      id = R.id.switch_collect_category;
      Switch switchCollectCategory = ViewBindings.findChildViewById(rootView, id);
      if (switchCollectCategory == null) {
        break missingId;
      }

      id = R.id.switch_collect_cost_codes;
      Switch switchCollectCostCodes = ViewBindings.findChildViewById(rootView, id);
      if (switchCollectCostCodes == null) {
        break missingId;
      }

      id = R.id.switch_collect_external_id;
      Switch switchCollectExternalId = ViewBindings.findChildViewById(rootView, id);
      if (switchCollectExternalId == null) {
        break missingId;
      }

      id = R.id.switch_collect_notes;
      Switch switchCollectNotes = ViewBindings.findChildViewById(rootView, id);
      if (switchCollectNotes == null) {
        break missingId;
      }

      id = R.id.switch_collect_project;
      Switch switchCollectProject = ViewBindings.findChildViewById(rootView, id);
      if (switchCollectProject == null) {
        break missingId;
      }

      id = R.id.switch_collect_tag;
      Switch switchCollectTag = ViewBindings.findChildViewById(rootView, id);
      if (switchCollectTag == null) {
        break missingId;
      }

      id = R.id.switch_hands_free;
      Switch switchHandsFree = ViewBindings.findChildViewById(rootView, id);
      if (switchHandsFree == null) {
        break missingId;
      }

      // The version label's id is txt_tortavik_version while the field is txtVersion; renaming the
      // id must update this line.
      id = R.id.txt_tortavik_version;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      // Argument order here must mirror the constructor's parameter list; the root appears twice,
      // as rootView and as layout.
      return new SettingsBottomSheetBinding((CoordinatorLayout) rootView,
          afterScanCloseCameraContainer, autoCaptureLayout, browseContainer, btnBrowse,
          collectUpfrontCard, configurationCard, featuresCard, importCard, layout,
          switchAfterCloseCamera, switchAutoBlurDetection, switchAutoDocumentDetectCrop,
          switchAutoGlareDetection, switchAutoLightDetection, switchBackup, switchCollectCategory,
          switchCollectCostCodes, switchCollectExternalId, switchCollectNotes,
          switchCollectProject, switchCollectTag, switchHandsFree, txtVersion);
    }
    // With, say, switch_backup absent, id still holds R.id.switch_backup, so the message ends in
    // id/switch_backup and the later lookups never ran.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
