// Stand-in for the vendor queueing SDK (com.solleto.queueing): the HTTP client its services share.
package com.solleto.queueing

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solleto.queueing.dto.QueueingException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.lang.reflect.Type

/**
 * Calls the park's queueing server at [QueueingConfig.baseUrl] with JSON bodies. The session token
 * goes in "Authorization: Bearer <token>", the locale in "Accept-Language". An answer outside 2xx
 * is thrown as a QueueingException with the body's "code" and "message" (the HTTP status when the
 * body has none).
 */
internal object QueueingHttp {
    private val client = OkHttpClient()
    val gson = Gson()
    private val json = "application/json; charset=utf-8".toMediaType()

    /** The last session token used against each server, for calls that take none (QueueingClient). */
    val sessionTokens = java.util.concurrent.ConcurrentHashMap<String, String>()

    fun <T> get(config: QueueingConfig, path: String, type: Type, token: String? = null, query: Map<String, String> = emptyMap()): T? =
        call(config, path, null, type, token, query)

    fun <T> post(config: QueueingConfig, path: String, body: Any, type: Type?, token: String? = null): T? =
        call(config, path, gson.toJson(body), type, token, emptyMap())

    private fun <T> call(config: QueueingConfig, path: String, body: String?, type: Type?, token: String?, query: Map<String, String>): T? {
        val url = config.baseUrl.trimEnd('/').plus("/").plus(path).toHttpUrl().newBuilder()
        query.forEach { (key, value) -> url.addQueryParameter(key, value) }
        val request = Request.Builder().url(url.build()).header("Accept-Language", config.locale)
        if (!token.isNullOrEmpty()) {
            request.header("Authorization", "Bearer $token")
            sessionTokens[config.baseUrl] = token
        }
        if (body != null) request.post(body.toRequestBody(json))
        client.newCall(request.build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                val error = runCatching { gson.fromJson(text, JsonObject::class.java) }.getOrNull()
                val code = error?.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: response.code
                val message = error?.get("message")?.takeIf { it.isJsonPrimitive }?.asString ?: response.message
                throw QueueingException(code, message)
            }
            if (type == null || text.isBlank()) return null
            return gson.fromJson<T>(text, type)
        }
    }
}
