/*
 * Inflates one layout into itself and reads or writes the label and value text through the
 * binding; every icon accessor also makes the icon visible, and nothing here hides it again.
 */
package com.renvodex.te2.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.renvodex.te2.core.databinding.ViewCustomTag2Binding;

/**
 * A tag with an optional icon, a label and a value, as on event lists and event details.
 */
public class CustomTagView2 extends FrameLayout {

    private final ViewCustomTag2Binding binding;

    public CustomTagView2(Context context) {
        // Each shorter constructor delegates down to the three-argument one, so the binding is
        // always created.
        this(context, null);
    }

    public CustomTagView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTagView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = ViewCustomTag2Binding.inflate(LayoutInflater.from(context), this, true);
    }

    /**
     * Returns the view for callers to load an image into; it is made visible first, even if no
     * image is ever set.
     */
    public ImageView getIconImageView() {
        binding.tagIconIv.setVisibility(VISIBLE);
        return binding.tagIconIv;
    }

    public void setIconImageResource(@DrawableRes int resId) {
        binding.tagIconIv.setImageResource(resId);
        binding.tagIconIv.setVisibility(VISIBLE);
    }

    /**
     * Returns the shown text as a String, so any spans or styling are dropped.
     */
    public String getLabel() {
        return binding.tagLabelTv.getText().toString();
    }

    public void setLabel(String label) {
        binding.tagLabelTv.setText(label);
    }

    public String getValue() {
        return binding.tagValueTv.getText().toString();
    }

    public void setValue(String value) {
        binding.tagValueTv.setText(value);
    }
}
