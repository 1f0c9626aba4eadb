/*
 * Trimming makes a value of only spaces empty, and so invalid. The error message is the
 * form_field_error string formatted with the field's hint. Enabling or disabling the error never
 * changes the text.
 */
package com.renvodex.te2.core.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renvodex.te2.core.R;

/**
 * A form's text field: its trimmed value, valid when not empty, and an error shown (on its
 * TextInputLayout when it has one) while enabled.
 */
public class FormEditText extends TextInputEditText {

    private boolean errorEnabled;

    public FormEditText(Context context) {
        super(context);
    }

    public FormEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FormEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getValue() {
        return getText() == null ? "" : getText().toString().trim();
    }

    public boolean isValid() {
        return !getValue().isEmpty();
    }

    public boolean isErrorEnabled() {
        return errorEnabled;
    }

    public void setErrorEnabled(boolean enabled) {
        errorEnabled = enabled;
        TextInputLayout layout = findTextInputLayout();
        // A field inside a TextInputLayout usually has its hint moved to the layout, so the
        // layout's hint is the fallback. With neither, the message is formatted with an empty
        // string.
        CharSequence hint = getHint() != null ? getHint() : layout != null ? layout.getHint() : null;
        // Disabling passes null, which clears the error shown.
        String message = enabled ? getContext().getString(R.string.form_field_error, hint == null ? "" : hint) : null;
        if (layout != null) {
            layout.setError(message);
        } else {
            setError(message);
        }
    }

    @Nullable
    private TextInputLayout findTextInputLayout() {
        ViewParent parent = getParent();
        // Walks all ancestors, not just the parent, because the field may sit in an inner frame of
        // the layout. Returns null when no ancestor is a TextInputLayout.
        while (parent != null && !(parent instanceof TextInputLayout)) {
            parent = parent.getParent();
        }
        return (TextInputLayout) parent;
    }
}
