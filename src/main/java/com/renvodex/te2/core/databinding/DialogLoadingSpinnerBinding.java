/*
 * Binds the loading spinner dialog layout, which is inflated straight into a caller-supplied
 * parent and exposes only its progress bar. inflate attaches the layout to parent and binds
 * parent, so getRoot returns the caller's container. bind on any other view succeeds only if a
 * view with the progress bar id lies under it.
 */
package com.renvodex.te2.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvodex.te2.core.R;

import java.util.Objects;

public final class DialogLoadingSpinnerBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final ProgressBar progressBar;

    private DialogLoadingSpinnerBinding(@NonNull View rootView, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogLoadingSpinnerBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // parent is required because it becomes the root; a null parent is rejected here with the
        // message "parent" before any inflation.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.dialog_loading_spinner, parent);
        return bind(parent);
    }

    @NonNull
    public static DialogLoadingSpinnerBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            return new DialogLoadingSpinnerBinding(rootView, progressBar);
        }
        // Reached only when the single lookup returned null, so the message always names the
        // progress bar id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
