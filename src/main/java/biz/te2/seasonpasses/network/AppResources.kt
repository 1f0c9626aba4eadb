/*
 * Strings come from an in-memory map that setStringMap replaces whole; before the first call,
 * every string reads as "". Details are read again from PreferenceUtils on every lookup.
 */
package biz.te2.seasonpasses.network

import biz.te2.seasonpasses.model.Detail
import biz.te2.seasonpasses.model.VenueMessage
import biz.te2.seasonpasses.utils.PreferenceUtils

/**
 * The venue's season pass strings (by message key) and details (by detail id) for the screens;
 * a missing one reads as an empty string.
 */
object AppResources {

    private var stringMap: Map<String, String> = emptyMap()

    @JvmStatic
    fun setStringMap(messages: Map<String, String>) {
        stringMap = messages
    }

    @JvmStatic
    fun getString(key: VenueMessage.Key): String = stringMap[key.name] ?: ""

    /**
     * Returns the first detail whose id equals the enum constant's name; the saved JSON is parsed
     * again on each call.
     */
    private fun detail(id: Detail.Id): Detail? = PreferenceUtils.getDetails().firstOrNull { it.id == id.name }

    @JvmStatic
    fun getDetailImageUrl(id: Detail.Id): String = detail(id)?.image ?: ""

    @JvmStatic
    fun getDetailLabel(id: Detail.Id): String = detail(id)?.label ?: ""

    @JvmStatic
    fun getDetailDescription(id: Detail.Id): String = detail(id)?.description ?: ""
}
