package com.renvodex.te2.core.form

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The layout holding a form's fields.
 */
open class FormLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs)
