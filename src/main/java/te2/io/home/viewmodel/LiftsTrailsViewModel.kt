/*
 * The lifts and trails screens observe conditionsLiveData, whose getter starts the single load:
 * the first read launches a viewModelScope coroutine that calls
 * HomeRepository.getWeatherConditions, and every read returns the same LiveData.
 */
package te2.io.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import te2.io.home.HomeRepository
import te2.io.home.model.MountainConditions

/**
 * The lifts and trails pages' data: the venue's mountain conditions, fetched once when first asked
 * for; null when they could not be fetched.
 */
class LiftsTrailsViewModel : ViewModel() {

    private val conditionsMutableLiveData = MutableLiveData<MountainConditions?>()

    val conditionsLiveData: LiveData<MountainConditions?>
        get() {
            if (!requested) {
                // Set before launching, so another read while the load is still running starts no
                // second one.
                requested = true
                viewModelScope.launch {
                    conditionsMutableLiveData.value = try {
                        HomeRepository.getWeatherConditions()
                    } catch (e: Exception) {
                        null
                    }
                }
            }
            return conditionsMutableLiveData
        }

    private var requested = false
}
