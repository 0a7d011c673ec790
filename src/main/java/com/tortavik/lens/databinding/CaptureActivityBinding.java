/*
 * Binds the activity_capture_lens layout, rooted at a CoordinatorLayout, to typed fields for a
 * loading indicator, a progress frame and a content frame. Both inflate methods end in bind, which
 * looks up each child by id and throws if one is missing, so a returned binding never holds a null
 * field. The root view is exposed twice, through getRoot and through the coordinator field, and
 * both refer to the same object.
 */
package com.tortavik.lens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortavik.lens.R;
import com.tortavik.lens.customviews.loadindicator.LoadingIndicatorView;

public final class CaptureActivityBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final LoadingIndicatorView indicator;

    public final CoordinatorLayout coordinator;

    public final FrameLayout progress;

    public final FrameLayout content;

    private CaptureActivityBinding(CoordinatorLayout rootView, LoadingIndicatorView indicator, CoordinatorLayout coordinator, FrameLayout progress, FrameLayout content) {
        this.rootView = rootView;
        this.indicator = indicator;
        this.coordinator = coordinator;
        this.progress = progress;
        this.content = content;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }


    public static CaptureActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CaptureActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        // The view is inflated detached and the root is added by hand, so a null parent with
        // attachToRoot true throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_capture_lens, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Requires indicator, progress and tortavik_lens_lyt_content, checked in that order; the first
     * one missing is named in a NullPointerException.
     */
    public static CaptureActivityBinding bind(View rootView) {
        // id holds the resource id of the first child view that is missing
        int id;
        // Each failed lookup breaks out of this labeled block to the shared error path, skipping
        // the return. At that point id still holds the lookup that failed: if progress is absent,
        // id is R.id.progress and the message names that resource.
        missingId: {
            id = R.id.indicator;
            LoadingIndicatorView indicator = ViewBindings.findChildViewById(rootView, id);
            if (indicator == null) {
                break missingId;
            }

            // The root itself serves as coordinator, so this cast throws ClassCastException when
            // the layout root is not a CoordinatorLayout, before progress is ever looked up.
            CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

            id = R.id.progress;
            FrameLayout progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            // The content field maps to id tortavik_lens_lyt_content, so a search for an id named
            // content will not find this view.
            id = R.id.tortavik_lens_lyt_content;
            FrameLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            return new CaptureActivityBinding((CoordinatorLayout) rootView, indicator, coordinator, progress, content);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
