/*
 * Wraps a Retrofit client for the season pass and venue endpoints and offers the same season pass
 * lookup in two forms, a suspend function and a Play Services Task, plus a venue lookup that
 * reports through a listener. Each constructor sets config before calling initRetrofit, because
 * initRetrofit reads config to build the HTTP client and base URL; the web service is then created
 * from that Retrofit instance. Every request sends config's venueId. Failures come back as
 * exceptions or listener fail messages, never as null results.
 */
package biz.te2.seasonpasses.network

import android.util.Log
import biz.te2.seasonpasses.R
import biz.te2.seasonpasses.SeasonPassModule
import biz.te2.seasonpasses.SeasonPassModuleConfig
import biz.te2.seasonpasses.model.SeasonPass
import biz.te2.seasonpasses.model.VenueInfo
import biz.te2.seasonpasses.model.enums.AddOnType
import biz.te2.seasonpasses.model.enums.SeasonType
import biz.te2.seasonpasses.model.enums.TicketType
import biz.te2.seasonpasses.mvp.listeners.GenericListener
import biz.te2.seasonpasses.network.deserializers.AddonTypeSerializer
import biz.te2.seasonpasses.network.deserializers.SeasonTypeSerializer
import biz.te2.seasonpasses.network.deserializers.TicketTypeSerializer
import biz.te2.seasonpasses.network.serializer.DateTimeTypeAdapter
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.renvodex.te2.core.network.SharedOkHttpClient
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.joda.time.DateTime
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitManager {

    /**
     * Nullable, yet initRetrofit dereferences it with !!, so a null config makes either
     * constructor throw NullPointerException.
     */
    private var config: SeasonPassModuleConfig?
    private var retrofit: Retrofit
    private var apiService: RetrofitWebService

    constructor() {
        // Takes the config from the module singleton, so the module must already hold a config
        // before this runs.
        config = SeasonPassModule.getInstance().config
        retrofit = initRetrofit()
        apiService = retrofit.create(RetrofitWebService::class.java)
    }

    constructor(config: SeasonPassModuleConfig?) {
        this.config = config
        retrofit = initRetrofit()
        apiService = retrofit.create(RetrofitWebService::class.java)
    }

    /**
     * Builds the OkHttp client from the shared builder and a Gson converter with custom adapters
     * for DateTime and the three enum types, so responses with those fields parse into the model
     * classes.
     */
    fun initRetrofit(): Retrofit {

        val okHttpClientBuilder = SharedOkHttpClient.newOkHttpClientBuilder
        // Basic auth is only added when both credentials are configured
        if (config!!.authName != null && config!!.authPass != null)
            // The interceptor also receives appUserId, but only when both authName and authPass
            // are non-null.
            okHttpClientBuilder.addInterceptor(BasicAuthenticationInterceptor(config!!.authName, config!!.authPass, config!!.appUserId))

        val builder = GsonBuilder()
        builder.registerTypeAdapter(DateTime::class.java, DateTimeTypeAdapter())
        builder.registerTypeAdapter(TicketType::class.java, TicketTypeSerializer())
        builder.registerTypeAdapter(SeasonType::class.java, SeasonTypeSerializer())
        builder.registerTypeAdapter(AddOnType::class.java, AddonTypeSerializer())
        builder.setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes): Boolean {
                return false
            }

            override fun shouldSkipClass(clazz: Class<*>): Boolean {
                return false
            }
        })

        // Retrofit's baseUrl throws IllegalArgumentException unless the URL path ends with a
        // slash, so config.baseURL must end with "/".
        return Retrofit.Builder()
            .baseUrl(config!!.baseURL)
            .addConverterFactory(GsonConverterFactory.create(builder.create()))
            .client(okHttpClientBuilder.build())
            .build()

    }

    /**
     * Bridges the enqueue callback into a coroutine with suspendCoroutine. A successful response
     * resumes with the body, which can be null when the response has no body.
     */
    suspend fun getSeasonPassDetails(code: String?): SeasonPass? = suspendCoroutine { cont ->
        apiService.getSeasonPassDetails(code, config!!.venueId)!!
                .enqueue(object : Callback<SeasonPass> {
                    override fun onResponse(call: Call<SeasonPass>, response: Response<SeasonPass>) {
                        if (response.isSuccessful) {
                            cont.resume(response.body())
                        } else {
                            // Reading the error body consumes it, so it can be read only once.
                            var errorMessage = response.errorBody()?.string()
                            if (errorMessage == null)
                                // Falls back first to the localized string, then to the English
                                // text when there is no context.
                                errorMessage = SeasonPassModule.getInstance().context?.resources?.getString(R.string.error_unknown_problem) ?:
                                        "An unknown error has occurred"
                            // Example: a 404 with error body "Not found" resumes with
                            // Exception("Error: 404 Not found").
                            cont.resumeWithException(java.lang.Exception("Error: ${response.code()} $errorMessage"))
                        }
                    }

                    override fun onFailure(call: Call<SeasonPass>, t: Throwable) {
                        // Network and parsing failures wrap the original throwable as the cause.
                        cont.resumeWithException(java.lang.Exception(t))
                    }
                })
    }

    /**
     * Task form of the same lookup. On a non-success status it ignores the code and error body and
     * always reports the localized unknown-problem message.
     */
    fun getSeasonPassTask(quickCode: String?): Task<SeasonPass> {
        val task = TaskCompletionSource<SeasonPass>()
        apiService.getSeasonPassDetails(quickCode, config!!.venueId)!!
            .enqueue(object : Callback<SeasonPass> {
                override fun onResponse(call: Call<SeasonPass>, response: Response<SeasonPass>) {
                    if (response.isSuccessful) {
                        task.setResult(response.body())
                    } else {
                        // Uses context!!, so a module without a context throws here, inside the
                        // callback, instead of failing the task.
                        val errorMessage = SeasonPassModule.getInstance().context!!.resources.getString(R.string.error_unknown_problem)
                        task.setException(java.lang.Exception(errorMessage))
                    }
                }

                override fun onFailure(call: Call<SeasonPass>, t: Throwable) {
                    task.setException(java.lang.Exception(t))
                }
            })

        // Returns at once; the task completes later, when Retrofit delivers the callback.
        return task.task
    }

    /**
     * Reports the outcome only through the listener. success may receive a null body.
     */
    fun getVenueDetails(getVenueInfoListener: GenericListener<VenueInfo>) {
        apiService.getVenueDetails(config!!.venueId)!!
                .enqueue(object : Callback<VenueInfo> {
                    override fun onResponse(call: Call<VenueInfo?>, response: Response<VenueInfo?>) {
                        if (response.isSuccessful) {
                            Log.d(TAG, "onResponse: isSuccessful ")
                            getVenueInfoListener.success(response.body())
                        } else {
                            Log.d(TAG, "onResponse: not Successful ")
                            Log.d(TAG, "onResponse: $call")
                            Log.d(TAG, "onResponse: call url ${call.request().url}")
                            Log.d(TAG, "onResponse: call headers ${call.request().headers}")
                            Log.d(TAG, "onResponse: call body ${call.request().body}")
                            // Interpolates the ResponseBody object itself rather than reading it
                            // with string(), so the listener gets the object's string form, not
                            // the server's error text.
                            getVenueInfoListener.fail("${response.errorBody()}")
                        }
                    }

                    override fun onFailure(call: Call<VenueInfo?>, t: Throwable) {
                        Log.d(TAG, "onFailure: call $call")
                        Log.d(TAG, "onFailure: call request ${call.request()}")
                        Log.d(TAG, "onFailure: call request url ${call.request().url}")
                        Log.d(TAG, "onFailure: call request headers ${call.request().headers}")
                        Log.d(TAG, "onFailure: call request body ${call.request().body}")
                        Log.e(TAG, "onFailure: ", t)
                        Log.e(TAG, "Exception occurred in " + javaClass.simpleName + " when retrieving venue info", t)
                        // t.message can be null, in which case fail receives null.
                        getVenueInfoListener.fail(t.message)
                    }

                })
    }

    companion object {
        /**
         * Single log tag shared by every Log call in the class.
         */
        private const val TAG = "RetrofitManager"
    }
}
