/*
 * Each user action is a setter that writes a LiveData the activity observes, so no navigation
 * happens here. Lists come from loadTickets, which runs on each read of tickets, after a
 * successful add or delete, and on each unhandled refresh event from the repository. The
 * repository and the customer id are fetched from TicketsModule on every use, so initialize must
 * have run before this view model is created, since init already reads the repository.
 */
package io.te2.tickets

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.FaceDetector
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.tickets.entity.PhotoRef
import com.renvodex.te2.core.tickets.entity.Te2Ticket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity's tickets state: the customer's ticket list (server first, cache on failure), the
 * selected ticket and page, and the clicks of the tickets card, pager, add / delete ticket and
 * pass photo screens, which the host activity observes.
 */
class TicketsViewModel : ViewModel() {

    private val repository: TicketsRepository
        get() = TicketsModule.getInstance().ticketsRepository

    private val customerUuId: String
        get() = TicketsModule.getInstance().ticketsConfig.customerUuId

    /**
     * Filled by loadTickets; a failed load keeps the previous list and reports on
     * ticketsLoadingErrorLiveData instead.
     */
    val ticketsListLiveData = MutableLiveData<MutableList<Te2Ticket>>()
    val ticketsLoadingErrorLiveData = MutableLiveData<String>()
    /** The list the pager pages through: the one the tickets card shows. */
    val ticketListLiveData = MutableLiveData<List<Te2Ticket>>()
    val displayedTicketsLiveData = MutableLiveData<Boolean>()

    /** Reading it loads the tickets again; the result arrives on [ticketsListLiveData]. */
    val tickets: LiveData<MutableList<Te2Ticket>>
        get() {
            // Every read starts a new load, so observing tickets from several places loads once
            // per read.
            loadTickets()
            return ticketsListLiveData
        }

    /**
     * contentIfNotHandled lets one refresh event trigger a single load, even if the value is
     * delivered again.
     */
    private val refreshObserver = Observer<Event<Unit>> { event ->
        event?.contentIfNotHandled?.let { loadTickets() }
    }

    init {
        // observeForever has no lifecycle owner, so onCleared must remove the observer; otherwise
        // the repository's LiveData would still reference this view model after it is cleared.
        repository.refreshTicketLiveData.observeForever(refreshObserver)
    }

    override fun onCleared() {
        repository.refreshTicketLiveData.removeObserver(refreshObserver)
        super.onCleared()
    }

    private fun loadTickets() {
        // viewModelScope runs on the main thread, so setting value directly is allowed, and a load
        // still in flight is cancelled when the view model is cleared.
        viewModelScope.launch {
            val list = repository.getTickets(customerUuId)
            if (list == null) {
                ticketsLoadingErrorLiveData.value = "Tickets could not be loaded"
            } else {
                // toMutableList builds a new list, so observers may edit it without touching the
                // list the repository returned.
                ticketsListLiveData.value = list.toMutableList()
            }
        }
    }

    /**
     * postValue may be called from any thread; both lists empty only once the main thread runs the
     * posts.
     */
    fun clearTickets() {
        ticketsListLiveData.postValue(mutableListOf())
        ticketListLiveData.postValue(emptyList())
    }

    fun setIsComingFromBrandLevelTickets(isBrandLevel: Boolean) {
        // Stored on the repository shared through TicketsModule, so it outlives this view model.
        repository.isBrandLevelTicketsNeeded = isBrandLevel
    }

    /**
     * Returns a new LiveData on each call, which receives one value: the ticket or null.
     * IllegalArgumentException from the repository becomes null, and other exceptions are not
     * caught.
     */
    fun getTicketById(ticketId: String): LiveData<Te2Ticket?> {
        val ticketLiveData = MutableLiveData<Te2Ticket?>()
        viewModelScope.launch {
            ticketLiveData.value = try {
                repository.getTicketById(customerUuId, ticketId)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        return ticketLiveData
    }

    fun isTicketsDisplayed(isDisplayed: Boolean) {
        displayedTicketsLiveData.value = isDisplayed
    }

    fun onErrorRetrievingTicketsDisplayed() {
        displayedTicketsLiveData.value = false
    }

    // Card actions
    val selectedAddTicketsLiveData = MutableLiveData<Unit>()
    val selectedShopTicketsLiveData = MutableLiveData<Unit>()
    val selectedDontSeeTicketsLiveData = MutableLiveData<Unit>()
    /**
     * A Void LiveData can carry only null, so these signals fire by setting null and observers
     * must not read the value.
     */
    val selectedLegacyPassesLiveData = MutableLiveData<Void>()
    val selectedTicketLiveData = MutableLiveData<Te2Ticket?>()
    val selectedTicketIndex = MutableLiveData<Int>()

    fun addTicketSelected() {
        selectedAddTicketsLiveData.value = Unit
    }

    fun shopTicketSelected() {
        selectedShopTicketsLiveData.value = Unit
    }

    fun setDontSeeTicketsSelected() {
        selectedDontSeeTicketsLiveData.value = Unit
    }

    fun selectLegacyPasses() {
        selectedLegacyPassesLiveData.value = null
    }

    fun setTicketListItemSelected(ticket: Te2Ticket) {
        selectedTicketLiveData.value = ticket
    }

    fun setSelectedTicketIndex(index: Int) {
        selectedTicketIndex.value = index
    }

    // Pager and details
    val viewPreviousTicketLiveData = MutableLiveData<Void>()
    val viewNextTicketLiveData = MutableLiveData<Void>()
    /**
     * Wrapped in an Event so a full-screen barcode opens once per tap, not again when an observer
     * re-attaches.
     */
    val viewTicketBarcodeFullScreenLiveData = MutableLiveData<Event<Te2Ticket>>()
    val selectedTicketDetailsBackButtonLiveData = MutableLiveData<Unit>()
    val redemptionUrlSelectedLiveData = MutableLiveData<String?>()

    fun viewPreviousTicket() {
        viewPreviousTicketLiveData.value = null
    }

    fun viewNextTicket() {
        viewNextTicketLiveData.value = null
    }

    fun viewTicketBarcodeFullScreen(ticket: Te2Ticket) {
        viewTicketBarcodeFullScreenLiveData.value = Event(ticket)
    }

    fun onTicketDetailsBackButtonSelected() {
        selectedTicketDetailsBackButtonLiveData.value = Unit
    }

    fun redemptionUrlSelected(url: String?) {
        redemptionUrlSelectedLiveData.value = url
    }

    // Add ticket
    val addTicketResponseLiveData = MutableLiveData<Pair<Boolean, String?>>()
    val selectAddTicketHelpLiveData = MutableLiveData<Unit>()
    val addTapTicketRequestLiveData = MutableLiveData<Unit>()
    val addManualTicketLiveData = MutableLiveData<String>()
    val selectedAddTicketsDismissLiveData = MutableLiveData<Boolean>()
    val selectedAddTicketsDontSeeLiveData = MutableLiveData<Unit>()

    /** A ticket added lists the tickets again. */
    fun addTicketResponse(isSuccess: Boolean, message: String?) {
        addTicketResponseLiveData.value = Pair(isSuccess, message)
        // On failure only the pair is published; the snackbar message and the reload happen only
        // on success, and the message may be null.
        if (isSuccess) {
            showSnackBarLiveData.value = message
            // Resetting the dismissed flag lets the snackbar show again for the new message, even
            // if the user closed an earlier one.
            toastDismissedLiveData.value = false
            loadTickets()
        }
    }

    fun selectAddTicketHelp() {
        selectAddTicketHelpLiveData.value = Unit
    }

    fun addTapTicketRequest() {
        addTapTicketRequestLiveData.value = Unit
    }

    fun addTicketDismissSelected(viaOverlay: Boolean) {
        selectedAddTicketsDismissLiveData.value = viaOverlay
    }

    fun addTicketDontSeeSelected() {
        selectedAddTicketsDontSeeLiveData.value = Unit
    }

    // Delete ticket
    var ticket: Te2Ticket? = null
        private set
    val selectedTicketDeleteLiveData = MutableLiveData<Te2Ticket?>()
    val dismissTicketDeleteLiveData = MutableLiveData<Te2Ticket?>()
    val deleteTicketLiveData = MutableLiveData<Boolean>()

    fun setTicket(ticket: Te2Ticket) {
        this.ticket = ticket
    }

    fun deleteTicketSelected(ticket: Te2Ticket?) {
        selectedTicketDeleteLiveData.value = ticket
    }

    fun dismissTicketSelected(ticket: Te2Ticket?) {
        dismissTicketDeleteLiveData.value = ticket
    }

    /** A ticket deleted lists the tickets again. */
    fun deleteTicket(isDeleted: Boolean) {
        // The result is published whether or not the delete succeeded; only a success reloads the
        // list.
        deleteTicketLiveData.value = isDeleted
        if (isDeleted) loadTickets()
    }

    // Pass photo
    val takePhotoClickedLiveData = MutableLiveData<Event<PhotoRef>>()
    val choosePhotoClickedLiveData = MutableLiveData<Event<PhotoRef>>()
    val dismissTakePhotoFragmentLiveData = MutableLiveData<Event<Unit>>()
    val previewPhotoShownLiveData = MutableLiveData<Event<Unit>>()
    val passPhotoEventLiveData = MutableLiveData<PassPhotoEvent>()
    val hasHumanFaceLiveData = MutableLiveData<Event<Pair<DetectedFace, Uri>>>()
    val isSuccessUploadLiveData = MutableLiveData<Event<Boolean>>()
    /** true after a photo was uploaded, so the details page shows it. */
    val reloadPhotoLiveData = MutableLiveData<Boolean>()

    /**
     * Read from the module config on each call, so a config change shows on the next check.
     */
    fun isTakePhotoChoosePhotoEnabled(): Boolean =
        TicketsModule.getInstance().ticketsConfig.isTakePhotoChoosePhotoEnabled

    fun onPassPhotoEventOccurred(event: PassPhotoEvent) {
        passPhotoEventLiveData.value = event
    }

    fun takePhotoClicked(photoRef: PhotoRef?) {
        // A null photo reference is ignored and no event is sent.
        photoRef?.let { takePhotoClickedLiveData.value = Event(it) }
    }

    fun choosePhotoClicked(photoRef: PhotoRef?) {
        photoRef?.let { choosePhotoClickedLiveData.value = Event(it) }
    }

    fun dismissTakePhotoFragment() {
        dismissTakePhotoFragmentLiveData.value = Event(Unit)
    }

    fun previewPhotoShown() {
        previewPhotoShownLiveData.value = Event(Unit)
    }

    /** Counts the faces on the cropped photo (the platform's face detector). */
    fun validateHumanFaces(activity: Activity, uri: Uri?) {
        // A null uri sends no result, so an observer waiting on hasHumanFaceLiveData gets nothing.
        if (uri == null) return
        viewModelScope.launch {
            // Decoding and detection run on the IO dispatcher; the result is set back on the main
            // thread.
            val faces = withContext(Dispatchers.IO) {
                val decoded = activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                // A stream that cannot be opened or decoded counts as zero faces, which becomes
                // NO_FACE.
                if (decoded == null) 0 else {
                    // The detector wants RGB_565 and an even width.
                    val width = decoded.width - decoded.width % 2
                    val bitmap = Bitmap.createBitmap(decoded, 0, 0, width, decoded.height).copy(Bitmap.Config.RGB_565, false)
                    // The detector looks for at most MAX_FACES faces, so a count of 2 stands for
                    // two or more.
                    FaceDetector(bitmap.width, bitmap.height, MAX_FACES)
                        .findFaces(bitmap, arrayOfNulls(MAX_FACES))
                }
            }
            // For example, 0 faces gives NO_FACE, 1 gives GOOD_FACE and 2 gives TWO_OR_MORE_FACES.
            val detectedFace = when {
                faces == 0 -> DetectedFace.NO_FACE
                faces == 1 -> DetectedFace.GOOD_FACE
                else -> DetectedFace.TWO_OR_MORE_FACES
            }
            // The uri travels with the verdict so the observer knows which photo it applies to.
            hasHumanFaceLiveData.value = Event(Pair(detectedFace, uri))
        }
    }

    fun uploadPhotoPass(photoRef: PhotoRef?, uri: Uri?) {
        viewModelScope.launch {
            val isSuccess = repository.uploadPhotoPass(photoRef, uri)
            isSuccessUploadLiveData.value = Event(isSuccess)
            // A plain Boolean, so a false after a failed upload overwrites an earlier true.
            reloadPhotoLiveData.value = isSuccess
        }
    }

    // Toast on the multi-venue home
    /** The last add-ticket message, shown until the user dismisses it. */
    val showSnackBarLiveData = MutableLiveData<String?>()
    val toastDismissedLiveData = MutableLiveData<Boolean>()

    /**
     * showingToast and toastDismissed flip one flag; a successful addTicketResponse also clears
     * it.
     */
    fun showingToast() {
        toastDismissedLiveData.value = false
    }

    fun toastDismissed() {
        toastDismissedLiveData.value = true
    }

    companion object {
        /**
         * Detector capacity; 2 is enough to tell one face from several.
         */
        private const val MAX_FACES = 2
    }
}
