/*
 * Holds the current content of each home section and flattens it into the displayed list in a
 * fixed order; clear resets every section so the next load starts empty.
 */
package io.te2.refapp.home

import io.te2.refapp.R

class HomeItems {
    var welcomeItem: HomeItem? = null
    var navigationTiles: HomeItem? = null
    var openingHours: List<HomeItem> = emptyList()
    var messageLabel: HomeItem? = null
    var defaultItem: HomeItem? = null
    var events: List<HomeItem> = emptyList()
    var messages: List<HomeItem> = emptyList()
    var orderComplete: HomeItem? = null
    var liftTrails: HomeItem? = null
    var weather: HomeItem? = null
    var virtualQueue: HomeItem? = null
    /**
     * Unlike the other lists this one is nullable, and null takes a separate branch in toList.
     */
    var activeVirtualQueue: List<HomeItem>? = null
    var foodAndBeverage: HomeItem? = null
    var webcams: HomeItem? = null

    fun clear() {
        welcomeItem = null
        navigationTiles = null
        openingHours = emptyList()
        messageLabel = null
        defaultItem = null
        events = emptyList()
        messages = emptyList()
        orderComplete = null
        liftTrails = null
        weather = null
        virtualQueue = null
        activeVirtualQueue = null
        webcams = null
        foodAndBeverage = null
    }

    /**
     * The order is: order completion, welcome, navigation tiles, virtual queue, active queues,
     * opening hours, lifts and trails, weather, webcams and message label. After these comes
     * either the default row and food and beverage, or messages, food and beverage and events.
     * Empty sections are skipped.
     */
    fun toList(): List<HomeItem> {
        val itemList = mutableListOf<HomeItem>()

        orderComplete?.let { itemList.add(it) }
        welcomeItem?.let { itemList.add(it) }
        navigationTiles?.let { itemList.add(it) }

        virtualQueue?.let {
            itemList.add(it)
        } ?: run {
            if (itemList.contains(HomeItemFactory.newInstance(HomeVirtualQueueConfig(R.string.loading)))) {
                itemList.remove(HomeItemFactory.newInstance(HomeVirtualQueueConfig(R.string.loading)))
            }
        }

        activeVirtualQueue?.let {
            itemList.addAll(it)
        } ?: run {
            // no active queues: drop any active virtual queue items
            itemList.removeAll { it.type == 4 }
        }


        itemList.addAll(openingHours)
        liftTrails?.let { itemList.add(it) }
        weather?.let { itemList.add(it) }
        webcams?.let { itemList.add(it) }
        messageLabel?.let { itemList.add(it) }

        // The default row appears only when both events and messages are empty; for example, one
        // message and no events takes the else branch and shows that message before food and
        // beverage.
        if (useDefaultItem()) {
            defaultItem?.let { itemList.add(it) }
            foodAndBeverage?.let { itemList.add(it) }
        } else {
            itemList.addAll(messages)
            foodAndBeverage?.let { itemList.add(it) }
            itemList.addAll(events)
        }

        return itemList
    }

    private fun useDefaultItem(): Boolean {
        return events.isEmpty() && messages.isEmpty()
    }

}
