package com.renvodex.android.te2.user.view

import android.content.Context
import android.util.AttributeSet
import com.renvodex.te2.core.form.FormTextInputLayout

/**
 * The password field's layout of the user module's forms.
 */
class FormPasswordTextInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FormTextInputLayout(context, attrs)
