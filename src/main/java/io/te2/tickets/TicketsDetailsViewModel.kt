/*
 * Each getPhotoPass call launches in the view model's scope, so a request still running when the
 * screen is cleared is cancelled and posts nothing; photoRef and photoSelectedUri are plain fields
 * this class never reads.
 */
package io.te2.tickets

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.tickets.entity.PhotoRef
import kotlinx.coroutines.launch

/**
 * One ticket page's pass photo: its address on the photo server, and the photo being taken.
 */
class TicketsDetailsViewModel : ViewModel() {
    /** The photo's URL; "" when the holder has none yet, GET_PHOTO_PASS_ERROR when it failed. */
    val photoPassLiveData = MutableLiveData<Event<String>>()
    var photoRef: PhotoRef? = null
    var photoSelectedUri: Uri? = null

    fun getPhotoPass(photoRef: PhotoRef) {
        viewModelScope.launch {
            val response = TicketsModule.getInstance().ticketsRepository.getPhotoPass(photoRef)
            // A null response becomes GET_PHOTO_PASS_ERROR, so an observer must check for that
            // value before treating it as a URL.
            photoPassLiveData.value = Event(response?.url ?: GET_PHOTO_PASS_ERROR)
        }
    }

    companion object {
        const val GET_PHOTO_PASS_ERROR = "GET_PHOTO_PASS_ERROR"
    }
}
