/*
 * Loads the dining category from the POI repository's categories task and exposes it as LiveData,
 * starting at construction and retrying whenever an observer becomes active while no category is
 * loaded. A single pending-task field stops overlapping fetches and is cleared by the task's
 * listeners. The rest relays UI actions as LiveData events, forwards analytics, and re-exposes
 * selection streams from CommerceModule.
 */
package te2.io.commerce.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.Task
import com.renvodex.te2.core.livedata.Event
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Poi

import io.te2.poi.PoiModuleRepository

import te2.io.commerce.CommerceAnalytics
import te2.io.commerce.CommerceModule

class DiningFragmentViewModel(application: Application) : AndroidViewModel(application) {

    private val poiModuleRepository = PoiModuleRepository

    /**
     * Holds the in-flight fetch so a second call does not start another one; it is null when no
     * fetch is pending.
     */
    private var pendingCategoriesTask: Task<List<Category>>? = null

    // Retries the fetch whenever an observer becomes active and no dining category is loaded yet.
    private val diningMediatorLiveData = object : MediatorLiveData<Category>() {
        override fun onActive() {
            super.onActive()
            fetchDiningLiveData()
        }
    }

    val diningLiveData: LiveData<Category> = diningMediatorLiveData

    private val _onDiningFilterApplied = MutableLiveData<Category>()

    val onDiningFilterApplied: LiveData<Category>
        get() = _onDiningFilterApplied

    init {
        // Fetches eagerly so data may already be there when the first observer attaches.
        fetchDiningLiveData()
    }

    private fun fetchDiningLiveData() {
        Log.d("DiningFragmentViewModel", "_xxx_fetchDiningLiveData: ")
        val currentCategoriesTask = pendingCategoriesTask
        // A fetch starts only when no category is loaded and no task is running. A prior task that
        // completed unsuccessfully also allows a retry. A task still in progress causes a skip.
        if (diningMediatorLiveData.value == null && (currentCategoriesTask == null || (currentCategoriesTask.isComplete && !currentCategoriesTask.isSuccessful))) {
            val task = poiModuleRepository.getCategoriesTask()
            pendingCategoriesTask = task

            task.addOnSuccessListener { categories ->
                val categoryDining = parseDiningCategory(categories)
                // Posting null when no category matches leaves the value empty, so the next
                // activation fetches again.
                diningMediatorLiveData.postValue(categoryDining)
                pendingCategoriesTask = null
            }
            task.addOnFailureListener {
                // Failure also leaves the value null, so a later activation retries.
                diningMediatorLiveData.postValue(null)
                pendingCategoriesTask = null
            }
        }
    }

    /**
     * Returns the first category whose id equals the constant exactly. A null list, an empty list
     * or no match all give null.
     */
    private fun parseDiningCategory(categories: List<Category>?): Category? {
        categories?.let {
            for (category in categories) {
                if (category.id != null && category.id == DINING_CATEGORY_LABEL) {
                    return category
                } else {
                    continue
                }
            }
        }
        return null
    }

    fun reportDiningFilterApplied(category: Category) {
        _onDiningFilterApplied.value = category
    }

    fun foodAndBevDiningListOrderClicked() {
        // The public property is typed read-only, so it is cast back to post a fresh Event(Unit)
        // on every click.
        if (reportFoodAndBevDiningListClicked is MutableLiveData) {
            (reportFoodAndBevDiningListClicked as MutableLiveData<Event<Unit>>).value = Event(Unit)
        }
    }

    val reportFoodAndBevClosedTooltipShown: LiveData<Event<Unit>> = MutableLiveData<Event<Unit>>()

    fun orderNowCardIsDisplayed() {
        CommerceAnalytics.reportOrderNowCardIsDisplayed()
    }

    val reportFoodAndBevDiningListClicked: LiveData<Event<Unit>> = MutableLiveData<Event<Unit>>()

    companion object {
        // Compared against Category.id, not a display name.
        private const val DINING_CATEGORY_LABEL = "Dining"
    }

    val venueId = CommerceModule.venueId

    /**
     * Shares CommerceModule's LiveData instance, so observers here see the module's emissions.
     */
    val selectedPoiEventLiveData: LiveData<Event<Poi>> = CommerceModule.selectedPoiLiveData

    val selectedCategoryEventLiveData: LiveData<Event<Category>> = CommerceModule.selectedCategoryLiveData
}
