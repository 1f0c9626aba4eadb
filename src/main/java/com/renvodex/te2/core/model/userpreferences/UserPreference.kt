/*
 * Pairs a question with the title and subtitle shown for it; the two preference getters return
 * those values unchanged.
 */
package com.renvodex.te2.core.model.userpreferences

/**
 * A question and the text of the answers chosen for it, as the account plugin lists it.
 */
class UserPreference(val title: String?, val subTitle: String?, val question: Question) {

    val preferenceTitle: String?
        get() = title

    val preferenceValue: String?
        get() = subTitle
}
