package io.te2.refapp.home

import com.renvodex.android.te2.events.events2.CompleteEvent
import com.renvodex.te2.core.model.Message
import te2.io.home.model.HomeWebcamsConfig

/**
 * Type codes used here: 1 navigation, 2 hours, 3 virtual queue, 4 active queue, 5 weather, 6 lift
 * trails, 7 event, 8 message, 9 label, 10 map tile, 11 order, 13 webcams, 14 bare item.
 */
object HomeItemFactory {
    /**
     * Builds an item with type 14 and no payload.
     */
    fun newInstance(): HomeItem {
        return HomeItem().apply {
            type = 14
        }
    }

    fun newInstance(vQueue: HomeVirtualQueueConfig): HomeItem {
        return HomeItem().apply {
            virtualQueue = vQueue
            type = 3
        }
    }

    fun newInstance(vQueue: HomeActiveVirtualQueueConfig): HomeItem {
        return HomeItem().apply {
            activeVirtualQueue = vQueue
            type = 4
        }
    }

    fun newInstance(weather: HomeWeatherConfig): HomeItem {
        return HomeItem().apply {
            this.weather = weather
            type = 5
        }
    }

    fun newInstance(liftTrails: HomeLiftTrailsConfig): HomeItem {
        return HomeItem().apply {
            this.liftTrails = liftTrails
            type = 6
        }
    }

    fun newInstance(webcamPoi: HomeWebcamsConfig): HomeItem {
        return HomeItem().apply {
            this.webcams = webcamPoi
            type = 13
        }
    }

    fun newInstance(homeMapTileConfig: HomeMapTileConfig): HomeItem {
        return HomeItem().apply {
            this.homeMapTileConfig = homeMapTileConfig
            type = 10
        }
    }

    fun newInstance(label: String): HomeItem {
        return HomeItem().apply {
            this.label = label
            type = 9
        }
    }

    fun newInstance(openingHours: HoursItem): HomeItem {
        return HomeItem().apply {
            this.openingHours = openingHours
            type = 2
        }
    }

    fun newInstance(homeNavigationOptions: List<HomeNavigationTileConfig>): HomeItem {
        return HomeItem().apply {
            this.homeNavigationOptions = homeNavigationOptions
            type = 1
        }
    }

    /**
     * Returns the subclass so callers keep access to the event, with type still set to 7.
     */
    fun newInstance(event: CompleteEvent): HomeEventItem {
        return HomeEventItem(event).apply {
            type = 7
        }
    }

    fun newInstance(message: Message): HomeMessageItem {
        return HomeMessageItem().apply {
            this.message = message
            type = 8
        }
    }

    /**
     * The order item carries three fields instead of one config.
     */
    fun newInstance(isPending: Boolean, orderId: String, poiName: String): HomeItem {
        return HomeItem().apply {
            this.isPending = isPending
            this.orderId = orderId
            this.poiName = poiName
            type = 11
        }
    }
}
