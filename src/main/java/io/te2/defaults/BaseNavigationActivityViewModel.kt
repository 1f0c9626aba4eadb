/*
 * Holds the data for a navigation screen and hands it to observers as LiveData: the category list,
 * the POI that matches an event venue, a POI looked up by id, and in-app notification messages.
 * Suspending repository calls run in coroutines on the main dispatcher, tied to `job`. The maps
 * and messages providers return Play Services Tasks, and those Tasks' listeners post the results.
 * `fetchCategories` and `fetchPoiById` both write the shared `categoriesLiveData`.
 * `getPoiByEventVenue` keeps only one venue's LiveData at a time.
 */
package io.te2.defaults

import android.app.Application
import android.util.Log
import android.util.Pair

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.Task
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider
import com.renvodex.android.te2.messages.dataprovider.MessagesDataProvider
import com.renvodex.android.te2.venue.VenueModule
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.EventVenue
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.Poi

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BaseNavigationActivityViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {
    /**
     * Parent of every coroutine started with `launch` here, so cancelling it cancels all pending
     * repository fetches.
     */
    val job: CompletableJob = Job()
    /**
     * The main dispatcher lets the coroutines assign `LiveData.value` directly, because `setValue`
     * must run on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private var fetchCategoriesTask: Task<List<Category>>? = null
    private var messagesDataProvider: MessagesDataProvider?
    private val venueModule: VenueModule
    private val defaultsModule: DefaultsModule
    private val mapsDataProvider: MapsDataProvider?
    private val categoriesLiveData: MutableLiveData<List<Category>>
    private var poiLiveDataPair: Pair<EventVenue, MutableLiveData<Poi>>
    private val baseNavigationActivityRepository: BaseNavigationActivityRepository

    private val mutableInAppNotificationLiveData: MutableLiveData<Message>
    val inAppNotificationLiveData: LiveData<Message>
        get() = mutableInAppNotificationLiveData

    init {
        val baseApplication = application as BaseApplication
        mapsDataProvider = baseApplication.mapsDataProvider
        baseNavigationActivityRepository = BaseNavigationActivityRepository(application)
        poiLiveDataPair = Pair(null, null)
        venueModule = VenueModule.instance
        defaultsModule = DefaultsModule.instance
        categoriesLiveData = MutableLiveData()
        messagesDataProvider = baseApplication.messagesDataProvider
        mutableInAppNotificationLiveData = MutableLiveData()
    }

    fun fetchCategories(): LiveData<List<Category>> {
        // Fetch again only when nothing was requested yet or the last request failed
        if (fetchCategoriesTask == null || fetchCategoriesTask?.isComplete == true && fetchCategoriesTask?.isSuccessful == false) {
            launch {
                try {
                    val model = baseNavigationActivityRepository.fetchCategories()
                    // A null result throws here, and the catch below turns it into a null category
                    // list.
                    categoriesLiveData.value = model!!
                } catch (cause: Exception) {
                    // Cancellation is rethrown so that a cancelled job stops the coroutine rather
                    // than publishing null.
                    if (cause is CancellationException) throw cause
                    categoriesLiveData.value = null
                }
            }
        }
        return categoriesLiveData
    }

    fun getPoiByEventVenue(venue: EventVenue): LiveData<Poi> {
        // Only the last venue is cached. Calling again with a different venue replaces the pair,
        // and the older LiveData is then updated only by the listener still holding it.
        if (poiLiveDataPair.first != venue) {
            val pair = Pair(venue, MutableLiveData<Poi>())
            poiLiveDataPair = pair

            // If the provider is null, no task starts and the returned LiveData never receives a
            // value.
            val fetchPoisTask = mapsDataProvider?.fetchPoisTask()
            fetchPoisTask?.addOnSuccessListener { list: List<Poi>? ->
                list?.forEach {
                    // A POI matches only when its name and its x and y coordinates all equal the
                    // venue's. The first match is posted and ends the scan, otherwise null is
                    // posted below.
                    if (it.name == venue.name && it.position?.x == venue.position.x && it.position?.y == venue.position.y) {
                        pair.second.postValue(it)
                        return@addOnSuccessListener
                    }
                }
                pair.second.postValue(null)
            }
                ?.addOnFailureListener { e: Exception ->
                    Log.e(TAG, "mapsDataProvider error: ", e)
                    pair.second.postValue(null)
                }
        }

        return poiLiveDataPair.second
    }

    /**
     * Returns a new LiveData on each call and also refreshes the shared category list as a side
     * effect.
     */
    fun fetchPoiById(poiId: String): LiveData<Poi> {
        val poiLiveData = MutableLiveData<Poi>()
        launch {
            try {
                val allCategories = baseNavigationActivityRepository.fetchCategories()
                categoriesLiveData.value = allCategories

                // Scans the categories in order and returns the first POI whose id equals `poiId`,
                // or null if none does.
                val poi = allCategories?.firstNotNullOfOrNull { category ->
                    category.pois?.find { poi ->
                        poi.id == poiId
                    }
                }

                // When no POI matches, nothing is posted, so observers never get a value, not even
                // null.
                poi?.let {
                    poiLiveData.value = it
                }
            } catch (cause: Exception) {
                if (cause is CancellationException) throw cause
                // Failures are only printed, and the returned LiveData stays empty.
                cause.printStackTrace()
            }
        }
        return poiLiveData
    }

    /**
     * A null id returns at once without querying messages.
     */
    fun sendInAppNotification(messageId: String?) {
        messageId?.let {
            val messagesTask = BaseApplication.getInstance().messagesDataProvider.getMessagesForCurrentVenue()
            messagesTask.addOnSuccessListener { messages ->
                messages?.forEach { message ->
                    if (message.id == messageId) {
                        mutableInAppNotificationLiveData.postValue(message)
                    } else {
                        // This runs for each message whose id differs, so the line is logged even
                        // when a later message matches.
                        Log.d(BaseNavigationActivityViewModel::class.java.name, "Could not find message with id $messageId")
                    }
                } ?: return@addOnSuccessListener
            }
            messagesTask.addOnFailureListener {
                Log.e(BaseNavigationActivityViewModel::class.java.name, "Error: ", it)
            }
        }
    }

    companion object {
        /**
         * Tag for the maps failure log in `getPoiByEventVenue`.
         */
        const val TAG = "BasNavigationActVieMod"
    }
}
