/*
 * Binds a small tag layout of icon, label and value around a ConstraintLayout root and hands those
 * views to callers as typed fields. Inflation builds the layout detached, optionally appends it to
 * a parent, and then bind resolves the icon, label and value by id in that order. The root is
 * bound twice, as the private rootView behind getRoot and as tagRootCl, so both refer to the same
 * layout. A missing icon, label or value makes bind throw, naming the first one absent.
 */
package com.renvodex.te2.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvodex.te2.core.R;

public final class ViewCustomTag2Binding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView tagIconIv;

    @NonNull
    public final TextView tagLabelTv;

    /**
     * Same object as the root returned by getRoot, filled by a cast in bind rather than by a
     * lookup.
     */
    @NonNull
    public final ConstraintLayout tagRootCl;

    @NonNull
    public final TextView tagValueTv;

    private ViewCustomTag2Binding(@NonNull ConstraintLayout rootView, @NonNull ImageView tagIconIv,
            @NonNull TextView tagLabelTv, @NonNull ConstraintLayout tagRootCl,
            @NonNull TextView tagValueTv) {
        this.rootView = rootView;
        this.tagIconIv = tagIconIv;
        this.tagLabelTv = tagLabelTv;
        this.tagRootCl = tagRootCl;
        this.tagValueTv = tagValueTv;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewCustomTag2Binding inflate(@NonNull LayoutInflater inflater) {
        // Detached inflation: with no parent the root is returned unattached, and attachToParent
        // is false.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewCustomTag2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here so inflate returns the layout's own root; with
        // attachToParent true that root is then added to parent as its last child.
        View root = inflater.inflate(R.layout.view_custom_tag_2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewCustomTag2Binding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.tag_icon_iv;
            ImageView tagIconIv = ViewBindings.findChildViewById(rootView, id);
            if (tagIconIv == null) {
                break missingId;
            }

            id = R.id.tag_label_tv;
            TextView tagLabelTv = ViewBindings.findChildViewById(rootView, id);
            if (tagLabelTv == null) {
                break missingId;
            }

            // Cast instead of looked up, so id still holds the label id; a root that is not a
            // ConstraintLayout throws ClassCastException here.
            ConstraintLayout tagRootCl = (ConstraintLayout) rootView;

            id = R.id.tag_value_tv;
            TextView tagValueTv = ViewBindings.findChildViewById(rootView, id);
            if (tagValueTv == null) {
                break missingId;
            }

            return new ViewCustomTag2Binding((ConstraintLayout) rootView, tagIconIv, tagLabelTv,
                    tagRootCl, tagValueTv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
