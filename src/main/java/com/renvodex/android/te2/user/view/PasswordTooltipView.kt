/*
 * Shows a password-rules checklist under a heading message, with a checked or unchecked icon
 * before each rule. At construction the rules are built from paired resource arrays of regexes and
 * messages, and a module flag picks the arrays without the special-character rule. Once attached,
 * the view finds the EditText named by the anchoredView attribute, renders for its current text
 * and then re-renders after every change. Rendering joins the message with each rule's HTML line
 * and parses it with Html.fromHtml, using a tag handler for a custom small line break.
 */
package com.renvodex.android.te2.user.view

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.View
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView

import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.user.util.ResourceIDImageGetter
import com.renvodex.te2.core.common.SimpleTextWatcher

import java.util.regex.Pattern

import kotlin.math.min

/**
 * [AppCompatTextView] with an [Html.ImageGetter] set that lists the password rules with checked or
 * unchecked icons and updates them whenever the text of the anchored [EditText] changes.
 */
internal class PasswordTooltipView : AppCompatTextView {

    companion object {
        private const val IMAGE_HTML = "<img src='%s'/>"
        private const val BR = "small_br"
        private const val BR_TAG = "<$BR/>"
    }

    var message: String? = null
    var imageGetter: Html.ImageGetter? = null
    var validationRules: MutableList<ValidationRule>? = null
    var anchoredViewId: Int = -1

    class ValidationRule(regex: String,
                         var invalidMessage: String,
                         var validMessage: String) {

        private var pattern: Pattern? = null

        init {
            setRegex(regex)
        }

        fun setRegex(regex: String) {
            pattern = Pattern.compile(regex)
        }

        /**
         * Uses matches(), so the whole input must fit the regex, not just part of it; with a regex
         * of .{8,} the input "abc" returns invalidMessage.
         */
        fun validate(input: String): String {
            val matcher = pattern!!.matcher(input)
            val result = matcher.matches()
            return if (result) validMessage else invalidMessage
        }
    }

    @Suppress("unused")
    constructor(context: Context) : super(context) {
        init(null)
    }

    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        attrs?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.PasswordTooltipView)
            // getResourceId falls back to -1, meaning no anchor, and recycling in finally frees
            // the typed array even if reading throws.
            anchoredViewId = try {
                array.getResourceId(R.styleable.PasswordTooltipView_anchoredView, -1)
            } finally {
                // Recycle
                array.recycle()
            }
        }
        message = context.getString(R.string.te2_user_password_tooltip_message)
        imageGetter = ResourceIDImageGetter(context)

        validationRules = ArrayList()
        val checkedIconResName = resources.getResourceName(R.drawable.ic_checklist_checked_16)
        val uncheckedIconResName = resources.getResourceName(R.drawable.ic_checklist_unchecked_16)

        // Read rules
        val regexes: Array<String> =
                if (UserModule.getInstance().isPasswordNoSpecialCharactersRequired)
                    context.resources.getStringArray(R.array.te2_user_password_tooltip_rules_regexes_no_special_character)
                else
                    context.resources.getStringArray(R.array.te2_user_password_tooltip_rules_regexes)

        val messages: Array<String> =
                if (UserModule.getInstance().isPasswordNoSpecialCharactersRequired)
                    context.resources.getStringArray(R.array.te2_user_password_tooltip_rules_messages_no_special_character)
                else
                    context.resources.getStringArray(R.array.te2_user_password_tooltip_rules_messages)

        // Only use as many rules as both the regex array and the message array cover
        val count = min(regexes.size, messages.size)

        // Add regex/message combinations to validation rules
        if (count > 0) {
            // With 4 regexes and 3 messages, rules 0 to 2 are built and the fourth regex goes
            // unused.
            for (i in 0 until count) {
                validationRules!!.add(
                        ValidationRule(
                                regexes[i],
                                "${String.format((if (i > 0) BR_TAG else "") + IMAGE_HTML, uncheckedIconResName)}   ${messages[i]}",
                                "${String.format((if (i > 0) BR_TAG else "") + IMAGE_HTML, checkedIconResName)}   ${messages[i]}"
                        )
                )
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (anchoredViewId != -1) {
            // The lookup runs through the parent, so the anchor must sit under the same parent; a
            // view that is not an EditText is ignored and no listener is added.
            val anchoredView = (parent as View).findViewById<View>(anchoredViewId)
            if (anchoredView is EditText) {
                // Renders once for the current content so the checklist is right before the first
                // edit.
                updateText(anchoredView.text.toString())
                anchoredView.addTextChangedListener(object : SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable) {
                        this@PasswordTooltipView.updateText(s.toString())
                    }
                })
            }
        }
    }

    private fun updateText(newText: String) {
        val newTextWithImage = (message ?: "") + validate(newText)
        text = if (imageGetter != null) {
            // small_br is not a tag Html knows, so it reaches this handler, which inserts two
            // newlines sized at 6 dp to leave a gap shorter than a full line between rules.
            Html.fromHtml(newTextWithImage, imageGetter, Html.TagHandler { opening, tag, output, _ ->
                if (tag == BR && opening) {
                    output.append("\n\n")
                    output.setSpan(AbsoluteSizeSpan(6, true), output.length - 2, output.length, 0)
                }
            })
        } else {
            newTextWithImage
        }
    }

    private fun validate(input: String): String {
        if (validationRules == null) {
            return ""
        }

        val validationMessages = StringBuilder()
        // Messages are joined in rule order with no separator; the line breaks come from the tags
        // already built into each message.
        for (rule in validationRules!!) {
            validationMessages.append(rule.validate(input))
        }

        return validationMessages.toString()
    }
}
