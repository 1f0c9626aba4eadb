/*
 * Converts between JSON objects and ApiProductDetails with Moshi. fromJson reads each known field
 * through a delegate adapter chosen by type, skips unknown fields, and records in a bit mask which
 * of the two defaulted constructor parameters, eligibleForPromotion and maxQuantity, appeared. If
 * both appeared it calls the primary constructor directly; otherwise it calls Kotlin's synthetic
 * default-argument constructor by reflection, so absent ones take their declared defaults. That
 * constructor is looked up once and cached in a field shared by later calls. toJson writes all
 * seventeen properties in a fixed order.
 */
package te2.io.commerce.foodandbeverage.rest

import com.renvodex.te2.core.model.poimenu.ApiMenuSchedule
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The delegate adapters are resolved once from the given Moshi instance when this adapter is
 * built, and then reused on every read and write.
 */
class ApiProductDetailsJsonAdapter(moshi: Moshi) :
    JsonAdapter<ApiProductDetails>() {
    /**
     * The position of each name here is the index that selectName returns, so the branches in
     * fromJson depend on this exact order; inserting or reordering a name shifts every index after
     * it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "bundleIds", "content", "defaultBundle", "defaultModifiers",
        "displayName", "images", "modifierGroups", "price", "currency",
        "displayPrice", "schedule", "validAt", "productClass",
        "eligibleForPromotion", "userTagApplications", "maxQuantity"
    )
    /**
     * A non-null String adapter, used only for id, which is the one required property.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * One list adapter is reused for bundleIds, defaultModifiers and validAt, since all three are
     * string lists.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "bundleIds"
    )
    private val nullableApiProductContentAdapter: JsonAdapter<ApiProductContent?> = moshi.adapter(
        ApiProductContent::class.java,
        emptySet(), "content"
    )
    /**
     * Shared by defaultBundle, displayName, currency, displayPrice and productClass.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "defaultBundle"
    )
    private val nullableListOfApiImageAdapter: JsonAdapter<List<ApiImage>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, ApiImage::class.java),
        emptySet(), "images"
    )
    private val nullableListOfApiProductModifierGroupsAdapter: JsonAdapter<List<ApiProductModifierGroups>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            ApiProductModifierGroups::class.java
        ), emptySet(), "modifierGroups"
    )
    /**
     * The boxed Double type lets price hold null instead of forcing a primitive value.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(), "price"
    )
    private val nullableApiMenuScheduleAdapter: JsonAdapter<ApiMenuSchedule?> = moshi.adapter(
        ApiMenuSchedule::class.java,
        emptySet(), "schedule"
    )
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(), "eligibleForPromotion"
    )
    private val nullableListOfApiProductDetailsUserTagApplicationsAdapter: JsonAdapter<List<ApiProductDetailsUserTagApplications>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                ApiProductDetailsUserTagApplications::class.java
            ), emptySet(), "userTagApplications"
        )
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(), "maxQuantity"
    )

    @Volatile
    private var constructorRef: Constructor<ApiProductDetails>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(ApiProductDetails)"
    }

    override fun fromJson(reader: JsonReader): ApiProductDetails {
        var id: String? = null
        var bundleIds: List<String>? = null
        var content: ApiProductContent? = null
        var defaultBundle: String? = null
        var defaultModifiers: List<String>? = null
        var displayName: String? = null
        var images: List<ApiImage>? = null
        var modifierGroups: List<ApiProductModifierGroups>? = null
        var price: Double? = null
        var currency: String? = null
        var displayPrice: String? = null
        var schedule: ApiMenuSchedule? = null
        var validAt: List<String>? = null
        var productClass: String? = null
        var eligibleForPromotion: Boolean? = null
        var userTagApplications: List<ApiProductDetailsUserTagApplications>? = null
        var maxQuantity: Int? = null
        // A cleared bit marks a defaulted parameter that was present in the JSON
        var mask: Int = -1

        // The mask starts as -1 with every bit set, meaning every defaulted parameter is absent
        // until its branch clears its bit.
        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 means the name is not in options, so both the name and its whole
            // value are skipped and unknown fields never cause an error.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    // A JSON null for id fails here, while an id that is missing altogether fails
                    // later with missingProperty when the object is built.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> bundleIds = nullableListOfStringAdapter.fromJson(reader)
                2 -> content = nullableApiProductContentAdapter.fromJson(reader)
                3 -> defaultBundle = nullableStringAdapter.fromJson(reader)
                4 -> defaultModifiers = nullableListOfStringAdapter.fromJson(reader)
                5 -> displayName = nullableStringAdapter.fromJson(reader)
                6 -> images = nullableListOfApiImageAdapter.fromJson(reader)
                7 -> modifierGroups =
                    nullableListOfApiProductModifierGroupsAdapter.fromJson(reader)
                8 -> price = nullableDoubleAdapter.fromJson(reader)
                9 -> currency = nullableStringAdapter.fromJson(reader)
                10 -> displayPrice = nullableStringAdapter.fromJson(reader)
                11 -> schedule = nullableApiMenuScheduleAdapter.fromJson(reader)
                12 -> validAt = nullableListOfStringAdapter.fromJson(reader)
                13 -> productClass = nullableStringAdapter.fromJson(reader)
                14 -> {
                    eligibleForPromotion = nullableBooleanAdapter.fromJson(reader)
                    // Bit 14 matches eligibleForPromotion's position among the constructor
                    // parameters. It is cleared even when the value is null, so an explicit null
                    // is passed through instead of the default.
                    mask = mask and 0xffffbfff.toInt()
                }
                15 -> userTagApplications =
                    nullableListOfApiProductDetailsUserTagApplicationsAdapter.fromJson(reader)
                16 -> {
                    maxQuantity = nullableIntAdapter.fromJson(reader)
                    // Bit 16 matches maxQuantity's parameter position, which is why this mask has
                    // bit 16 cleared.
                    mask = mask and 0xfffeffff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffebfff is -1 with only bits 14 and 16 cleared, so this branch runs only when both
        // defaulted fields were present in the JSON.
        if (mask == 0xfffebfff.toInt()) {
            // All defaulted parameters were present, so the primary constructor can be used
            return ApiProductDetails(
                id ?: throw Util.missingProperty("id", "id", reader),
                bundleIds,
                content,
                defaultBundle,
                defaultModifiers,
                displayName,
                images,
                modifierGroups,
                price,
                currency,
                displayPrice,
                schedule,
                validAt,
                productClass,
                eligibleForPromotion,
                userTagApplications,
                maxQuantity
            )
        } else {
            // The parameter types must match the synthetic constructor exactly: the seventeen
            // property types, then a primitive int mask and the default-constructor marker.
            // maxQuantity is boxed Integer and the mask is primitive int, which is why both Int
            // variants appear.
            val localConstructor: Constructor<ApiProductDetails> = this.constructorRef
                ?: ApiProductDetails::class
                    .java.getDeclaredConstructor(
                    String::class.java,
                    List::class.java,
                    ApiProductContent::class.java,
                    String::class.java,
                    List::class.java,
                    String::class.java,
                    List::class.java,
                    List::class.java,
                    Double::class
                        .javaObjectType,
                    String::class.java,
                    String::class.java,
                    ApiMenuSchedule::class.java,
                    List::class.java,
                    String::class.java,
                    Boolean::class
                        .javaObjectType,
                    List::class.java,
                    Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Example: if the JSON has eligibleForPromotion but no maxQuantity, the mask ends as
            // 0xffffbfff; bit 16 is still set, so maxQuantity takes its default while the other
            // arguments are used as read.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                bundleIds,
                content,
                defaultBundle,
                defaultModifiers,
                displayName,
                images,
                modifierGroups,
                price,
                currency,
                displayPrice,
                schedule,
                validAt,
                productClass,
                eligibleForPromotion,
                userTagApplications,
                maxQuantity,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ApiProductDetails?) {
        // Only a non-null value can be written; callers that need to write null must wrap this
        // adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including null ones, using the same names as options, so
        // output read back by fromJson clears both mask bits and uses the primary constructor.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("bundleIds")
        nullableListOfStringAdapter.toJson(writer, value.bundleIds)
        writer.name("content")
        nullableApiProductContentAdapter.toJson(writer, value.content)
        writer.name("defaultBundle")
        nullableStringAdapter.toJson(writer, value.defaultBundle)
        writer.name("defaultModifiers")
        nullableListOfStringAdapter.toJson(writer, value.defaultModifiers)
        writer.name("displayName")
        nullableStringAdapter.toJson(writer, value.displayName)
        writer.name("images")
        nullableListOfApiImageAdapter.toJson(writer, value.images)
        writer.name("modifierGroups")
        nullableListOfApiProductModifierGroupsAdapter.toJson(writer, value.modifierGroups)
        writer.name("price")
        nullableDoubleAdapter.toJson(writer, value.price)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value.currency)
        writer.name("displayPrice")
        nullableStringAdapter.toJson(writer, value.displayPrice)
        writer.name("schedule")
        nullableApiMenuScheduleAdapter.toJson(writer, value.schedule)
        writer.name("validAt")
        nullableListOfStringAdapter.toJson(writer, value.validAt)
        writer.name("productClass")
        nullableStringAdapter.toJson(writer, value.productClass)
        writer.name("eligibleForPromotion")
        nullableBooleanAdapter.toJson(writer, value.eligibleForPromotion)
        writer.name("userTagApplications")
        nullableListOfApiProductDetailsUserTagApplicationsAdapter.toJson(
            writer,
            value.userTagApplications
        )
        writer.name("maxQuantity")
        nullableIntAdapter.toJson(writer, value.maxQuantity)
        writer.endObject()
    }
}
