/*
 * Finds its text fields depth first, in child order, at the moment a submission listener is set.
 * That listener must therefore be set after the fields are in place; fields added later are not
 * seen.
 */
package com.renvodex.te2.core.form

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes

/**
 * The layout holding a form's fields. The keyboard's done action on its last text field submits the form.
 */
open class FormLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {

    /** Called with this form when it is submitted; read its values with [getString]. */
    fun setFormSubmissionListener(listener: (FormLinearLayout) -> Unit) {
        val fields = mutableListOf<EditText>()
        collectEditTexts(this, fields)
        // Only the last field gets the listener, and it consumes only the done action; other
        // actions return false and keep their default handling. With no field, nothing is set.
        fields.lastOrNull()?.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) listener(this) }
        }
    }

    /** The text of the field with this id. */
    fun getString(@IdRes id: Int): String = findViewById<TextView>(id)?.text?.toString().orEmpty()

    private fun collectEditTexts(view: View, into: MutableList<EditText>) {
        if (view is EditText) into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collectEditTexts(view.getChildAt(i), into)
    }
}
