/*
 * Binds a card section layout whose views are inflated directly into a given parent, giving typed
 * access to its card container and title text. inflate adds the layout's views to the parent and
 * then binds the parent itself, so the holder's root is that parent rather than a new view.
 */
package com.renvodex.android.te2.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvodex.android.te2.user.R;

import java.util.Objects;

public final class Te2UserItemCardViewSectionBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final CardView itemContent;

    @NonNull
    public final TextView titleTextView;

    private Te2UserItemCardViewSectionBinding(@NonNull View rootView, @NonNull CardView itemContent,
            @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.itemContent = itemContent;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static Te2UserItemCardViewSectionBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Checked first because the layout is always attached to parent and parent becomes the
        // root; a null parent fails here with the message "parent".
        Objects.requireNonNull(parent, "parent");
        // The two-argument inflate attaches the new views to parent, and its return value is not
        // kept because bind works from parent.
        inflater.inflate(R.layout.te2_user_item_card_view_section, parent);
        return bind(parent);
    }

    @NonNull
    public static Te2UserItemCardViewSectionBinding bind(@NonNull View rootView) {
        // id records which lookup is running, so the error below names the first view not found,
        // with the card checked before the title.
        int id;
        missingId: {
            id = R.id.item_content;
            CardView itemContent = ViewBindings.findChildViewById(rootView, id);
            if (itemContent == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            return new Te2UserItemCardViewSectionBinding(rootView, itemContent, titleTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
