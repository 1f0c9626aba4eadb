/*
 * Loads venue cards from per-language JSON files and fetches brand info lists and details from
 * URLs, caching each fetched response in the default shared preferences for 60 minutes.
 * getMultiVenueInfo parses the card list and fills an in-memory map from venue id to name and
 * theme-park flag, which getVenueName and isThemePark check first. Brand info requests look up the
 * cached string and its timestamp. On a miss or an expired entry they fetch, store the raw
 * response with a timestamp through cacheResponse, then parse it with Gson and pass the result to
 * the callback.
 */
package io.te2.defaults.multivenue

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Pair
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.renvodex.te2.core.DataCallback
import com.renvodex.te2.core.model.Module
import com.renvodex.te2.core.util.JsonUtil
import io.te2.defaults.R
import io.te2.defaults.multivenue.model.BrandInfo
import io.te2.defaults.multivenue.model.CardInfo
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object MultiVenueDataInteractor {

    /**
     * Paths of the card list files for each language; the Spanish file is used when the default
     * locale starts with "es".
     */
    private const val EN_MULTIVENUE_JSON = "multivenue/en_multi_venue.json"
    private const val ES_MULTIVENUE_JSON = "multivenue/es_multi_venue.json"

    private const val EN_BRAND_INFO_JSON = "en_brand_info.json"
    private const val ES_BRAND_INFO_JSON = "es_brand_info.json"

    /**
     * Appended to a cache key to form the key of that entry's timestamp, e.g. "en_brand_info" +
     * "timestamp".
     */
    private const val KEY_TIMESTAMP = "timestamp"
    private const val KEY_EN_BRAND_INFO = "en_brand_info"
    private const val KEY_ES_BRAND_INFO = "es_brand_info"

    /**
     * Maps venue id to (name, theme-park flag); only getMultiVenueInfo fills it and nothing clears
     * it, so entries stay for the life of the process even if the language changes.
     */
    private val venueInfoMap = HashMap<String, Pair<String, Boolean>>()

    /**
     * In minutes; isCacheExpired compares cache age against it.
     */
    private const val CACHE_TIMELIMIT = 60

    /**
     * Keeps the English and Spanish brand lists under separate cache keys.
     */
    internal val brandInfoListKey: String
        get() = if (isSpanish) KEY_ES_BRAND_INFO else KEY_EN_BRAND_INFO

    /**
     * On a map miss, parses the card file to fill the map, then looks again; an id that is still
     * unknown, such as null, gives an empty string.
     */
    fun getVenueName(application: Application?, venueId: String?): String {
        return if (venueInfoMap.containsKey(venueId)) {
            val pair = venueInfoMap[venueId]
            pair!!.first!!
        } else {
            getMultiVenueInfo(application)
            venueInfoMap[venueId]?.first ?: ""
        }
    }

    fun isThemePark(application: Application?, venueId: String): Boolean {
        return if (venueInfoMap.containsKey(venueId)) {
            val pair = venueInfoMap[venueId]
            pair!!.second
        } else {
            // Scans the parsed list instead of the map, so a card with a null name still yields
            // its flag; unknown ids give false.
            val cardInfoList = getMultiVenueInfo(application)
            for (cardInfo in cardInfoList) {
                if (venueId == cardInfo.venueId) {
                    return cardInfo.isThemePark
                }
            }
            false
        }
    }

    /**
     * Delivers the parsed cards synchronously; unlike getMultiVenueInfo, it does not fill
     * venueInfoMap.
     */
    fun getCardInfoList(
        application: Application?,
        dataCallback: DataCallback<List<CardInfo>>
    ) {
        val json = if (isSpanish) ES_MULTIVENUE_JSON else EN_MULTIVENUE_JSON
        val type = object : TypeToken<List<CardInfo>>() {}.type
        val cardInfoList: List<CardInfo> = JsonUtil.fetchObjectListFromJsonFile(application, json, type)
        dataCallback.onData(cardInfoList)
    }

    fun getMultiVenueInfo(application: Application?): List<CardInfo> {
        val json = if (isSpanish) ES_MULTIVENUE_JSON else EN_MULTIVENUE_JSON
        val type = object : TypeToken<List<CardInfo>>() {}.type
        val cardInfoList: List<CardInfo> =
            JsonUtil.fetchObjectListFromJsonFile(application, json, type)
        for (cardInfo in cardInfoList) {
            // Cards without an id or a name are still returned but not mapped, so later lookups
            // for them parse the file again.
            if (cardInfo.venueId != null && cardInfo.venueName != null) {
                venueInfoMap[cardInfo.venueId] =
                    Pair(cardInfo.venueName, cardInfo.isThemePark)
            }
        }
        return cardInfoList
    }

    /**
     * Serves the cached list when it exists and is younger than 60 minutes, otherwise fetches from
     * the brand_info_pages URL.
     */
    fun getBrandInfoList(
        application: Application,
        dataCallback: DataCallback<List<Module>>
    ) {
        val sharedPreferences = getSharedPreferences(application)
        val data = sharedPreferences.getString(brandInfoListKey, null)
        if (isCacheExpired(application, brandInfoListKey) || data == null)
            JsonUtil.fetchJsonResponseFromUrl(
                getBrandInfoUrl(application),
                object : DataCallback<String> {
                    override fun onData(data: String) {
                        // brandInfoListKey is read again here, so the locale at callback time
                        // decides where the response is stored; the raw string is stored before
                        // parsing.
                        cacheResponse(application, brandInfoListKey, data)
                        val type = object : TypeToken<List<Module>>() {}.type
                        GsonBuilder().create().fromJson<List<Module>>(data, type).let {
                            dataCallback.onData(it)
                        }
                    }
                    override fun onError(throwable: Throwable) {
                        dataCallback.onError(throwable)
                    }
                })
        else
            GsonBuilder().create()
                .fromJson<List<Module>>(data, object : TypeToken<List<Module>>() {}.type).let {
                    dataCallback.onData(it)
                }
    }

    /**
     * Caches each detail under the module's label and fetches from the module's own URL, so
     * modules that share a label share one cache entry.
     */
    fun getBrandInfoDetail(
        application: Application,
        module: Module,
        dataCallback: DataCallback<BrandInfo>
    ) {
        val sharedPreferences = getSharedPreferences(application)
        val data = sharedPreferences.getString(module.label, null)
        if (isCacheExpired(application, module.label) || data == null)
            JsonUtil.fetchJsonResponseFromUrl(
                module.url,
                object : DataCallback<String> {
                    override fun onData(data: String) {
                        cacheResponse(application, module.label, data)
                        GsonBuilder().create().fromJson(data, BrandInfo::class.java).let { dataCallback.onData(it) }
                    }
                    override fun onError(throwable: Throwable) {
                        dataCallback.onError(throwable)
                    }
                })
        else
            GsonBuilder().create().fromJson(data, BrandInfo::class.java).let { dataCallback.onData(it) }
    }

    /**
     * Stores the response and the current time in epoch milliseconds in one edit; apply() updates
     * the in-memory preferences at once and writes to disk in the background.
     */
    internal fun cacheResponse(context: Context, key: String, response: String) {
        val sharedPreferences = getSharedPreferences(context)
        val editor = sharedPreferences.edit()
        editor.putString(key, response)
        editor.putLong(
            key + KEY_TIMESTAMP,
            Calendar.getInstance().time.time
        )
        editor.apply()
    }

    // A missing timestamp counts as expired; otherwise expired after CACHE_TIMELIMIT minutes.
    private fun isCacheExpired(context: Context, key: String): Boolean {
        val sharedPreferences = getSharedPreferences(context)
        val timeStamp = sharedPreferences.getLong(key + KEY_TIMESTAMP, 0)

        var isCacheExpired = true
        // A timestamp of 0 means nothing was ever cached under this key.
        if (timeStamp != 0L) {
            val currentDate = Date()
            val diff = currentDate.time - timeStamp
            // The conversion truncates, so 3,599,999 ms gives 59 minutes and the entry is still
            // valid, while 3,600,000 ms gives 60 and it expires.
            val diffMinutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS)
            isCacheExpired = diffMinutes >= CACHE_TIMELIMIT
        }
        return isCacheExpired
    }

    private val isSpanish: Boolean
        get() {
            // Read on every access, e.g. "es_ES" or "es" selects Spanish and "en_US" does not.
            val language = Locale.getDefault().toString()
            return language.startsWith("es")
        }

    private fun getBrandInfoUrl(context: Context): String {
        return context.getString(R.string.brand_info_pages)
    }

    private fun getSharedPreferences(context: Context): SharedPreferences {
        // All cached entries share the app's default preferences file, so cache keys such as
        // module labels share one namespace with the app's other preferences.
        return PreferenceManager.getDefaultSharedPreferences(context)
    }
}
