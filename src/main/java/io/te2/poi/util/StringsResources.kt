package io.te2.poi.util

/**
 * The localized labels of the virtual-queue tags; waitTimeLabel is a format taking the minutes.
 */
data class StringsResources(val virtualQueueLabel: String?, val fullLabel: String?, val waitTimeLabel: String?)
