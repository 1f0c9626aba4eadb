/*
 * Deserialises one analytics pattern object into an AnalyticsStep, with a default for each missing
 * field.
 */
package io.te2.defaults.analytics

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.renvodex.te2.core.AnalyticsEvent
import com.renvodex.te2.core.analytics.processor.AnalyticsStep
import java.lang.reflect.Type

/**
 * Reads one entry of res/raw/analytics_patterns:
 * {"type": "CLICK" | "PAGE_VIEW" | "CALLBACK_SUCCESS" (optional), "key": regex, "tag": optional,
 * "appAnalyticsType": optional}.
 */
class AnalyticsStepGsonAdapter : JsonDeserializer<AnalyticsStep> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): AnalyticsStep {
        val obj = json.asJsonObject
        // Absent keys and JSON nulls both give null; a non-primitive value makes asString throw.
        fun text(name: String): String? = obj.get(name)?.takeUnless { it.isJsonNull }?.asString
        // type must match an enum constant name exactly or valueOf throws; a missing key becomes
        // .*, so {"key": null} matches anything.
        return AnalyticsStep(
            text("type")?.let { AnalyticsEvent.AnalyticsEventType.valueOf(it) },
            Regex(text("key") ?: ".*"),
            text("tag"),
            text("appAnalyticsType")
        )
    }
}
