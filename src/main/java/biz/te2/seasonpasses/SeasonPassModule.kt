/*
 * Keeps one process-wide season pass module that initModule creates and that getInstance returns
 * afterwards. Callers that suspend in getInstanceAsync before setup receive the instance through a
 * deferred value. The module tracks the current venue id and a presence flag per venue. It also
 * fetches a pass by quick code and saves it to the local DAO unless that barcode is already
 * stored. Two private extensions turn Play Services Task callbacks into suspending calls.
 */
package biz.te2.seasonpasses

import android.app.Application
import biz.te2.seasonpasses.custom.SeasonPassAnalyticsListener
import biz.te2.seasonpasses.database.dao.SeasonPassDAO
import biz.te2.seasonpasses.mvp.interactors.VenueInteractor
import biz.te2.seasonpasses.mvp.interactors.implementation.VenueInteractorImpl
import biz.te2.seasonpasses.network.RetrofitManager
import com.google.android.gms.tasks.Task
import com.renvodex.te2.core.exceptions.AlreadyInDatabaseException
import com.renvodex.te2.core.model.seasonpasses.SeasonPassBridge
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout
import net.danlew.android.joda.JodaTimeAndroid
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class SeasonPassModule private constructor(val context: Application, val config: SeasonPassModuleConfig, val interactor: VenueInteractor, val analyticsListener: SeasonPassAnalyticsListener, venueId: String) {

    companion object {
        private var moduleInstance: SeasonPassModule? = null
        /**
         * Completed only by the first initModule call, so later calls replace moduleInstance but
         * this keeps the first instance.
         */
        internal val eventualInstance = CompletableDeferred<SeasonPassModule>()

        fun getInstance() : SeasonPassModule = moduleInstance ?: throw IllegalStateException("SeasonPassModule is not initialized.")

        /**
         * Returns at once when initialized; otherwise waits up to 6000 ms for initModule and then
         * throws a timeout cancellation.
         */
        suspend fun getInstanceAsync() = moduleInstance ?: withTimeout(6000L) {
            eventualInstance.await()
        }

        @JvmOverloads
        fun initModule(application: Application, venueId: String, config: SeasonPassModuleConfig, listener: SeasonPassAnalyticsListener) {
            JodaTimeAndroid.init(application)
            SeasonPassModule(application, config, VenueInteractorImpl(application), listener, venueId).let {
                moduleInstance = it
                if (!eventualInstance.isCompleted) eventualInstance.complete(it)
            }
        }
    }


    var venueId: String = venueId
    var apiService: RetrofitManager = RetrofitManager(config)

    val seasonPasses : Task<List<SeasonPassBridge>>
        get() = SeasonPassDAO.getAll()

    /**
     * Venue ids never passed to setInVenue read as false in isInVenue.
     */
    private val inVenueMap = mutableMapOf<String, Boolean>()


    val isUserInVenue: Boolean get() = isInVenue(venueId)

    fun retrieveVenueData() {
        interactor.getVenueInfo()
    }

    @Throws(AlreadyInDatabaseException::class)
    suspend fun saveSeasonPassByQuickCode(quickCode: String): SeasonPassBridge {
        // Uses the registered singleton's apiService rather than this object's, so it throws
        // IllegalStateException if getInstance finds nothing.
        val pass = getInstance().apiService
                .getSeasonPassTask(quickCode)
                .await() ?: throw Exception("Got nothing back from server/network")
        // Compares each stored barcodeNumber with the fetched pass's barcode data; a match throws
        // before anything is saved.
        seasonPasses.await()
                ?.let {
                    it.firstOrNull { it.barcodeNumber == pass.barcode?.data }
                            ?.let {
                                throw AlreadyInDatabaseException("Already in Database")
                            }
                }
        return SeasonPassDAO.save(pass).awaitNonNull()
    }

    fun setCurrentVenue(venueId: String) {
        this.venueId = venueId
    }

    fun setInVenue(inVenue: Boolean, venueId: String) {
        inVenueMap[venueId] = inVenue
    }

    private fun isInVenue(venueId: String): Boolean {
        return inVenueMap[venueId] == true
    }

}

// Suspends until the task finishes; a failed task resumes with its exception.
private suspend inline fun <T> Task<T>.await(): T? = suspendCoroutine { continuation ->
    addOnCompleteListener {
        // Completes the continuation from the callback, so the caller stays suspended until the
        // task finishes.
        if (isSuccessful) continuation.resume(result)
        else continuation.resumeWithException(this.exception!!)
    }
}

/**
 * Same bridging as await but typed to return T, so the saved pass needs no null handling.
 */
private suspend inline fun <T> Task<T>.awaitNonNull(): T = suspendCoroutine { continuation ->
    addOnCompleteListener {
        if (isSuccessful) continuation.resume(result)
        else continuation.resumeWithException(this.exception!!)
    }
}
