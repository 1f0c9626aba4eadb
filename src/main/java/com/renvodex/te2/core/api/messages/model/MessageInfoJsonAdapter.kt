/*
 * Converts MessageInfo to and from JSON with Moshi, passing each property to a type-specific
 * adapter obtained once from the Moshi instance at construction. Reading matches each key against
 * a fixed name table and keeps the values in locals. It also records in a bit mask which defaulted
 * properties appeared. id, publishTimestamp and expireTimestamp have no mask bit and must be
 * present and non-null. When every defaulted property was read, the primary constructor is called
 * directly; otherwise a reflective defaults constructor, looked up once and cached, supplies the
 * class's defaults for the absent ones. Writing emits all 23 properties in the same key order.
 */
package com.renvodex.te2.core.api.messages.model

import com.renvodex.te2.core.model.Image
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MessageInfoJsonAdapter(moshi: Moshi) : JsonAdapter<MessageInfo>() {

    /**
     * fromJson depends on this index order: selectName returns a position in this list, and each
     * when branch and its mask bit use that same number, so inserting or reordering a name shifts
     * every mapping after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "venueId",
            "subject",
            "body",
            "appUserId",
            "templateTag",
            "pushBody",
            "from",
            "experienceId",
            "experienceType",
            "experienceTitle",
            "type",
            "publishTimestamp",
            "expireTimestamp",
            "links",
            "pushLink",
            "subType",
            "images",
            "data",
            "duration",
            "isTestMessage",
            "msgId",
            "subTitle")

    /**
     * Adapters are shared per Kotlin type: this non-null String adapter serves id,
     * publishTimestamp and expireTimestamp.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * Serves every String? property; a JSON null yields null instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "venueId")
    /**
     * Serves both type and duration; being non-null, it turns a JSON null into an unexpectedNull
     * error at the call site.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "type")
    private val listOfMessageLinkAdapter: JsonAdapter<List<MessageLink>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, MessageLink::class.java), emptySet(), "links")
    private val nullablePushLinkAdapter: JsonAdapter<PushLink?> = moshi.adapter(PushLink::class.java, emptySet(), "pushLink")
    private val listOfImageAdapter: JsonAdapter<List<Image>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Image::class.java), emptySet(), "images")
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "data")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isTestMessage")

    @Volatile
    private var constructorRef: Constructor<MessageInfo>? = null

    /**
     * Fixed label naming the target type in debug output.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "MessageInfo" + ")"
    }

    override fun fromJson(reader: JsonReader): MessageInfo {
        var id: String? = null
        var venueId: String? = null
        var subject: String? = null
        var body: String? = null
        var appUserId: String? = null
        var templateTag: String? = null
        var pushBody: String? = null
        var from: String? = null
        var experienceId: String? = null
        var experienceType: String? = null
        var experienceTitle: String? = null
        // Primitives start at zero values; if their key is absent the mask bit stays set and the
        // defaults constructor replaces these placeholders.
        var type: Int = 0
        var publishTimestamp: String? = null
        var expireTimestamp: String? = null
        var links: List<MessageLink>? = null
        var pushLink: PushLink? = null
        var subType: String? = null
        var images: List<Image>? = null
        var data: List<String>? = null
        var duration: Int = 0
        var isTestMessage: Boolean = false
        var msgId: String? = null
        var subTitle: String? = null
        // A cleared bit marks a parameter with a default value that was read from the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their whole value, nested objects
                    // included, so extra fields do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // id is required: an explicit null throws here, and absence is caught after
                    // the loop by missingProperty; no mask bit is cleared because it has no
                    // default.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    venueId = nullableStringAdapter.fromJson(reader)
                    // Clears bit 1, e.g. -1 (0xffffffff) becomes 0xfffffffd; a JSON null still
                    // counts as present and passes null rather than the default.
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    subject = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    body = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    appUserId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    templateTag = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    pushBody = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    from = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    experienceId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                9 -> {
                    experienceType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }
                10 -> {
                    experienceTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 10).inv()
                }
                11 -> {
                    // type is a non-null Int that has a default, so a JSON null throws while a
                    // missing key leaves bit 11 set for the default.
                    type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and (1 shl 11).inv()
                }
                12 -> {
                    // Like id, the two timestamps are required strings with no mask bit.
                    publishTimestamp = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("publishTimestamp", "publishTimestamp", reader)
                }
                13 -> {
                    expireTimestamp = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("expireTimestamp", "expireTimestamp", reader)
                }
                14 -> {
                    // List properties reject an explicit null; only an absent key falls back to
                    // the default.
                    links = listOfMessageLinkAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("links", "links", reader)
                    mask0 = mask0 and (1 shl 14).inv()
                }
                15 -> {
                    pushLink = nullablePushLinkAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 15).inv()
                }
                16 -> {
                    subType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 16).inv()
                }
                17 -> {
                    images = listOfImageAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("images", "images", reader)
                    mask0 = mask0 and (1 shl 17).inv()
                }
                18 -> {
                    data = listOfStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("data_", "data", reader)
                    mask0 = mask0 and (1 shl 18).inv()
                }
                19 -> {
                    duration = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("duration", "duration", reader)
                    mask0 = mask0 and (1 shl 19).inv()
                }
                20 -> {
                    isTestMessage = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("isTestMessage", "isTestMessage", reader)
                    mask0 = mask0 and (1 shl 20).inv()
                }
                21 -> {
                    msgId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 21).inv()
                }
                22 -> {
                    subTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 22).inv()
                }
            }
        }
        reader.endObject()
        // Every defaulted parameter was present, so the primary constructor can be used directly
        if (mask0 == 0xff803001.toInt()) {
            // links, images and data can be cast without null checks here because their bits are
            // cleared only after a non-null read.
            return MessageInfo(
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    venueId = venueId,
                    subject = subject,
                    body = body,
                    appUserId = appUserId,
                    templateTag = templateTag,
                    pushBody = pushBody,
                    from = from,
                    experienceId = experienceId,
                    experienceType = experienceType,
                    experienceTitle = experienceTitle,
                    type = type,
                    publishTimestamp = publishTimestamp ?: throw Util.missingProperty("publishTimestamp",
                            "publishTimestamp", reader),
                    expireTimestamp = expireTimestamp ?: throw Util.missingProperty("expireTimestamp", "expireTimestamp",
                            reader),
                    links = links as List<MessageLink>,
                    pushLink = pushLink,
                    subType = subType,
                    images = images as List<Image>,
                    data = data as List<String>,
                    duration = duration,
                    isTestMessage = isTestMessage,
                    msgId = msgId,
                    subTitle = subTitle
            )
        }
        // Otherwise the synthetic defaults constructor fills in the missing values
        val localConstructor: Constructor<MessageInfo> = this.constructorRef
                ?: MessageInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java,
                        List::class.java, PushLink::class.java, String::class.java, List::class.java,
                        List::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The type list in the lookup above must match MessageInfo's constructor parameters
        // followed by the Int mask and the marker, or getDeclaredConstructor throws
        // NoSuchMethodException. Arguments follow that same order. The mask's still-set bits tell
        // the constructor which arguments to replace with defaults, so absent values passed here
        // as null, 0 or false are discarded. Required properties are still checked first, so a
        // missing id throws missingProperty before construction.
        return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                venueId,
                subject,
                body,
                appUserId,
                templateTag,
                pushBody,
                from,
                experienceId,
                experienceType,
                experienceTitle,
                type,
                publishTimestamp ?: throw Util.missingProperty("publishTimestamp", "publishTimestamp", reader),
                expireTimestamp ?: throw Util.missingProperty("expireTimestamp", "expireTimestamp", reader),
                links,
                pushLink,
                subType,
                images,
                data,
                duration,
                isTestMessage,
                msgId,
                subTitle,
                mask0,
                null
        )
    }

    /**
     * Writes every property in the read table's order, including those equal to their defaults;
     * null values go through nullValue, which Moshi's writer drops along with the name unless
     * serializeNulls is enabled.
     */
    override fun toJson(writer: JsonWriter, value_: MessageInfo?) {
        // A null MessageInfo is rejected rather than written as JSON null; wrapping with
        // nullSafe() handles that case.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("venueId")
        nullableStringAdapter.toJson(writer, value_.venueId)
        writer.name("subject")
        nullableStringAdapter.toJson(writer, value_.subject)
        writer.name("body")
        nullableStringAdapter.toJson(writer, value_.body)
        writer.name("appUserId")
        nullableStringAdapter.toJson(writer, value_.appUserId)
        writer.name("templateTag")
        nullableStringAdapter.toJson(writer, value_.templateTag)
        writer.name("pushBody")
        nullableStringAdapter.toJson(writer, value_.pushBody)
        writer.name("from")
        nullableStringAdapter.toJson(writer, value_.from)
        writer.name("experienceId")
        nullableStringAdapter.toJson(writer, value_.experienceId)
        writer.name("experienceType")
        nullableStringAdapter.toJson(writer, value_.experienceType)
        writer.name("experienceTitle")
        nullableStringAdapter.toJson(writer, value_.experienceTitle)
        writer.name("type")
        intAdapter.toJson(writer, value_.type)
        writer.name("publishTimestamp")
        stringAdapter.toJson(writer, value_.publishTimestamp)
        writer.name("expireTimestamp")
        stringAdapter.toJson(writer, value_.expireTimestamp)
        writer.name("links")
        // Lists go through their element adapters; an empty list is written as [] and read back as
        // an empty list, not the default.
        listOfMessageLinkAdapter.toJson(writer, value_.links)
        writer.name("pushLink")
        nullablePushLinkAdapter.toJson(writer, value_.pushLink)
        writer.name("subType")
        nullableStringAdapter.toJson(writer, value_.subType)
        writer.name("images")
        listOfImageAdapter.toJson(writer, value_.images)
        writer.name("data")
        listOfStringAdapter.toJson(writer, value_.data)
        writer.name("duration")
        intAdapter.toJson(writer, value_.duration)
        writer.name("isTestMessage")
        booleanAdapter.toJson(writer, value_.isTestMessage)
        writer.name("msgId")
        nullableStringAdapter.toJson(writer, value_.msgId)
        writer.name("subTitle")
        nullableStringAdapter.toJson(writer, value_.subTitle)
        writer.endObject()
    }
}
