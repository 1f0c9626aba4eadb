/*
 * Reads a Gson-parsed list from an asset file synchronously. It fetches a URL's body
 * asynchronously through one shared OkHttp client and reports the data or the failure to a
 * DataCallback.
 */
package com.renvodex.te2.core.util

import android.content.Context
import com.google.gson.Gson
import com.renvodex.te2.core.DataCallback
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type

/**
 * Reads JSON from the app's assets or from an address.
 */
object JsonUtil {

    /**
     * Built on first use and then reused, so all fetches share its connection pool and dispatcher.
     */
    private val client by lazy { OkHttpClient() }

    /** The list of the given element type held in the asset file; empty when the file is missing or unreadable. */
    @JvmStatic
    fun <T> fetchObjectListFromJsonFile(context: Context?, fileName: String, type: Type): List<T> {
        context ?: return emptyList()
        return try {
            val json = context.assets.open(fileName).bufferedReader().use { it.readText() }
            // type must describe the whole list, for example one taken from a TypeToken; an empty
            // file parses to null and becomes an empty list.
            Gson().fromJson<List<T>>(json, type) ?: emptyList()
        } catch (e: IOException) {
            emptyList()
        }
    }

    /** Fetches the body at url on a background thread and hands it, or the failure, to callback. */
    @JvmStatic
    fun fetchJsonResponseFromUrl(url: String?, callback: DataCallback<String>) {
        // A null or malformed URL fails here, and the error is reported on the caller's thread
        // before any request is made.
        val request = try {
            Request.Builder().url(url.orEmpty()).build()
        } catch (e: IllegalArgumentException) {
            callback.onError(e)
            return
        }
        // Both callbacks run on OkHttp's worker threads, not on the main thread, and a non-2xx
        // code is reported as an IOException naming the code and the URL.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback.onError(e)

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val body = it.body?.string()
                    if (it.isSuccessful && body != null) callback.onData(body)
                    else callback.onError(IOException("HTTP ${it.code} for $url"))
                }
            }
        })
    }
}
