package com.renvodex.te2.core.model

/**
 * A confirmation modal: title, text, the two button texts and what confirming does.
 */
class BasicModalDTO(
        val title: String?,
        val text: String?,
        val confirmationButtonText: String?,
        val dismissButtonText: String?,
        val confirmationAction: () -> Unit
)
