/*
 * Keeps the POI list's search state in a ViewModel, so it survives configuration changes. The
 * query is observable LiveData that is posted only when it changes. The three flags are plain
 * fields, read and written directly.
 */
package com.renvodex.android.te2.maps.view;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The state of the map's POI list that outlives its views: the search query, whether search is
 * active, whether its results are shown on the map, and whether the list sheet is fully collapsed.
 */
public class PoiListFragmentViewModel extends ViewModel {

    /**
     * The query starts with no value, so getValue returns null until the first change.
     */
    private final MutableLiveData<String> mapsQuerySearchLiveData = new MutableLiveData<>();
    private boolean searchActivated;
    private boolean seeResultsOnMap;
    private boolean fullyCollapsed;

    public LiveData<String> getMapsQuerySearchLiveData() {
        return mapsQuerySearchLiveData;
    }

    /** Posts the query only when it differs from the current one. */
    public void changeQuery(String query) {
        String current = mapsQuerySearchLiveData.getValue();
        // When the current query is null, only a non-null query counts as a change; otherwise
        // equals decides, so repeating "cafe" posts nothing and observers are not woken again.
        if (current == null ? query != null : !current.equals(query)) {
            mapsQuerySearchLiveData.setValue(query);
        }
    }

    public boolean getSearchActivated() {
        return searchActivated;
    }

    public void setSearchActivated(boolean searchActivated) {
        this.searchActivated = searchActivated;
    }

    public boolean getSeeResultsOnMap() {
        return seeResultsOnMap;
    }

    public void setSeeResultsOnMap(boolean seeResultsOnMap) {
        this.seeResultsOnMap = seeResultsOnMap;
    }

    public boolean isFullyCollapsed() {
        return fullyCollapsed;
    }

    public void setFullyCollapsed(boolean fullyCollapsed) {
        this.fullyCollapsed = fullyCollapsed;
    }
}
