/*
 * Wraps a divider view that is already inflated and looks nothing up, so bind accepts any View and
 * getRoot returns that same instance.
 */
package com.renvodex.android.te2.user.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the view of view_divider, a single View with no children.
 */
public final class ViewDividerBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    /**
     * Private: instances come only from bind.
     */
    private ViewDividerBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewDividerBinding bind(@NonNull View rootView) {
        return new ViewDividerBinding(rootView);
    }
}
