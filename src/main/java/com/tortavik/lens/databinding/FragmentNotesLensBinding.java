/*
 * Binds the notes layout's CoordinatorLayout root, a button, two text-input fields with their
 * enclosing layouts, a toolbar and an app bar to typed fields. inflate produces the tree and hands
 * it to bind. bind looks up the seven children in field order and either builds the binding or
 * throws, naming the first id it did not find.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.tortavik.lens.R;

public final class FragmentNotesLensBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnExtraData;

  /**
   * The field name and the id it is found by differ: this field is edtExternalId, while the lookup
   * uses edit_external_id, and a failure message shows the id's name.
   */
  @NonNull
  public final TextInputEditText edtExternalId;

  @NonNull
  public final TextInputLayout edtExternalIdLyt;

  @NonNull
  public final TextInputEditText editTextNotes;

  @NonNull
  public final TextInputLayout editTextNotesLyt;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  private FragmentNotesLensBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button btnExtraData, @NonNull TextInputEditText edtExternalId,
      @NonNull TextInputLayout edtExternalIdLyt, @NonNull TextInputEditText editTextNotes,
      @NonNull TextInputLayout editTextNotesLyt, @NonNull MaterialToolbar toolbar,
      @NonNull AppBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.btnExtraData = btnExtraData;
    this.edtExternalId = edtExternalId;
    this.edtExternalIdLyt = edtExternalIdLyt;
    this.editTextNotes = editTextNotes;
    this.editTextNotesLyt = editTextNotesLyt;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, the parent must be non-null, since parent.addView is called on it
   * directly after inflation.
   */
  @NonNull
  public static FragmentNotesLensBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the returned view is the layout's root rather than the parent; the
    // parent still supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_notes_lens, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotesLensBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so after an early exit it holds the id that failed.
    int id;
    missingId: {
      id = R.id.btn_extra_data;
      Button btnExtraData = ViewBindings.findChildViewById(rootView, id);
      if (btnExtraData == null) {
        break missingId;
      }

      // Searches the root's descendants only; if nothing is found, the block exits and the message
      // names this id.
      id = R.id.edit_external_id;
      TextInputEditText edtExternalId = ViewBindings.findChildViewById(rootView, id);
      if (edtExternalId == null) {
        break missingId;
      }

      id = R.id.edit_external_id_lyt;
      TextInputLayout edtExternalIdLyt = ViewBindings.findChildViewById(rootView, id);
      if (edtExternalIdLyt == null) {
        break missingId;
      }

      id = R.id.edit_text_notes;
      TextInputEditText editTextNotes = ViewBindings.findChildViewById(rootView, id);
      if (editTextNotes == null) {
        break missingId;
      }

      id = R.id.edit_text_notes_lyt;
      TextInputLayout editTextNotesLyt = ViewBindings.findChildViewById(rootView, id);
      if (editTextNotesLyt == null) {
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

      // The root is cast only after all seven lookups, so a root of another ViewGroup type passes
      // them and then throws ClassCastException here.
      return new FragmentNotesLensBinding((CoordinatorLayout) rootView, btnExtraData, edtExternalId,
          edtExternalIdLyt, editTextNotes, editTextNotesLyt, toolbar, toolbarLayout);
    }
    // Turns the failing id into its package, type and entry name, so the exception reports a
    // readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
