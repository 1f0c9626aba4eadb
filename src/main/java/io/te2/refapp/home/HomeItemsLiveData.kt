/*
 * Builds the ordered list of home screen cards and publishes it as LiveData. A HomeItems holder
 * keeps one slot per card kind. Every change to a slot is followed by posting homeItems.toList()
 * as the new value. Slots are filled in three ways: a background coroutine started from init adds
 * navigation tiles, placeholder ski cards and flag-gated cards; message and promoted-event
 * observers, attached only while this LiveData is active, refill their slots; and public setters
 * let callers push hours, order, weather, webcam and virtual queue data. Every post goes through
 * the overridden postValue, which may drop the map card.
 */
package io.te2.refapp.home

import android.annotation.SuppressLint
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.renvodex.android.te2.events.events2.CompleteEvent
import com.renvodex.android.te2.events.events2.Events2Repository
import com.renvodex.android.te2.events.events2.sortedByFullDayAndStartTime
import com.renvodex.android.te2.maps.UiModelActiveReservation
import com.renvodex.android.te2.messages.dataprovider.MessagesDataProvider
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.Response
import com.renvodex.te2.core.model.VenueDetail
import com.renvodex.te2.core.model.openinghours.DayHours
import io.te2.defaults.BaseApplication
import io.te2.refapp.FlavorManager
import io.te2.refapp.R
import io.te2.refapp.home.HomeNavigationTileConfig.Factory
import io.te2.refapp.remote_config.RemoteConfigRepository
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import te2.io.home.model.HomeWebcamsConfig
import te2.io.home.model.MountainConditions

/**
 * Upstream sources are attached in onActive and detached in onInactive, so messages and events are
 * only followed while at least one observer is active; the public setters work regardless.
 */
class HomeItemsLiveData : LiveData<List<HomeItem>>() {

    /**
     * Resolved from the application singleton at construction time, so BaseApplication must
     * already be initialised when this class is instantiated.
     */
    private val messagesDataProvider: MessagesDataProvider = BaseApplication.getInstance().messagesDataProvider
    private val app = BaseApplication.getInstance()

    /**
     * Single mutable store written by the init coroutine, by the observer callbacks and by the
     * public setters; each writer changes one slot and then posts a fresh snapshot from toList().
     */
    private val homeItems = HomeItems()
    /**
     * Recomputed only while something observes it; a null upstream list maps to null, which
     * eventsObserver turns into an empty events slot.
     */
    private var promotedEvents2LiveData: LiveData<List<CompleteEvent>> =
        Transformations.map(Events2Repository.eventsListLiveData) { eventsList ->
            eventsList?.filter { it.isPromoted }
        }

    init {
        // Runs inside a launched coroutine, so the first value is posted asynchronously after the
        // constructor has returned.
        initializeHomeItems()
    }

    /**
     * Share the value if anything is steeping from [messagesDataProvider]
     */
    override fun onActive() {
        super.onActive()
        // removeObserver in onInactive only detaches this observer if
        // getMessagesForCurrentVenueLiveData returns the same LiveData instance on both calls.
        messagesDataProvider.getMessagesForCurrentVenueLiveData().observeForever(messagesObserver)
        // observeForever is used because this LiveData has no lifecycle owner of its own;
        // onInactive must remove both observers again.
        promotedEvents2LiveData.observeForever(eventsObserver)
    }

    /**
     * We don't steep anymore if there are no more active observers
     */
    override fun onInactive() {
        super.onInactive()
        messagesDataProvider.getMessagesForCurrentVenueLiveData().removeObserver(messagesObserver)
        promotedEvents2LiveData.removeObserver(eventsObserver)
    }

    /**
     * Every post is filtered first. LiveData.postValue delivers on the main thread later, and of
     * several quick posts only the last is delivered.
     */
    override fun postValue(value: List<HomeItem>?) {
        super.postValue(validateItems(value))
    }

    /**
     * hasPromotions inspects the value already dispatched, not the list being posted. Example: the
     * current value holds only tiles and the map card, and an events post arrives. The map card
     * survives that post. It is removed on the next post, once the value contains a HomeEventItem.
     * A null list stays null.
     */
    private fun validateItems(value: List<HomeItem>?): List<HomeItem>? {
        return if (hasPromotions()) {
            value?.filter { it.type != HomeRecyclerViewAdapter.MAP_TYPE }
        } else value
    }

    /**
     * A null list is ignored, so the previous messages slot and value stay untouched; this differs
     * from eventsObserver, which clears its slot on null.
     */
    private val messagesObserver = Observer<List<Message>> { list ->
        list ?: return@Observer

        // Arguments are swapped so the newest publishTime comes first; compareValues ranks null
        // below any value, so an entry without a time would sort last.
        val sortedList = list.sortedWith(Comparator { message1, message2 ->
            compareValues(message2.publishTime, message1.publishTime)
        })

        // The slot must be set before posting, because the post takes its snapshot from homeItems
        // at that moment.
        setMessages(sortedList)
        postValue(homeItems.toList())
    }

    /**
     * Keeps at most the first two events after sorting by full-day flag and start time; a null or
     * empty list empties the events slot.
     */
    private val eventsObserver = Observer<List<CompleteEvent>> { events ->
        val sortedEvents = events?.sortedByFullDayAndStartTime()

        // Only the first two events are shown
        val filteredEvents: MutableList<CompleteEvent> = if (sortedEvents == null || sortedEvents.isEmpty()) {
            mutableListOf()
        } else if (sortedEvents.size == 1) {
            mutableListOf(sortedEvents[0])
        } else {
            // Example: five sorted events yield a list of indices 0 and 1; a single event yields
            // just that one.
            mutableListOf(sortedEvents[0], sortedEvents[1])
        }

        setEvents(filteredEvents)
        postValue(homeItems.toList())
    }

    /* Private Methods => */
    private fun shouldShowEnhancedHomePage(): Boolean {
        return BaseApplication.getInstance().defaultsModuleConfig.isEnhancedHomeEnabled
    }

    private fun hasPromotions(): Boolean {
        // Returns false while no value has been dispatched yet, so the first posts always keep the
        // map card.
        return value?.any { it is HomeEventItem || it is HomeMessageItem } ?: false
    }

    private fun isThemePark(): Boolean {
        return BaseApplication.getInstance().defaultsModuleConfig.isThemePark
    }

    private fun isSkiResort(): Boolean {
        return BaseApplication.getInstance().defaultsModuleConfig.isSkiResort
    }

    private fun showTrailsAndWeather(): Boolean {
        return BaseApplication.getInstance().defaultsModuleConfig.showTrailsAndWeather
    }

    private fun getResortNavigationConfig(): HomeVenueConfig {
        // The non-null assertion throws if no venue is selected; callers reach this only through
        // addNavigationTiles, addDefaultCard and addMessagesLabel.
        val venueId = app.selectedVenueId!!

        // Map Options
        val mapOptions: MutableList<HomeNavigationTileConfig> = mutableListOf()
        // The three tiles are fixed for every resort venue and added in this order, which is the
        // order they are shown in.
        mapOptions.add(HomeNavigationTileConfig.Factory.Resort.createShowsAndEventsHomeNavigationTileConfig(venueId))
        mapOptions.add(HomeNavigationTileConfig.Factory.Resort.createDiningHomeNavigationTileConfig(venueId))
        mapOptions.add(HomeNavigationTileConfig.Factory.Resort.createAllVenuesHomeNavigationTileConfig())

        // Map Card Details
        val mapTileTitle = app.getString(R.string.home_map_card_resort_title)
        val mapTileDescription = app.getString(R.string.home_map_card_resort_description)

        // Message Group Title
        val messageGroupTitle = app.getString(R.string.home_resort_message_label)

        // Card Image
        val cardImage = app.getString(R.string.home_map_card_resort_image)

        return HomeVenueConfig(mapTileTitle, mapTileDescription, messageGroupTitle, mapOptions, cardImage)
    }

    /**
     * Builds a new config on every call, reading strings from resources each time.
     */
    private fun getSkiResortNavigationConfig(): HomeVenueConfig {
        val venueId = app.selectedVenueId
        val mapOptions: MutableList<HomeNavigationTileConfig> = mutableListOf()

        // The id is uppercased with Locale.ROOT only for matching; the factories receive it in its
        // stored casing. An id matching no branch leaves mapOptions empty, and addNavigationTiles
        // then adds no tile row.
        when (venueId!!.toUpperCase(Locale.ROOT)) {
            "ALT_SB" -> {
                mapOptions.add(Factory.ALT.SB.createShowsTrailMapHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.SB.createBrowseEventsNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.SB.createOrderFAndBHomeNavigationTileConfig(venueId))
            }

            "ALT_CRM" -> {
                mapOptions.add(Factory.ALT.CRM.createShowsTrailMapHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.CRM.createBrowseEventsNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.CRM.createOrderFAndBHomeNavigationTileConfig(venueId))
            }
            "ALT_BBM_BM" -> {
                mapOptions.add(Factory.ALT.BBM_BM.createShowsTrailMapHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.BBM_BM.createBrowseEventsNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.BBM_BM.createOrderFAndBHomeNavigationTileConfig(venueId))
            }
            "ALT_BBM_SS" -> {
                mapOptions.add(Factory.ALT.BBM_SS.createShowsTrailMapHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.BBM_SS.createBrowseEventsNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.BBM_SS.createOrderFAndBHomeNavigationTileConfig(venueId))
            }
            "ALT_DVR" -> {
                mapOptions.add(Factory.ALT.DV.createShowsTrailMapHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.DV.createBrowseEventsNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.DV.createOrderFAndBHomeNavigationTileConfig(venueId))
            }
            "ALT_MAM" -> {
                mapOptions.add(Factory.ALT.MAM.createShowsTrailMapHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.MAM.createBrowseEventsNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.MAM.createOrderFAndBHomeNavigationTileConfig(venueId))
            }
            "ALT_WP" -> {
                mapOptions.add(Factory.ALT.WP.createShowsTrailMapHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.WP.createBrowseEventsNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.WP.createOrderFAndBHomeNavigationTileConfig(venueId))
            }
            "ALT_STR" -> {
                mapOptions.add(Factory.ALT.STR.createShowsTrailMapHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.STR.createBrowseEventsNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.STR.createOrderFAndBHomeNavigationTileConfig(venueId))
            }
            "ALT_BLM" -> {
                mapOptions.add(Factory.ALT.BLM.createShowsTrailMapHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.BLM.createBrowseEventsNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.BLM.createOrderFAndBHomeNavigationTileConfig(venueId))
            }
            "ALT_SUG" -> {
                mapOptions.add(Factory.ALT.SBUSH.createShowsTrailMapHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.SBUSH.createBrowseEventsNavigationTileConfig(venueId))
                mapOptions.add(Factory.ALT.SBUSH.createOrderFAndBHomeNavigationTileConfig(venueId))
            }
        }

        // Map Card Details
        val mapTileTitle = app.getString(R.string.home_map_card_mountain_title)
        val mapTileDescription = app.getString(R.string.home_map_card_mountain_description)

        // Message Group Title
        val messageGroupTitle = app.getString(R.string.home_resort_message_label)

        // Card Image
        val cardImage = app.getString(R.string.home_map_card_mountain_image)

        return HomeVenueConfig(mapTileTitle, mapTileDescription, messageGroupTitle, mapOptions, cardImage)
    }

    /**
     * Returns a Theme Park Configuration
     */
    private fun getThemeParkNavigationConfig(): HomeVenueConfig {
        // Hyphens become underscores before matching, and this replaced but not uppercased id is
        // what the factories receive; for instance "vrtp-sw" becomes "vrtp_sw", matches the first
        // branch, and "vrtp_sw" is passed on.
        val venueId = app.selectedVenueId!!.replace("-", "_")

        // Map Options
        val mapOptions: MutableList<HomeNavigationTileConfig> = mutableListOf()

        when (venueId.toUpperCase(Locale.ROOT)) {
            "VRTP_SW" -> {
                mapOptions.add(Factory.VRTP.SW.createShowsAndEventsHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.VRTP.SW.createRideWaitTimeHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.VRTP.SW.createStoreHomeNavigationTileConfig(venueId))
            }
            "VRTP_AOS" -> {
                mapOptions.add(Factory.VRTP.AOS.createShowsAndEventsHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.VRTP.AOS.createVenueInfoHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.VRTP.AOS.createStoreHomeNavigationTileConfig(venueId))
            }
            "VRTP_PC" -> {
                mapOptions.add(Factory.VRTP.PC.createShowsAndEventsHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.VRTP.PC.createDiningHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.VRTP.PC.createStoreHomeNavigationTileConfig(venueId))
            }
            "VRTP_WW" -> {
                mapOptions.add(Factory.VRTP.WW.createShowsAndEventsHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.VRTP.WW.createRideWaitTimeHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.VRTP.WW.createStoreHomeNavigationTileConfig(venueId))
            }
            "VRTP_MW" -> {
                mapOptions.add(Factory.VRTP.MW.createShowsAndEventsHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.VRTP.MW.createRideWaitTimeHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.VRTP.MW.createStoreHomeNavigationTileConfig(venueId))
            }

            // Matches only when the enum constant's toString equals the uppercased,
            // underscore-normalised id, the same form addDefaultCard compares against.
            FlavorManager.Flavor.ME_WCWARWICKSHIRE.toString() -> {
                mapOptions.add(Factory.ME_WCWARWICKSHIRE.createShowsAndEventsHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.ME_WCWARWICKSHIRE.createAttractionsHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.ME_WCWARWICKSHIRE.createStoreHomeNavigationTileConfig(venueId))
            }
            else -> {
                // Any unmatched theme park id falls back to the generic tiles, so this method
                // never returns an empty tile list.
                mapOptions.add(Factory.ThemePark.createShowsAndEventsHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.ThemePark.createRideWaitTimeHomeNavigationTileConfig(venueId))
                mapOptions.add(Factory.ThemePark.createStoreHomeNavigationTileConfig(venueId))
            }
        }

        // Map Card Details
        val mapTileTitle = app.getString(R.string.home_map_card_themepark_title)
        val mapTileDescription = app.getString(R.string.home_map_card_themepark_description)

        // Message Group Title
        val messageGroupTitle = app.getString(R.string.home_themepark_message_label)

        val cardImage = app.getString(R.string.home_map_card_themepark_image)

        return HomeVenueConfig(mapTileTitle, mapTileDescription, messageGroupTitle, mapOptions, cardImage)
    }

    /**
     * The coroutine runs in GlobalScope, so it is not cancelled when observers go away; it clears
     * all slots before rebuilding them.
     */
    @SuppressLint("DefaultLocale")
    private fun initializeHomeItems() {
        GlobalScope.launch {
            homeItems.clear()

            // Add Navigation Tiles
            addNavigationTiles()

            // Passing null with the default isError reaches the last branch of each setter, which
            // fills a placeholder config with its last flag true; each setter also posts, so
            // intermediate lists are posted before the final one.
            if (isSkiResort() && showTrailsAndWeather()) {
                // Add Trail Maps and Weather Conditions
                setSkiResortLiftTrailsConditions(null)
                setSkiResortWeatherConditions(null)
            }

            // Make sure we don't show this card if Remote Config flag is not set
            if (RemoteConfigRepository.isHomeDefaultMessageShown()) {
                // addDefaultCard itself adds nothing unless the enhanced home page is enabled, so
                // both checks must pass.
                addDefaultCard()
            }

            if (RemoteConfigRepository.isFoodAndBeverageEnabled()) {
                // addFBHomeCard posts on its own as well; the post below then repeats the same
                // snapshot.
                addFBHomeCard()
            }

            // Posts the assembled snapshot; only the last of several rapid posts reaches
            // observers.
            postValue(homeItems.toList())
        }
    }

    private fun addWelcomeMessage() {
        val title = app.getString(R.string.welcome)
        val welcomeItem = HomeItemFactory.newInstance(title)
        homeItems.welcomeItem = welcomeItem
    }

    /**
     * The client check comes before isThemePark, so a matching client always gets ski tiles even
     * if the theme park flag is also set.
     */
    private fun addNavigationTiles() {
        if (shouldShowEnhancedHomePage()) {
            val navigationTiles = when {
                FlavorManager.isTargetClient(FlavorManager.Client.ALTERRA) -> getSkiResortNavigationConfig().homeNavigationOptions
                isThemePark() -> getThemeParkNavigationConfig().homeNavigationOptions
                else -> getResortNavigationConfig().homeNavigationOptions
            }

            // An empty list leaves the navigationTiles slot as it was after clear(), so no empty
            // tile row is shown.
            if (navigationTiles.isNotEmpty()) {
                val item = HomeItemFactory.newInstance(navigationTiles)
                homeItems.navigationTiles = item
            }
        }
    }

    /**
     * Replaces the whole events slot each time; an empty list clears all event cards.
     */
    private fun setEvents(displayEvents: List<CompleteEvent>) {
        val mutableList = mutableListOf<HomeItem>()

        displayEvents.forEach {
            mutableList.add(HomeItemFactory.newInstance(it))
        }

        homeItems.events = mutableList
    }

    private fun setMessages(messages: List<Message>) {
        // Which messages appear is decided by HomeUtil; this method only wraps each returned
        // message in a home item.
        val messagesToDisplay = HomeUtil.getMessagesToDisplay(messages)

        val mutableList = mutableListOf<HomeItem>()
        messagesToDisplay.forEach {
            mutableList.add(HomeItemFactory.newInstance(it))
        }

        homeItems.messages = mutableList
    }

    private fun addDefaultCard() {
        if (shouldShowEnhancedHomePage()) {
            // Normalised the same way as in getThemeParkNavigationConfig but also uppercased, so
            // it can be compared directly with the flavor constant.
            val venueId = app.selectedVenueId!!.replace("-", "_").toUpperCase(Locale.ROOT)

            if (venueId == FlavorManager.Flavor.ME_WCWARWICKSHIRE.toString()) {
                // That venue gets no default card; the slot is explicitly nulled in case an
                // earlier call had set one.
                homeItems.defaultItem = null
                return
            }

            val mapTileTitle: String
            val mapTileDescription: String
            val cardImage: String

            // The branch is chosen by isSkiResort here, not by the client check used in
            // addNavigationTiles, so the two can pick different venue kinds.
            when {
                isSkiResort() -> {
                    mapTileTitle = getSkiResortNavigationConfig().mapTileTitle
                    mapTileDescription = getSkiResortNavigationConfig().mapTileDescription
                    cardImage = getSkiResortNavigationConfig().cardImage
                }
                isThemePark() -> {
                    mapTileTitle = getThemeParkNavigationConfig().mapTileTitle
                    mapTileDescription = getThemeParkNavigationConfig().mapTileDescription
                    cardImage = getThemeParkNavigationConfig().cardImage
                }
                else -> {
                    mapTileTitle = getResortNavigationConfig().mapTileTitle
                    mapTileDescription = getResortNavigationConfig().mapTileDescription
                    cardImage = getResortNavigationConfig().cardImage
                }
            }

            // Fall back to the default card image when the drawable is not found
            val id = app.resources.getIdentifier(cardImage, "drawable", BaseApplication.getInstance().packageName)
            // cardImage holds a drawable name taken from a string resource and resolved at
            // runtime; getIdentifier returns 0 for an unknown name, and that case uses the default
            // card drawable.
            val drawable = ContextCompat.getDrawable(BaseApplication.getInstance(),
                if (id == 0) R.drawable.homepage_default_card else id)

            val config = HomeMapTileConfig(drawable, mapTileTitle, mapTileDescription)
            homeItems.defaultItem = HomeItemFactory.newInstance(config)
        }
    }

    private fun addMessagesLabel() {
        // The label comes from the theme park config or, otherwise, from the resort config; ski
        // resorts take the resort branch.
        if (isThemePark()) {
            val item = HomeItemFactory.newInstance(getThemeParkNavigationConfig().messagesLabel)
            homeItems.messageLabel = item
        } else {
            val item = HomeItemFactory.newInstance(getResortNavigationConfig().messagesLabel)
            homeItems.messageLabel = item
        }
    }

    /**
     * An error yields a single hours row without data, marked both first and last. Success yields
     * up to MAX_NUMBER_OF_HOURS rows. Example: three hours give indices 0 to 2 with last at 2;
     * eight hours are cut to five with last at 4. An empty hours list empties the slot.
     */
    fun setOpeningHours(dayHours: Response<DayHours>) {
        when (dayHours) {
            is Response.Error -> {
                // Show error
                homeItems.openingHours = listOf(HomeItemFactory.newInstance(
                    HoursItem(
                        first = true,
                        last = true
                    )))
            }
            is Response.Success -> {
                // Set data
                val hours = dayHours.data.hours
                val items = mutableListOf<HomeItem>()

                // take caps the rows, and the last flag checks both the cap and the real size, so
                // exactly one row is marked last whenever any row exists.
                hours.take(MAX_NUMBER_OF_HOURS).forEachIndexed { index, openingHours ->

                    items.add(HomeItemFactory.newInstance(
                        HoursItem(
                            openingHours,
                            first = index == 0,
                            last = index == MAX_NUMBER_OF_HOURS - 1 || index == hours.size - 1
                        )))

                }

                homeItems.openingHours = items
            }
        }

        postValue(homeItems.toList())
    }

    /**
     * Replaces any earlier banner; only one order banner slot exists.
     */
    fun setOrderCompleteBanner(isPending: Boolean, orderId: String, poiName: String) {
        homeItems.orderComplete = HomeItemFactory.newInstance(isPending, orderId, poiName)
        postValue(homeItems.toList())
    }

    /**
     * Posts even when no banner was set, which re-sends the current snapshot.
     */
    fun dismissOrderCompleteBanner() {
        if (homeItems.orderComplete != null) {
            homeItems.orderComplete = null
        }
        postValue(homeItems.toList())
    }

    /**
     * Three cases in order: data present, error, or neither; the last is also what
     * initializeHomeItems uses to show the placeholder card.
     */
    fun setSkiResortLiftTrailsConditions(mountainConditions: MountainConditions?, isError: Boolean = false) {
        when {
            mountainConditions != null -> {
                val totalLifts = mountainConditions.totalLifts
                val openLifts = mountainConditions.liftsOpen
                val totalTrails = mountainConditions.totalTrails
                val openTrails = mountainConditions.trailsOpen

                // All four counts missing is shown like an error, with dashes and the
                // error-position flag true. Otherwise each missing count becomes a dash on its
                // own. For example, totalLifts 20 with liftsOpen null gives "20" and "-".
                if (totalLifts == null && openLifts == null && totalTrails == null && openTrails == null) {
                    homeItems.liftTrails = HomeItemFactory.newInstance(
                        HomeLiftTrailsConfig("-", "-", "-", "-", true, false))
                } else {
                    homeItems.liftTrails = HomeItemFactory.newInstance(
                        HomeLiftTrailsConfig(totalLifts?.toString() ?: "-",
                            openLifts?.toString() ?: "-",
                            totalTrails?.toString() ?: "-",
                            openTrails?.toString() ?: "-",
                            false,
                            false))
                }
            }
            // Error and placeholder cards use empty strings rather than dashes, and differ only in
            // which of the two flags is true.
            isError -> homeItems.liftTrails = HomeItemFactory.newInstance(
                HomeLiftTrailsConfig("", "", "", "", true, false))
            else -> homeItems.liftTrails = HomeItemFactory.newInstance(
                HomeLiftTrailsConfig("", "", "", "", false, true))
        }

        postValue(homeItems.toList())
    }

    fun setSkiResortWeatherConditions(mountainConditions: MountainConditions?, isError: Boolean = false) {
        when {
            mountainConditions != null -> {
                // The default locale decides the unit for every value in this branch: Celsius and
                // centimeters when isMetricSystem is true, Fahrenheit and inches otherwise.
                val currentTemp = if (Locale.getDefault().isMetricSystem()) {
                    mountainConditions.currentConditions?.currentTemp?.celsius
                } else {
                    mountainConditions.currentConditions?.currentTemp?.fahrenheit
                }

                val snowMax = if (Locale.getDefault().isMetricSystem()) {
                    mountainConditions.currentConditions?.avgBaseDepthMax?.centimeters
                } else {
                    mountainConditions.currentConditions?.avgBaseDepthMax?.inches
                }

                val snowMin = if (Locale.getDefault().isMetricSystem()) {
                    mountainConditions.currentConditions?.avgBaseDepthMin?.centimeters
                } else {
                    mountainConditions.currentConditions?.avgBaseDepthMin?.inches
                }

                val snowFall = if (Locale.getDefault().isMetricSystem()) {
                    mountainConditions.oneDayForecast?.snowFall?.centimeters
                } else {
                    mountainConditions.oneDayForecast?.snowFall?.inches
                }

                // The depth shown is the average of max and min, with a missing one counted as 0,
                // so max 120 and no min gives 60. The error flag is set only when temperature and
                // both depths are all missing; snowfall alone does not count.
                val config = HomeWeatherConfig(
                    currentTemp,
                    floatArrayOf(snowMax ?: 0F, snowMin ?: 0F).average().toFloat(),
                    snowFall ?: 0F,
                    currentTemp == null && snowMax == null && snowMin == null,
                    false)

                homeItems.weather = HomeItemFactory.newInstance(config)
            }
            // Error and placeholder configs carry zeros for every number and differ only in which
            // of the last two flags is true.
            isError -> {
                homeItems.weather = HomeItemFactory.newInstance(HomeWeatherConfig(
                    0F,
                    0F,
                    0F,
                    true,
                    false))
            }
            else -> {
                homeItems.weather = HomeItemFactory.newInstance(HomeWeatherConfig(
                    0F,
                    0F,
                    0F,
                    false,
                    true))
            }
        }

        postValue(homeItems.toList())
    }

    fun addWebCamsCard(venueDetailsWebcams: VenueDetail) {
        // Replaces any earlier webcam card and posts immediately.
        homeItems.webcams = HomeItemFactory.newInstance(HomeWebcamsConfig(venueDetailsWebcams))

        postValue(homeItems.toList())
    }

    private fun addFBHomeCard() {
        // Only called from the init coroutine and only when the remote config flag enables food
        // and beverage.
        homeItems.foodAndBeverage = HomeItemFactory.newInstance()

        postValue(homeItems.toList())
    }

    /* Virtual Queue */

    fun setVirtualQueueStatus(status: Int?, showVirtualQueueAddTicketsHomeCTA: Boolean = false) {
        // A status shows the queue card and clears any active reservation cards; null removes the
        // queue card and leaves reservations as they are.
        if (status != null) {
            homeItems.virtualQueue = HomeItemFactory.newInstance(HomeVirtualQueueConfig(
                status, showVirtualQueueAddTicketsHomeCTA))
            homeItems.activeVirtualQueue = null
            postValue(homeItems.toList())
        } else {
            homeItems.virtualQueue = null
            postValue(homeItems.toList())
        }
    }

    /**
     * The reverse of setVirtualQueueStatus: reservation cards replace the queue card. An empty
     * list still clears the queue card and leaves an empty reservation slot.
     */
    fun setVirtualActiveReservation(activeReservations: List<UiModelActiveReservation>) {
        val items = mutableListOf<HomeItem>()

        activeReservations.forEach {
            items.add(HomeItemFactory.newInstance(HomeActiveVirtualQueueConfig(it)))
        }

        homeItems.activeVirtualQueue = items
        homeItems.virtualQueue = null
        postValue(homeItems.toList())
    }

    /**
     * Constants
     */
    companion object {
        /**
         * Upper bound on opening-hours rows in setOpeningHours; it also decides which row is
         * flagged last when the list is cut.
         */
        const val MAX_NUMBER_OF_HOURS = 5
        const val MAP_TILE_DRAWABLE_NAME = "homepage_default_card_"
    }
}
