/*
 * Builds home rows: each newInstance overload, chosen by its argument type, creates a fresh item,
 * sets only the matching payload fields and stamps the matching HomeRecyclerViewAdapter type
 * constant. Events and messages come back as HomeEventItem and HomeMessageItem, which carry those
 * payloads; all other kinds are plain HomeItem. Every call returns a new item, so callers may
 * mutate it without affecting others.
 */
package io.te2.refapp.home

import com.renvodex.android.te2.events.events2.CompleteEvent
import com.renvodex.te2.core.model.Message
import te2.io.home.model.HomeWebcamsConfig

object HomeItemFactory {
    /**
     * Builds the food and beverage item, which has no payload.
     */
    fun newInstance(): HomeItem {
        // The food and beverage row is identified by its type alone, so any two such items are
        // equal.
        return HomeItem().apply {
            type = HomeRecyclerViewAdapter.FB_TYPE
        }
    }

    fun newInstance(vQueue: HomeVirtualQueueConfig): HomeItem {
        return HomeItem().apply {
            virtualQueue = vQueue
            type = HomeRecyclerViewAdapter.VIRTUAL_QUEUE_TYPE
        }
    }

    fun newInstance(vQueue: HomeActiveVirtualQueueConfig): HomeItem {
        return HomeItem().apply {
            activeVirtualQueue = vQueue
            type = HomeRecyclerViewAdapter.ACTIVE_VIRTUAL_QUEUE_TYPE
        }
    }

    fun newInstance(weather: HomeWeatherConfig): HomeItem {
        return HomeItem().apply {
            this.weather = weather
            type = HomeRecyclerViewAdapter.WEATHER_CONDITIONS_TYPE
        }
    }

    fun newInstance(liftTrails: HomeLiftTrailsConfig): HomeItem {
        return HomeItem().apply {
            this.liftTrails = liftTrails
            type = HomeRecyclerViewAdapter.LIFTS_TRAILS_CONDITIONS_TYPE
        }
    }

    fun newInstance(webcamPoi: HomeWebcamsConfig): HomeItem {
        return HomeItem().apply {
            this.webcams = webcamPoi
            type = HomeRecyclerViewAdapter.WEBCAMS_TYPE
        }
    }

    fun newInstance(homeMapTileConfig: HomeMapTileConfig): HomeItem {
        return HomeItem().apply {
            this.homeMapTileConfig = homeMapTileConfig
            type = HomeRecyclerViewAdapter.MAP_TYPE
        }
    }

    fun newInstance(label: String): HomeItem {
        return HomeItem().apply {
            this.label = label
            type = HomeRecyclerViewAdapter.LABEL_TYPE
        }
    }

    fun newInstance(openingHours: HoursItem): HomeItem {
        return HomeItem().apply {
            this.openingHours = openingHours
            type = HomeRecyclerViewAdapter.OPENING_HOURS_TYPE
        }
    }

    /**
     * The list is stored by reference, so later changes to it show up in the item.
     */
    fun newInstance(homeNavigationOptions: List<HomeNavigationTileConfig>): HomeItem {
        return HomeItem().apply {
            this.homeNavigationOptions = homeNavigationOptions
            type = HomeRecyclerViewAdapter.HOME_NAVIGATION_TILES_TYPE
        }
    }

    fun newInstance(event: CompleteEvent): HomeEventItem {
        // The event is set through the constructor, so only type needs to be assigned here.
        return HomeEventItem(event).apply {
            type = HomeRecyclerViewAdapter.EVENTS_TYPE
        }
    }

    fun newInstance(message: Message): HomeMessageItem {
        return HomeMessageItem().apply {
            this.message = message
            type = HomeRecyclerViewAdapter.MESSAGES_TYPE
        }
    }

    /**
     * The order completion row is the only one carrying three payload fields, and all three take
     * part in equals and hashCode.
     */
    fun newInstance(isPending: Boolean, orderId: String, poiName: String): HomeItem {
        return HomeItem().apply {
            this.isPending = isPending
            this.orderId = orderId
            this.poiName = poiName
            type = HomeRecyclerViewAdapter.ORDER_COMPLETE
        }
    }
}
