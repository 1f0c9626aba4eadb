/*
 * Reads and writes Sticker JSON objects for Moshi, handing the images list and the single image to
 * adapters Moshi supplies. fromJson records in a bitmask which keys appeared. If both appeared, it
 * calls the constructor directly; otherwise it uses reflection to call the Kotlin default-argument
 * constructor, so missing keys take their declared defaults. toJson always writes both names.
 */
package com.renvodex.te2.core.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [Sticker].
 */
internal class StickerJsonAdapter(moshi: Moshi) : JsonAdapter<Sticker>() {

    private val options = JsonReader.Options.of("images", "image")

    private val nullableListOfImageAdapter: JsonAdapter<List<Image>?> = moshi.adapter<List<Image>>(Types.newParameterizedType(List::class.java, Image::class.java), setOf<Annotation>(), "images")
    private val nullableImageAdapter: JsonAdapter<Image?> = moshi.adapter<Image>(Image::class.java, setOf<Annotation>(), "image")

    @Volatile private var constructorRef: Constructor<Sticker>? = null

    override fun toString(): String {
        return buildString(29) { append("GeneratedJsonAdapter(").append("Sticker").append(')') }
    }

    override fun fromJson(reader: JsonReader): Sticker {
        // Starts with every bit set. Reading images clears bit 0 and reading image clears bit 1,
        // even when the JSON value is null, so presence counts, not value.
        var mask0 = -1
        var images: List<Image>? = null
        var image: Image? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    images = nullableListOfImageAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    image = nullableImageAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both fields present: call the primary constructor directly, otherwise let defaults apply
        return if (mask0 == 0x3.inv()) {
            Sticker(
                    images = images,
                    image = image
            )
        } else {
            // Example: with only "image" present, mask0 is left at -3 with bit 0 still set, so the
            // constructor uses the default for images.
            val localConstructor: Constructor<Sticker> = this.constructorRef ?:
                    Sticker::class.java.getDeclaredConstructor(List::class.java, Image::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // The trailing null fills the marker parameter, which only tells this constructor's
            // signature apart from the primary one.
            localConstructor.newInstance(
                    images,
                    image,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Sticker?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("images")
        nullableListOfImageAdapter.toJson(writer, value_.images)
        writer.name("image")
        nullableImageAdapter.toJson(writer, value_.image)
        writer.endObject()
    }
}
