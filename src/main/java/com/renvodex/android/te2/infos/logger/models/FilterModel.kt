/*
 * A mutable label and key pair whose toString gives the label, or empty text when it is null, for
 * adapter display.
 */
package com.renvodex.android.te2.infos.logger.models

/**
 * One choice of the logger's filter: the label shown and the log filter key it selects.
 */
class FilterModel {
    var textToShow: String? = null
    var key: String? = null

    override fun toString() = textToShow.orEmpty()
}
