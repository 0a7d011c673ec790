/*
 * Wraps the inflated biometric_activity layout, whose root is a FrameLayout, and exposes it
 * through getRoot; no child views are bound. Both inflate methods end in bind, which only
 * null-checks and casts the root.
 */
package com.pelreren.costpoint.te.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.pelreren.costpoint.te.R;

public final class BiometricActivityBinding implements ViewBinding {
    private final FrameLayout rootView;

    private BiometricActivityBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static BiometricActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BiometricActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        // The view is inflated detached and then added by hand, so parent must be non-null
        // whenever attachToRoot is true.
        View root = inflater.inflate(R.layout.biometric_activity, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BiometricActivityBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root of any other type fails here with ClassCastException.
        return new BiometricActivityBinding((FrameLayout) rootView);
    }
}
