/*
 * Keeps a list of categories, gathers all of their POIs into one flat list, and publishes a
 * filtered POI list through LiveData. Selecting a category or subcategory filters the list, and so
 * does a text search. Setting categories rebuilds the flat list, picks the first category if none
 * is selected yet, resets both positions to zero and filters again. Filtering runs on the Default
 * dispatcher in a scope bound to a Job, so results are sent with postValue. The Boolean in each
 * posted pair tells whether the list came from a search.
 */
package com.renvodex.android.te2.maps.mapx

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.hasWaitTime
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MapXBottomSheetViewModel : ViewModel(), CoroutineScope {

    companion object {
        const val TAG = "MapXBottomSheetViewMode"
    }

    /**
     * Cancelling this job in onCleared stops any filtering coroutine that is still running once
     * the ViewModel is gone.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCleared() {
        job.cancel()
        super.onCleared()
    }

    var categories: List<Category>? = null
        set(value) {
            field = value
            // Null categories and categories without POIs are dropped before flattening, and a
            // null category list gives an empty list.
            allPois = field?.mapNotNull {
                it?.pois
            }?.flatten() ?: listOf()
            allPoisMutableLiveData.postValue(allPois)
            // A default category is chosen only when none is selected yet, so a later assignment
            // keeps the old selection even though both positions go back to zero.
            if (selectedCategory == null) {
                value?.getOrNull(0)?.let {
                    selectedCategory = it
                    categoryFilter = it
                }
            }
            selectedCategoryPosition = 0
            selectedSubCategoryPosition = 0
            updateFilteredPois()
        }

    var bottomSheetState: Int? = null

    private var categoryFilter: Category? = null
    var selectedCategory: Category? = null
        private set
    var selectedCategoryPosition = 0
    var selectedSubCategoryPosition = 0
    internal var allPois = listOf<Poi>()
        private set
    private val allPoisMutableLiveData = MutableLiveData<List<Poi>>()
    val allPoisLiveData = allPoisMutableLiveData

    // Second value is true when the list is the result of a search query
    internal val _filteredPoiList = MutableLiveData<Pair<List<Poi>, Boolean>>()
    val filteredPoiList: LiveData<Pair<List<Poi>, Boolean>> = _filteredPoiList

    fun onCategorySelected(position: Int) {
        selectedCategoryPosition = position
        // A position past the end is still stored, but the selected category and filter stay as
        // they were.
        if (position < categories?.size ?: 0) {
            selectedCategory = categories?.get(position)
            categoryFilter = selectedCategory
        }
        updateFilteredPois()
    }

    fun onSubCategorySelected(position: Int) {
        selectedSubCategoryPosition = position
        // Position 0 means the parent category itself, so children are offset by one; for example,
        // position 2 selects children[1].
        categoryFilter = if (position == 0) {
            selectedCategory
        } else {
            selectedCategory?.children?.get(position - 1)
        }
        updateFilteredPois()
    }

    private fun updateFilteredPois() {
        launch(Dispatchers.Default) {
            // With no filter, or a filter with no POI list, every POI is shown.
            val pois = categoryFilter?.pois ?: allPois
            _filteredPoiList.postValue(Pair(pois, false))
        }
    }

    /**
     * Returns the index of the first category whose id contains the given text, ignoring case, or
     * null if there are no categories or no match.
     */
    fun getCategoryPositionById(id: String): Int? {
        return categories?.let { categoryList ->
            categoryList.firstOrNull { category ->
                category?.id?.contains(id, true) ?: false
            }?.let { category ->
                categoryList.indexOf(category)
            }
        }
    }

    fun updateFilteredPoisByQuery(query: String) {
        launch(Dispatchers.Default) {
            try {
                val pois = allPois
                val filteredPois = mutableListOf<Poi>()
                // An empty query posts an empty list, still marked as a search result.
                if (query.isNotEmpty()) {
                    pois.forEach { poi ->
                        if (poi.name?.toLowerCase(Locale.getDefault())?.contains(query) == true ||
                            poi.description?.toLowerCase(Locale.getDefault())?.contains(query) == true ||
                            poi.details?.any { detail ->
                                detail.searchTermList?.any { searchTerm ->
                                    searchTerm.contains(query, true)
                                } ?: false
                            } == true) {
                            filteredPois.add(poi)
                        }
                    }
                }
                _filteredPoiList.postValue(Pair(filteredPois, true))
            } catch (e: Exception) {
                Log.e(TAG, "updateFilteredPoisByQuery() Exception", e)
                _filteredPoiList.postValue(Pair(listOf(), false))
            }
        }
    }

    // Without a filter or its POI list this reports true
    fun categoryFilterHasWaitTimes(): Boolean {
        return categoryFilter?.pois?.any { it.hasWaitTime() } ?: true
    }
}
