package com.renvodex.te2.core.model.userpreferences

/**
 * A preferences screen flow as the wizard shows it: the first screen's description and the questions.
 */
data class Preferences(
    val descriptionTitle: String?,
    val descriptionText: String?,
    val questions: List<Question>
)
