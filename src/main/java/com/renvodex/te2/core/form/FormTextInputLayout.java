/*
 * Reads the value from whichever text field the layout holds. getValue returns an empty string
 * when no field is attached yet or its text is null, and otherwise trims it, so a value of only
 * spaces is not valid.
 */
package com.renvodex.te2.core.form;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

/**
 * A form field's layout: the trimmed value of its text field, valid when not empty.
 */
public class FormTextInputLayout extends TextInputLayout {

    public FormTextInputLayout(Context context) {
        super(context);
    }

    public FormTextInputLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FormTextInputLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getValue() {
        return getEditText() == null || getEditText().getText() == null ? "" : getEditText().getText().toString().trim();
    }

    public boolean isValid() {
        return !getValue().isEmpty();
    }
}
