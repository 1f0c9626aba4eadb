/*
 * Fetches the venue's messages from the messages web service on an IO coroutine, converts each
 * MessageInfo into a core Message and returns the list through a Play services Task. Each
 * conversion parses the two timestamps, looks up a linked offer through the commerce service for
 * barcode, deal id and fine print, maps the numeric type, copies links into actions and picks an
 * image URL for the screen density. A message that fails conversion is dropped and does not fail
 * the whole list. A successfully converted list is also stored as JSON in shared preferences,
 * which MessagesDataProvider reads back when a later fetch fails.
 */
package com.renvodex.android.te2.messages.dataprovider

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.gson.Gson
import com.renvodex.android.te2.messages.commerce.model.OfferResponse
import com.renvodex.android.te2.messages.commerce.webservice.CommerceWebService
import com.renvodex.android.te2.messages.util.SharedPrefsUtils
import com.renvodex.te2.core.api.messages.AsyncMessagesWebService
import com.renvodex.te2.core.api.messages.model.MessageInfo
import com.renvodex.te2.core.api.messages.model.MessageLink
import com.renvodex.te2.core.model.Image
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.MessageAction
import com.renvodex.te2.core.model.MessageType
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FetchMessagesAsync(private val context: Context,
                         private val messagesWebService: AsyncMessagesWebService,
                         private val commerceWebService: CommerceWebService,
                         private val venueId: String?) {

    companion object {
        const val TAG = "FetchMessagesTask"
        const val MESSAGES_ID = "messages"
    }

    /**
     * Lazy, so the preferences file is first opened on the IO coroutine when the list is cached;
     * its name is the SharedPrefsUtils package plus ".preferences", the same file
     * MessagesDataProvider opens.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(
                SharedPrefsUtils::class.java.`package`?.name + ".preferences",
                Context.MODE_PRIVATE)
    }

    /**
     * Built once from the constructor's venueId; a null venue gives "nullmessages", the same key
     * MessagesDataProvider.messagesId() builds for a null venue.
     */
    private val messagesId = venueId + MESSAGES_ID

    /**
     * Completes the task with the converted list, with null when the service returns null, or with
     * any exception thrown by the service call or the cache write. The coroutine runs in
     * GlobalScope, so it is not cancelled along with any caller's lifecycle.
     */
    fun getMessagesListTask(): Task<List<Message>?> {
        val result = TaskCompletionSource<List<Message>?>()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Caching sits inside the let, so only a non-null response overwrites the stored
                // JSON.
                val messages = messagesWebService.getMessages(venueId)?.let {
                    translateMessageList(it).also { translatedMessages ->
                        prefs.edit().putString(messagesId, Gson().toJson(translatedMessages)).apply()
                    }
                }
                result.setResult(messages)
            } catch (e: Exception) {
                result.setException(e)
            }
        }
        return result.task
    }

    /**
     * Keeps response order but skips entries that translateMessage returns null for; for example,
     * three inputs with one unknown type id give two messages.
     */
    private fun translateMessageList(messagesResponse: List<MessageInfo>): List<Message> {
        val messages: MutableList<Message> = Collections.synchronizedList(ArrayList<Message>())
        for (message in messagesResponse) {
            buildMessage(message, messages)
        }
        return messages
    }

    private fun buildMessage(te2Message: MessageInfo, messages: MutableList<Message>) {
        val message: Message? = translateMessage(te2Message)
        if (message != null) {
            messages.add(message)
        }
    }

    @Suppress("RegExpRedundantEscape")
    private fun translateMessage(messageResponse: MessageInfo): Message? {
        // The pattern needs milliseconds and a numeric zone offset such as +0000, and the offset
        // in the string fixes the instant; a string that does not match makes parse throw, and the
        // catch below then drops the message.
        val dateFormatOut = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        return try {
            dateFormatOut.timeZone = TimeZone.getDefault()
            val publishTimestamp = dateFormatOut.parse(messageResponse.publishTimestamp) ?: return null
            dateFormatOut.timeZone = TimeZone.getDefault()
            val expirationTimestamp = dateFormatOut.parse(messageResponse.expireTimestamp) ?: return null

            // Makes one network call per message with an offer link; if that call fails, the
            // message is still built, just without barcode, deal and fine print.
            val offerResponse: OfferResponse? = fetchOfferForType(messageResponse)
            val barcodeData = offerResponse?.barcode?.data
            val barcodeFormat = offerResponse?.barcode?.format?.toUpperCase(Locale.getDefault())
            // A barcode is made only when both data and format are present; the format is
            // upper-cased to match a Barcode.Type constant, and a format with no matching constant
            // makes valueOf throw, which drops the whole message.
            val barcode: com.renvodex.te2.core.model.Barcode? = if (barcodeData != null && barcodeFormat != null)
                com.renvodex.te2.core.model.Barcode(offerResponse?.barcode?.label, barcodeData,
                        com.renvodex.te2.core.model.Barcode.Type.valueOf(barcodeFormat)) else null

            val id = messageResponse.id
            // Type ids with no mapping drop the message.
            val type = getMessageType(messageResponse.type, messageResponse.links) ?: return null
            val msgId = messageResponse.msgId
            val subject = messageResponse.subject
            val body = messageResponse.body
            val subTitle = messageResponse.subTitle

            val experienceId = messageResponse.experienceId
            val experienceTitle = messageResponse.experienceTitle
            val actions: MutableList<MessageAction> = mutableListOf()
            // Every link becomes an action, including the offer link used above.
            for (action in messageResponse.links) {
                actions.add(MessageAction(action.type, action.label,
                        action.target, appNav = action.appNav))
            }

            val image = getImageUrl(messageResponse.images)
            val smallImage = getImageUrl(messageResponse.images)
            val venueId = messageResponse.venueId
            val deal: String? = offerResponse?.id
            val finePrintText: String? = offerResponse?.finePrint

            Message(id, publishTimestamp, expirationTimestamp, subject,
                    body, image, smallImage, subTitle, type, barcode,
                    actions, finePrintText, msgId, deal = deal, venueId = venueId,
                    experienceId = experienceId, experienceTitle = experienceTitle)
        } catch (pe: Exception) {
            // Any exception during conversion, whether from parsing, barcode type lookup or the
            // Message constructor, discards only this message.
            null
        }
    }

    /**
     * Ids 1 to 3 become POI when any link has type "poiDetail" and INFO otherwise; 4, 5 and 9 map
     * directly, and any other id, for example 6, gives null.
     */
    private fun getMessageType(typeId: Int, links: List<MessageLink>?): MessageType? {
        return when (typeId) {
            1, 2, 3 -> if (links != null && linksContainPoi(links)) {
                MessageType.POI
            } else {
                MessageType.INFO
            }
            4 -> MessageType.COUPON
            5 -> MessageType.PRODUCT
            9 -> MessageType.RECOMMENDATION
            else -> null
        }
    }

    /**
     * Only the first link of type "offer" is used, with its target as the offer id and an empty
     * parameter map; any Throwable is logged and gives null, so later offer links are not tried.
     */
    private fun fetchOfferForType(messageResponse: MessageInfo): OfferResponse? {

        if (messageResponse.links.isNotEmpty()) {
            for (action in messageResponse.links) {
                action.type?.let {
                    if (action.type == "offer") {
                        val offerId = action.target
                        val params: MutableMap<String, String> = HashMap()
                        try {
                            return commerceWebService.fetchOfferByIdForVenue(messageResponse.venueId, offerId, params)
                        } catch (any: Throwable) {
                            Log.e(TAG, "error:", any)
                            return null
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns "" when no image has both a resolution and a src. Otherwise it scans upward from the
     * device's bucket, then downward. For example, an XHDPI device (index 2) with only MDPI and
     * XXXHDPI images gets XXXHDPI; with only MDPI it finds nothing going up and reaches MDPI going
     * down. Resolution strings must equal the listed names exactly, and a later image with the
     * same resolution replaces an earlier one.
     */
    private fun getImageUrl(imageList: List<Image>): String? {
        val priorityList: MutableList<String> = LinkedList<String>()
        priorityList.add("MDPI")
        priorityList.add("HDPI")
        priorityList.add("XHDPI")
        priorityList.add("XXHDPI")
        priorityList.add("XXXHDPI")
        val imageMap: MutableMap<String, String> = HashMap<String, String>()
        for (image in imageList) {
            val resolution: String? = image.resolution
            val source: String? = image.src
            if (resolution != null && source != null) {
                imageMap[resolution] = source
            }
        }

        // If there are no assets to choose from then we'll return an empty string.
        if (imageMap.isEmpty()) {
            return ""
        }

        var imageUrl: String? = null
        val desiredResolution: String = getDensity()
        // getDensity only returns names from this list, so the index is between 0 and 4 and never
        // -1.
        val desiredIndex: Int = priorityList.indexOf(desiredResolution)
        var upIndex: Int = desiredIndex
        var downIndex: Int = desiredIndex
        while (imageUrl == null && upIndex < priorityList.size) {
            if (imageMap.containsKey(priorityList[upIndex])) {
                imageUrl = imageMap[priorityList[upIndex]]
            }
            upIndex++
        }
        while (imageUrl == null && downIndex >= 0) {
            if (imageMap.containsKey(priorityList[downIndex])) {
                imageUrl = imageMap[priorityList[downIndex]]
            }
            downIndex--
        }
        return imageUrl
    }

    /**
     * The thresholds sit just above 1, 1.5, 2 and 3, so exact factors fall into the lower bucket:
     * 3.0 gives XXHDPI, 2.0 gives XHDPI, 1.5 gives HDPI, and 1.0 or 0.75 give MDPI.
     */
    private fun getDensity(): String {
        val density = context.resources.displayMetrics.density.toDouble()
        return if (density > 3.01) {
            "XXXHDPI"
        } else if (density > 2.01) {
            "XXHDPI"
        } else if (density > 1.51) {
            "XHDPI"
        } else if (density > 1.01) {
            "HDPI"
        } else {
            "MDPI"
        }
    }

    private fun linksContainPoi(links: List<MessageLink>): Boolean {
        return links.any { it.type == "poiDetail" }
    }

}
