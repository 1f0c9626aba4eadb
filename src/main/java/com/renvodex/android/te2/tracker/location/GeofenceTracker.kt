/*
 * Keeps a process-wide queue of geofence add and remove requests and sends them to the Play
 * Services GeofencingClient one at a time. Public add and remove calls filter their input against
 * registeredGeofences, wrap it in a PendingGeofenceTransaction and append it to a FIFO deque.
 * processNextTransaction takes the head only while the tracker is started and no request is in
 * flight. The success listeners update registeredGeofences from currentTransaction, while the
 * failure path leaves it unchanged; both report to GeofenceRepository and then start the next
 * transaction. Every add uses the same PendingIntent, which targets GeofenceIntentService.
 */
package com.renvodex.android.te2.tracker.location

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.renvodex.te2.core.model.GeofenceInfo
import java.util.Deque
import java.util.LinkedList

/**
 * Tracks and manages geofences
 */
class GeofenceTracker private constructor(private val context: Context) {
    @Volatile
    var isStarted = false
        private set

    /**
     * Receives the success or failure post after each transaction.
     */
    internal var mGeofenceRepository: GeofenceRepository
    private val mGeofencingClient: GeofencingClient
    private val geoFencePendingIntent: PendingIntent
    private val tag = GeofenceTracker::class.java.simpleName
    /**
     * Geofences the client has confirmed. Success listeners grow or shrink it, and start swaps it
     * for an empty list before re-adding. Filtering uses contains, so matching depends on
     * GeofenceInfo equality.
     */
    private var registeredGeofences: MutableList<GeofenceInfo> = ArrayList()
    /**
     * FIFO of requests not yet sent: submitGeofenceRequest appends at the tail and
     * processNextTransaction takes from the head.
     */
    private val pendingGeofenceTransactions: Deque<PendingGeofenceTransaction> = LinkedList()
    /**
     * True from dequeue until a listener or transactionFailed clears it, so at most one client
     * request is in flight; if it were never reset, the queue would stall.
     */
    private var isProcessingTransaction = false
    /**
     * The in-flight transaction; the success listeners read their list from here, not from their
     * method parameter.
     */
    private var currentTransaction: PendingGeofenceTransaction? = null

    init {
        mGeofenceRepository = GeofenceRepository.instance
        mGeofencingClient = LocationServices.getGeofencingClient(context)
        geoFencePendingIntent = createGeofencePendingIntent()
    }

    /**
     * Re-adds earlier geofences by emptying registeredGeofences and queuing the old list as one
     * add, so the filter does not drop them. The trailing processNextTransaction covers the case
     * with nothing to re-add and starts requests queued while stopped.
     */
    fun start() {
        if (!isStarted) {
            isStarted = true
            Log.d(tag, "start: Starting Geofence tracking")
            val geofenceList = registeredGeofences
            if (registeredGeofences.isNotEmpty()) {
                // clear old geofences
                registeredGeofences = ArrayList()
                // resubmit geofence request
                submitGeofenceRequest(geofenceList, true)
            }
            processNextTransaction()
        }
    }

    /**
     * isStarted is cleared first, so the removal queued here is not sent now;
     * processNextTransaction does nothing while stopped, and the removal waits in the queue until
     * start.
     */
    fun stop() {
        if (isStarted) {
            isStarted = false
            Log.d(tag, "stop: Stopping Geofences")
            removeGeofences(registeredGeofences)
        }
    }

    @Synchronized
    fun addGeofences(inputGeofenceInfoList: List<GeofenceInfo>?) {
        if (inputGeofenceInfoList == null)
            return
        var geofenceInfoList: MutableList<GeofenceInfo> = ArrayList()
        var ids = ""
        for (i in inputGeofenceInfoList.indices) {
            geofenceInfoList.add(inputGeofenceInfoList[i])
        }

        for (info in geofenceInfoList) {
            ids += info.id + " "
        }
        Log.i(tag,"adding = "+ids)

        // Only confirmed geofences are filtered. Input A and B with A registered queues an add of
        // B alone; if all are registered, the empty transaction is later skipped by
        // processTransaction.
        val filteredList: MutableList<GeofenceInfo> = ArrayList()
        for (info in geofenceInfoList) {
            if(!registeredGeofences.contains(info)) {
                filteredList.add(info)
            }
        }
        geofenceInfoList = filteredList
        submitGeofenceRequest(geofenceInfoList, true)
    }

    /**
     * Single-entry form of addGeofences, without the lock; an already registered geofence queues
     * nothing, unlike the list form.
     */
    fun addGeofence(geofenceInfo: GeofenceInfo) {
        Log.i(tag,"adding = "+geofenceInfo.id)
        if(!registeredGeofences.contains(geofenceInfo)) {
            val geofenceList = ArrayList<GeofenceInfo>()
            geofenceList.add(geofenceInfo)
            submitGeofenceRequest(geofenceList, true)
        }
    }

    @Synchronized
    fun removeGeofences(inputGeofenceInfoList: List<GeofenceInfo>?) {
        if (inputGeofenceInfoList == null)
            return

        val geofenceInfoList = ArrayList<GeofenceInfo>()
        for (i in inputGeofenceInfoList.indices) {
            geofenceInfoList.add(inputGeofenceInfoList[i])
        }

        var ids = ""
        for (info in geofenceInfoList) {
            ids += info.id + " "
        }
        Log.i(tag,"removing = "+ids)

        // Only confirmed geofences are sent for removal; ids still waiting in a queued add are
        // left out.
        val filteredList: MutableList<GeofenceInfo> = ArrayList()
        for (info in geofenceInfoList) {
            if(registeredGeofences.contains(info)) {
                filteredList.add(info)
            }
        }
        submitGeofenceRequest(filteredList, false)
    }

    /**
     * Even an empty list is queued; whether it is sent now is decided by processNextTransaction.
     */
    internal fun submitGeofenceRequest(geofenceInfoList: List<GeofenceInfo>, isAdding: Boolean) {
        val pendingGeofenceTransaction = PendingGeofenceTransaction()
        pendingGeofenceTransaction.geofenceInfoList = geofenceInfoList
        pendingGeofenceTransaction.isAdding = isAdding
        pendingGeofenceTransactions.addLast(pendingGeofenceTransaction)
        processNextTransaction()
    }

    internal fun processNextTransaction() {
        // Returns while a request is in flight or nothing is queued; the running transaction's
        // listener calls back here when it completes.
        if (isProcessingTransaction || pendingGeofenceTransactions.peek() == null)
            return
        if (isStarted) {
            // The flag is set before processTransaction, so a reentrant call from inside it
            // returns at the first check.
            isProcessingTransaction = true
            currentTransaction = pendingGeofenceTransactions.removeFirst()
            if (currentTransaction != null) {
                processTransaction(currentTransaction!!)
            }
        }
    }

    internal fun processTransaction(pendingGeofenceTransaction: PendingGeofenceTransaction) {
        // A null or empty list never reaches the client: the flag is cleared and the next
        // transaction is tried at once, so a queue of [empty add, add of A] sends only the add of
        // A.
        if (pendingGeofenceTransaction.geofenceInfoList == null || pendingGeofenceTransaction.geofenceInfoList!!.isEmpty()) {
            isProcessingTransaction = false
            return processNextTransaction()
        }
        if (pendingGeofenceTransaction.isAdding)
            processAddTransaction(pendingGeofenceTransaction)
        else
            processRemoveTransaction(pendingGeofenceTransaction)
    }

    internal fun processAddTransaction(pendingGeofenceTransaction: PendingGeofenceTransaction) {
        Log.i(tag, "processing geofence add transaction")
        val geofences = createGeofences(pendingGeofenceTransaction.geofenceInfoList!!)
        // INITIAL_TRIGGER_ENTER makes a geofence that already contains the device report an enter
        // soon after it is added.
        val mGeofencingRequest = createAddGeofenceRequest(geofences, GeofencingRequest.INITIAL_TRIGGER_ENTER)
        // Without fine location permission the transaction fails before any client call, and its
        // geofences are not recorded.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            val geofenceTask = mGeofencingClient.addGeofences(mGeofencingRequest, geoFencePendingIntent)
            geofenceTask
                    .addOnSuccessListener {
                        // currentTransaction still holds this add, because no other transaction
                        // can start while the flag is set. The flag and field are cleared before
                        // the next transaction is taken.
                        val transaction = currentTransaction
                        isProcessingTransaction = false
                        currentTransaction = null
                        if (transaction != null && transaction.isAdding) {
                            if(transaction.geofenceInfoList != null) {
                                registeredGeofences.addAll(transaction.geofenceInfoList!!)
                            }
                        } else {
                            if(transaction?.geofenceInfoList != null) {
                                registeredGeofences.removeAll(transaction.geofenceInfoList!!)
                            }
                        }
                        // The repository is handed the live registeredGeofences list, not a copy.
                        mGeofenceRepository.postOnGeofencesTransactionSucccess(registeredGeofences)
                        processNextTransaction()
                    }
                    .addOnFailureListener { e -> transactionFailed(e.toString()) }
        } else {
            transactionFailed("App does not have ACCESS_FINE_LOCATION permission.")
        }
    }

    internal fun processRemoveTransaction(pendingGeofenceTransaction: PendingGeofenceTransaction) {
        Log.i(tag, "processing geofence remove transaction")
        // The client removes by request id, which createGeofence sets from GeofenceInfo.id, so
        // only the ids are sent.
        val geofences = ArrayList<String>()
        for (info in pendingGeofenceTransaction.geofenceInfoList!!) {
            geofences.add(info.id)
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            val geofenceTask = mGeofencingClient.removeGeofences(geofences)
            geofenceTask
                    .addOnSuccessListener {
                        val transaction = currentTransaction
                        isProcessingTransaction = false
                        currentTransaction = null
                        // A remove transaction takes the else branch and drops the removed entries
                        // from registeredGeofences.
                        if (transaction!!.isAdding) {
                            registeredGeofences.addAll(transaction.geofenceInfoList!!)
                        } else {
                            registeredGeofences.removeAll(transaction.geofenceInfoList!!)
                        }
                        mGeofenceRepository.postOnGeofencesTransactionSucccess(registeredGeofences)
                        processNextTransaction()
                    }
                    .addOnFailureListener { e -> transactionFailed(e.toString()) }
        } else {
            transactionFailed("App does not have ACCESS_FINE_LOCATION permission.")
        }
    }

    /**
     * A failed transaction is dropped so that the queued ones after it still run.
     */
    private fun transactionFailed(errorMessage: String) {
        // registeredGeofences is left as it was, so a failed add stays unregistered and a failed
        // remove stays registered.
        isProcessingTransaction = false
        currentTransaction = null
        mGeofenceRepository.postOnGeofencesTransactionFailed(errorMessage)
        processNextTransaction()
    }

    // creates a geofencing pending intent that is triggered in GeofenceIntentService when Geofence event occurs
    private fun createGeofencePendingIntent(): PendingIntent {
        val intent = Intent(context, GeofenceIntentService::class.java)
        // This intent and GEOFENCE_REQ_CODE identify one PendingIntent; FLAG_UPDATE_CURRENT keeps
        // an existing match and updates its extras rather than creating another.
        return PendingIntent.getService(context, GEOFENCE_REQ_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * One queued request: the geofences, and whether to add (true) or remove (false) them; a null
     * list is treated as empty.
     */
    class PendingGeofenceTransaction {
        var geofenceInfoList: List<GeofenceInfo>? = null
        var isAdding = false
    }

    companion object {

        /**
         * Created lazily by getInstance, without locking.
         */
        private var sGeofenceTracker: GeofenceTracker? = null
        private const val GEOFENCE_REQ_CODE = 0
        /**
         * Expiration passed to setExpirationDuration for every geofence built by createGeofences.
         */
        private const val DEFAULT_GEOFENCE_TTL = -1L

        /**
         * The Context given on the first call is kept by the instance; contexts passed on later
         * calls are ignored.
         */
        fun getInstance(application: Context): GeofenceTracker {
            if (sGeofenceTracker == null) {
                sGeofenceTracker = GeofenceTracker(application)
            }
            return sGeofenceTracker!!
        }

        /**
         * Builds a circular region of radius sizeMeters around lat and lon; enter and exit are
         * combined with or into one transition mask.
         */
        private fun createGeofence(id: String, lat: Double, lon: Double, sizeMeters: Float, ttl: Long): Geofence {
            // Build the geofence
            return Geofence.Builder()
                    // Set the request ID of the geofence. This is a string to identify this
                    // geofence.
                    .setRequestId(id)
                    .setCircularRegion(
                            lat,
                            lon,
                            sizeMeters
                    )
                    .setExpirationDuration(ttl)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build()
        }

        /**
         * Creates Geofence object from geofenceInfo
         */
        @JvmOverloads
        fun createGeofence(geofenceInfo: GeofenceInfo, ttl: Long = DEFAULT_GEOFENCE_TTL): Geofence {
            // @JvmOverloads gives Java callers a one-argument overload that uses
            // DEFAULT_GEOFENCE_TTL.
            val id = geofenceInfo.id
            val lat = geofenceInfo.latitude
            val lon = geofenceInfo.longitude
            val sizeMeters = geofenceInfo.radius
            return createGeofence(id, lat, lon, sizeMeters, ttl)
        }

        /**
         * Creates a list of Geofence object list from geofenceInfo list
         */
        fun createGeofences(geofenceInfos: List<GeofenceInfo>): List<Geofence> {
            val geofenceList = ArrayList<Geofence>()
            for (geofenceInfo in geofenceInfos) {
                // Each geofence gets the default TTL; no per-entry expiration is applied.
                geofenceList.add(GeofenceTracker.createGeofence(geofenceInfo))
            }
            return geofenceList
        }

        /**
         * Creates a GeofencingRequest used to create new Geofences
         */
        fun createAddGeofenceRequest(geofenceList: List<Geofence>, initialBehavior: Int): GeofencingRequest {
            // initialBehavior goes straight to setInitialTrigger; processAddTransaction passes
            // INITIAL_TRIGGER_ENTER.
            return GeofencingRequest.Builder()
                    // Notification to trigger when the Geofence is created
                    .setInitialTrigger(initialBehavior)
                    // Add the geofences to be monitored by geofencing service.
                    .addGeofences(geofenceList)
                    .build()
        }
    }

}
