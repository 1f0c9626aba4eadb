/*
 * Feeds a RecyclerView of home-screen cards, where each HomeItem's type picks both the inflated
 * layout and the view holder. getItemViewType reads each item's type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills the holder. It dispatches on the item's class
 * for events and messages and on the holder's class for every other card. Taps on cards are
 * forwarded to a HomeVenueViewModel shared with the hosting activity, so the adapter renders and
 * routes taps without handling them itself. Takeover tile images given to replaceHomeTilesImages
 * stay in adapter state and are read by the navigation tile holder on its next bind. The active
 * virtual queue holder owns a countdown timer that it cancels and restarts on each bind.
 */
package io.te2.refapp.home

import android.content.Context
import android.content.res.ColorStateList
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.renvodex.android.te2.maps.UiModelActiveReservation
import com.renvodex.te2.core.model.openinghours.OpeningHours
import com.renvodex.te2.core.util.ImageUtils
import com.renvodex.te2.core.util.TimeUtils

import io.te2.defaults.takeover.model.TakeoverTheme
import io.te2.refapp.R

import java.util.Locale
import java.util.concurrent.TimeUnit

import te2.io.home.model.HomeWebViewDetails

/**
 * The context must be a FragmentActivity, because it is cast when the view model is fetched and
 * again on every bind to load images; any other Context makes those casts throw
 * ClassCastException.
 */
class HomeRecyclerViewAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for every position. Only replaceAllHomeItems changes it, and getItemCount,
     * getItemViewType and onBindViewHolder all read from it.
     */
    private val homeItemsList: MutableList<HomeItem> = mutableListOf()
    /**
     * Scoped to the activity, so this adapter shares one HomeVenueViewModel instance with anything
     * else in the activity that asks for it; it receives every tap routed from the cards.
     */
    private val homeVenueViewModel = ViewModelProviders.of(context as FragmentActivity).get(HomeVenueViewModel::class.java)
    /**
     * Null until replaceHomeTilesImages is called; while it is null the navigation tiles show only
     * their local drawables.
     */
    private var takeOverHomeTiles: List<TakeoverTheme.Definition.HomeTile>? = null

    /**
     * View type ids returned by HomeItem.type. onCreateViewHolder has no case for EVENTS_TYPE,
     * MESSAGES_TYPE or WEARLYNX_LIVE_TRACKING_TYPE, so those and any other unlisted id fall to the
     * messages and events card.
     */
    companion object {
        const val HOME_NAVIGATION_TILES_TYPE = 1
        const val OPENING_HOURS_TYPE = 2
        const val VIRTUAL_QUEUE_TYPE = 3
        const val ACTIVE_VIRTUAL_QUEUE_TYPE = 4
        const val WEATHER_CONDITIONS_TYPE = 5
        const val LIFTS_TRAILS_CONDITIONS_TYPE = 6
        const val EVENTS_TYPE = 7
        const val MESSAGES_TYPE = 8
        const val LABEL_TYPE = 9
        const val MAP_TYPE = 10
        const val ORDER_COMPLETE = 11
        const val WEARLYNX_LIVE_TRACKING_TYPE = 12
        const val WEBCAMS_TYPE = 13
        const val FB_TYPE = 14
        /**
         * Applied to the schedule's start and end values in OpeningHoursViewHolder, giving text
         * such as 9:00 AM.
         */
        private const val TIME_FORMAT_PATTERN = "h:mm a"
    }

    /**
     * The caller's elements are copied into the adapter's own list, so later changes to the passed
     * list have no effect. notifyDataSetChanged then redraws every row, with no partial updates or
     * item animations.
     */
    fun replaceAllHomeItems(homeItems: List<HomeItem>) {
        homeItemsList.clear()
        homeItemsList.addAll(homeItems)
        notifyDataSetChanged()
    }

    /**
     * Inflates one layout per view type. FB_TYPE and the fallback share home_screen_item but get
     * different holders, and the fallback covers events, messages and every unlisted type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HOME_NAVIGATION_TILES_TYPE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.home_nav_tile_layout, parent, false)
                HomeNavigationTileViewHolder(v)
            }
            OPENING_HOURS_TYPE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.opening_hours_item, parent, false)
                OpeningHoursViewHolder(v)
            }
            VIRTUAL_QUEUE_TYPE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.home_virtual_queue_item, parent, false)
                VirtualQueueViewHolder(v)
            }
            ACTIVE_VIRTUAL_QUEUE_TYPE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.home_active_virtual_queue_item, parent, false)
                ActiveVirtualQueueViewHolder(v)
            }
            WEATHER_CONDITIONS_TYPE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.home_weather_item, parent, false)
                WeatherViewHolder(v)
            }
            LABEL_TYPE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.home_screen_label, parent, false)
                LabelViewHolder(v)
            }
            MAP_TYPE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.home_screen_map_tile, parent, false)
                MapViewHolder(v)
            }
            ORDER_COMPLETE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.order_complete_home_item, parent, false)
                OrderCompleteViewHolder(v)
            }
            LIFTS_TRAILS_CONDITIONS_TYPE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.home_lift_trails_item, parent, false)
                LiftsTrailsViewHolder(v)
            }
            WEBCAMS_TYPE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.home_webcam_item, parent, false)
                WebcamViewHolder(v)
            }
            FB_TYPE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.home_screen_item, parent, false)
                FBCardViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.home_screen_item, parent, false)
                MessagesEventsViewHolder(v)
            }
        }
    }

    /**
     * Events and messages are matched on the item's class, and every other card is matched on the
     * holder's class. The item's type must therefore have produced the matching holder, or the
     * unchecked casts below throw. Rows are recycled, so each branch sets its views and click
     * listeners again for the item at this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val activity = context as FragmentActivity
        // Skips binding entirely when the list holds no items.
        if (homeItemsList.isNotEmpty()) {
            val homeItems = homeItemsList[position]
            when {
                // Both event and message items use MessagesEventsViewHolder, so the branch is
                // chosen by the item's class rather than the holder.
                homeItems is HomeEventItem -> {
                    with(holder as MessagesEventsViewHolder) {
                        val item = homeItems as HomeEventItem
                        val url = item.event.mainImageUrl
                        // Without an image URL the recycled ImageView is reset to the placeholder,
                        // so it does not keep the previous row's picture.
                        url?.let { imageUrl ->
                            ImageUtils.loadImage(activity, imageUrl, imageView, R.drawable.image_placeholder)
                        } ?: run {
                            imageView.setImageResource(R.drawable.image_placeholder)
                        }
                        titleTextView.text = item.event.title
                        detailTextView.text = item.event.description
                        // The listener is replaced on every bind, so a tap reports the event
                        // captured for this position.
                        holder.itemView.setOnClickListener {
                            homeVenueViewModel.onEventSelected(item.event)
                        }
                    }
                }
                homeItems is HomeMessageItem -> {
                    with(holder as MessagesEventsViewHolder) {
                        val item = homeItems as HomeMessageItem
                        val url = item.message.headerImageUrl
                        url?.let { imageUrl ->
                            ImageUtils.loadImage(activity, imageUrl, imageView, R.drawable.image_placeholder)
                        }
                        titleTextView.text = item.message.title
                        detailTextView.text = item.message.description
                        // The message captured at bind time is passed to the view model on tap.
                        holder.itemView.setOnClickListener {
                            homeVenueViewModel.onMessageSelected(item.message)
                        }
                    }
                }
                // Tile contents come from homeNavigationOptions. Each card reads the option at its
                // fixed index at tap time, and if the options list is null the tap does nothing.
                holder is HomeNavigationTileViewHolder -> {
                    val navTiles = holder
                    navTiles.setTiles(homeItems.homeNavigationOptions)
                    navTiles.navTileOne.setOnClickListener {
                        homeItems.homeNavigationOptions?.get(0)?.let { homeNavigationTileConfig ->
                            homeVenueViewModel.navTileClicked(homeNavigationTileConfig)
                        }
                    }
                    navTiles.navTileTwo.setOnClickListener {
                        homeItems.homeNavigationOptions?.get(1)?.let { homeNavigationTileConfig ->
                            homeVenueViewModel.navTileClicked(homeNavigationTileConfig)
                        }
                    }
                    navTiles.navTileThree.setOnClickListener {
                        homeItems.homeNavigationOptions?.get(2)?.let { homeNavigationTileConfig ->
                            homeVenueViewModel.navTileClicked(homeNavigationTileConfig)
                        }
                    }
                }
                // The label is written only when the item has one.
                holder is LabelViewHolder -> {
                    homeItems.label?.let { label ->
                        (holder as LabelViewHolder).setLabel(label)
                    }
                }
                // The map card forwards taps to defaultHomeCardClicked whether or not a tile
                // configuration is present.
                holder is MapViewHolder -> {
                    holder.itemView.setOnClickListener {
                        homeVenueViewModel.defaultHomeCardClicked()
                    }
                    homeItems.homeMapTileConfig?.let { homeMapTileConfig ->
                        (holder as MapViewHolder).setConfiguration(homeMapTileConfig)
                    }
                }
                // With no order id the banner layout is hidden. Otherwise it is shown, filled only
                // when isPending, orderId and poiName are all non-null, and made clickable only
                // when isPending is non-null.
                holder is OrderCompleteViewHolder -> {
                    if (homeItems.orderId.isNullOrEmpty()) {
                        (holder as OrderCompleteViewHolder).toggleOrderCompleteBanner(false)
                    } else {
                        (holder as OrderCompleteViewHolder).toggleOrderCompleteBanner(true)
                        // isPending is captured here so the tap handler can tell the view model
                        // which kind of order was tapped.
                        homeItems.isPending?.let { isPending ->
                            homeItems.orderId?.let { orderId ->
                                homeItems.poiName?.let { poiName ->
                                    (holder as OrderCompleteViewHolder).bind(isPending, orderId, poiName)
                                }
                            }
                            holder.itemView.setOnClickListener {
                                homeVenueViewModel.orderCompleteBannerClicked(isPending)
                            }
                        }
                        // Reported on every bind that shows the banner, so scrolling the card back
                        // into view reports it again.
                        homeVenueViewModel.reportCheckinBannerDisplayed()
                    }
                }
                // The lifts and trails card is checked in a fixed order: loading first, then
                // empty, then data. Only the data state makes the inner layout clickable, and a
                // null liftTrails leaves the holder untouched.
                holder is LiftsTrailsViewHolder -> {
                    homeItems.liftTrails?.let {
                        if (it.isLoading) {
                            (holder as LiftsTrailsViewHolder).showLoadingViews()
                        } else {
                            if (it.isLiftsTrailsEmpty) {
                                (holder as LiftsTrailsViewHolder).showEmptyLiftsTrails()
                            } else {
                                (holder as LiftsTrailsViewHolder).bind(it)
                                (holder as LiftsTrailsViewHolder).liftTrailsLayout.setOnClickListener {
                                    homeVenueViewModel.onConditionsSelected()
                                }
                            }
                        }
                    }
                }
                // The weather card uses the same loading, empty and data order as the lifts card.
                // Its tap listener is attached separately, outside that choice.
                holder is WeatherViewHolder -> {
                    homeItems.weather?.let { weather ->
                        if (weather.isLoading) {
                            (holder as WeatherViewHolder).showLoadingViews()
                        } else {
                            if (weather.isWeatherEmpty) {
                                (holder as WeatherViewHolder).showEmptyWeather()
                            } else {
                                (holder as WeatherViewHolder).bind(weather)
                            }
                        }
                    }
                    // This checks the view model's current LiveData value rather than the item. A
                    // card bound before the details arrive gets no listener until it is bound
                    // again.
                    if (homeVenueViewModel.weatherDetailsLiveData.value != null) {
                        holder.itemView.setOnClickListener {
                            homeVenueViewModel.onWeatherSelected()
                        }
                    }
                }
                // The webcam value is read as an untyped map. Only when both the copy and
                // webcamUrl keys are present is the card labelled, the details handed to the view
                // model and the tap enabled.
                holder is WebcamViewHolder -> {
                    (homeItems.webcams?.venueDetailsWebcam?.value as Map<*, *>).let { venueWebcamDetailsMap ->
                        venueWebcamDetailsMap["copy"]?.let { copy ->
                            venueWebcamDetailsMap["webcamUrl"]?.let { webcamUrl ->
                                val webcamDetails = HomeWebViewDetails(copy as String, webcamUrl as String)
                                (holder as WebcamViewHolder).setLabel(webcamDetails.copy)
                                // The details are stored on the view model at bind time, so
                                // onWebcamSelected can open them later without any arguments.
                                homeVenueViewModel.setWebcamDetails(webcamDetails)
                                holder.itemView.setOnClickListener {
                                    homeVenueViewModel.onWebcamSelected()
                                }
                            }
                        }
                    }
                }
                // The holder decides from the queue status which of the two callbacks it wires to
                // a view.
                holder is VirtualQueueViewHolder -> {
                    homeItems.virtualQueue?.let { homeVirtualQueueConfig ->
                        (holder as VirtualQueueViewHolder).bind(
                            homeVirtualQueueConfig,
                            {
                                homeVenueViewModel.onVirtualQueueSelected(homeVirtualQueueConfig)
                            },
                            {
                                homeVenueViewModel.onAddTicketsCTASelected()
                            }
                        )
                    }
                }
                // The first callback serves the whole card and the second serves the up-sell link;
                // both use the config captured here.
                holder is ActiveVirtualQueueViewHolder -> {
                    homeItems.activeVirtualQueue?.let { homeActiveVirtualQueueConfig ->
                        (holder as ActiveVirtualQueueViewHolder).bind(
                            homeActiveVirtualQueueConfig,
                            {
                                homeVenueViewModel.onActiveVirtualQueueSelected(homeActiveVirtualQueueConfig)
                            },
                            {
                                homeVenueViewModel.onUpSellCTASelected(homeActiveVirtualQueueConfig)
                            }
                        )
                    }
                }
                // This card's content is fixed in its holder's init block, so binding only
                // attaches the tap.
                holder is FBCardViewHolder -> {
                    holder.itemView.setOnClickListener {
                        homeVenueViewModel.foodAndBevHomeCardClicked()
                    }
                }
                else -> {
                    // Every remaining holder is treated as OpeningHoursViewHolder. A null
                    // openingHours leaves the row unbound, and the tap is wired only when hours
                    // are present.
                    val item = homeItems.openingHours
                    (holder as OpeningHoursViewHolder).run {
                        item?.let { bind(it) }
                        if (item?.hours != null) {
                            itemView.setOnClickListener { homeVenueViewModel.onOpeningHoursSelected(item.hours) }
                        }
                    }
                }
            }
        }
    }

    /**
     * The type chosen here decides the holder created, so it must be one of the companion ids for
     * the bind branches to find a matching holder.
     */
    override fun getItemViewType(position: Int): Int {
        return homeItemsList[position].type
    }

    override fun getItemCount(): Int {
        return homeItemsList.size
    }

    /**
     * Stores the takeover tiles and redraws every row so the navigation tiles reload their images.
     * Entries are matched to tiles by their index field, not by list order.
     */
    fun replaceHomeTilesImages(takeoverHomeTiles: List<TakeoverTheme.Definition.HomeTile>) {
        takeOverHomeTiles = takeoverHomeTiles
        notifyDataSetChanged()
    }

    /**
     * Inner so that setTileContent can read the adapter's takeOverHomeTiles and context.
     */
    inner class HomeNavigationTileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var navTileOne: CardView = itemView.findViewById(R.id.nav_tile_one)
        var navTileTwo: CardView = itemView.findViewById(R.id.nav_tile_two)
        var navTileThree: CardView = itemView.findViewById(R.id.nav_tile_three)

        /**
         * Requires at least three options; with fewer, or none, nothing is written to the cards.
         */
        fun setTiles(navOptions: List<HomeNavigationTileConfig>?) {
            if (navOptions.isNullOrEmpty() || navOptions.size < 3) return
            setTileContent(navTileOne, navOptions[0], 0)
            setTileContent(navTileTwo, navOptions[1], 1)
            setTileContent(navTileThree, navOptions[2], 2)
        }

        /**
         * For each of three takeover slots in turn, the loop checks whether the entry's index
         * equals this tile's index. On the first match it loads that entry's URL through
         * getFullThumborURL with 312 and 216, using the local drawable as placeholder, and
         * returns. Otherwise it sets the local drawable. Example: for tile index 1 with entries
         * indexed 0, 1 and 2, slot 0 sets the local image, and slot 1 matches and loads the remote
         * one.
         */
        private fun setTileContent(cardView: CardView, navOption: HomeNavigationTileConfig, index: Int) {
            val navTileText = cardView.findViewById<TextView>(R.id.nav_tile_text)
            val navTileImage = cardView.findViewById<ImageView>(R.id.nav_tile_image)
            navTileText.setText(navOption.title)
            for (i in 0..2) {
                // The drawable comes from the option's image resource. It is both the image shown
                // when no entry matches and the placeholder passed to ImageUtils.
                val placeHolder = ContextCompat.getDrawable(cardView.context, navOption.image)
                takeOverHomeTiles?.let {
                    if (it.isNotEmpty() && it[i].index == index) {
                        placeHolder?.let { holder ->
                            ImageUtils.loadImage(context, ImageUtils.getFullThumborURL(it[i].url, 312, 216), navTileImage, holder)
                        }
                        // Returning ends the loop, so later slots cannot overwrite the remote
                        // image with the local drawable.
                        return
                    }
                }
                navTileImage.setImageDrawable(placeHolder)
            }
        }
    }

    /**
     * Renders one row of an opening-hours block. isFirstItem and isLastItem choose the background
     * and the extra spacing, so stacked rows read as one card. The margin and padding sizes are
     * read from resources once per holder.
     */
    class OpeningHoursViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var tvIsOpen: TextView = itemView.findViewById(R.id.tvIsOpen)
        private var tvOpenHours: TextView = itemView.findViewById(R.id.tvOpenHours)
        private var topMargin: Int = itemView.resources.getDimensionPixelSize(R.dimen.home_hours_item_top_margin)
        private val topPadding = itemView.resources.getDimensionPixelSize(R.dimen.home_hours_item_top_padding)
        private val bottomPadding = itemView.resources.getDimensionPixelSize(R.dimen.home_hours_item_bottom_padding)

        /**
         * A null hours value shows the not-available strings. The background, margin and padding
         * are updated in both cases.
         */
        fun bind(item: HoursItem) {
            item.hours?.also {
                displayOpeningHours(it)
            } ?: run {
                displayFetchingOpeningHoursError()
            }
            updateBackground(item)
            updateTopMargin(item.run { isFirstItem })
            updateTopPadding(item.run { isFirstItem })
            updateBottomPadding(item.run { isLastItem })
        }

        /**
         * Shows the start-to-end range only when the schedule is to be displayed and the venue is
         * open; otherwise it shows the status label. For example, a 9:00 to 17:00 schedule gives
         * ": 9:00 AM - 5:00 PM" in the second text view.
         */
        private fun displayOpeningHours(openingHours: OpeningHours) {

            tvIsOpen.text = openingHours.label

            val delimiter = ": "
            val openHoursPeriods = if (openingHours.displaySchedule && openingHours.isOpen) {
                val start = openingHours.schedule.start.toString(TIME_FORMAT_PATTERN)
                val end = openingHours.schedule.end.toString(TIME_FORMAT_PATTERN)
                "$start - $end"
            } else {
                openingHours.statusLabel
            }

            // The delimiter always comes first, so the two text views read as one "label: value"
            // line.
            tvOpenHours.text = delimiter + openHoursPeriods
        }

        private fun displayFetchingOpeningHoursError() {
            tvIsOpen.setText(R.string.home_hours_not_available_label)
            tvOpenHours.setText(R.string.home_hours_not_available_message)
        }

        /**
         * Four backgrounds cover a lone row, a top row, a bottom row and a middle row. The
         * first-and-last case must be tested first, or a single row would get only the top
         * background.
         */
        private fun updateBackground(item: HoursItem) {
            when {
                item.isFirstItem && item.isLastItem -> {
                    itemView.setBackgroundResource(R.drawable.hours_top_bottom_bg)
                }
                item.isFirstItem -> {
                    itemView.setBackgroundResource(R.drawable.hours_top_bg)
                }
                item.isLastItem -> {
                    itemView.setBackgroundResource(R.drawable.hours_bottom_bg)
                }
                else -> {
                    itemView.setBackgroundResource(R.drawable.hours_item_bg)
                }
            }
        }

        /**
         * Changes only the top margin and keeps the other three from the current params;
         * requestLayout applies the change. The cast works because RecyclerView.LayoutParams
         * extends MarginLayoutParams.
         */
        private fun updateTopMargin(hasTopMargin: Boolean) {
            val margin = if (hasTopMargin) topMargin else 0

            val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
            val left = params.leftMargin
            val right = params.rightMargin
            val bottom = params.bottomMargin
            params.setMargins(left, margin, right, bottom)
            itemView.requestLayout()
        }

        /**
         * Applies the extra top padding only to the first row and leaves the other sides as they
         * are.
         */
        private fun updateTopPadding(isTop: Boolean) {
            if (isTop) itemView.setPadding(itemView.paddingLeft, topPadding, itemView.paddingRight, itemView.paddingBottom)
        }

        /**
         * Applies the extra bottom padding only to the last row and leaves the other sides as they
         * are.
         */
        private fun updateBottomPadding(isBottom: Boolean) {
            if (isBottom) itemView.setPadding(itemView.paddingLeft, itemView.paddingTop, itemView.paddingRight, bottomPadding)
        }
    }

    /**
     * Shared by event and message items. Its fields are public so onBindViewHolder fills them
     * directly.
     */
    class MessagesEventsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.image_view)
        var titleTextView: TextView = itemView.findViewById(R.id.title_text_view)
        var detailTextView: TextView = itemView.findViewById(R.id.detail_text_view)
    }

    /**
     * Inner so it can read the adapter's context for the title string. Content is fixed at
     * creation: the title may use up to three lines and the detail line is removed.
     */
    inner class FBCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.image_view)
        var titleTextView: TextView = itemView.findViewById(R.id.title_text_view)
        var detailTextView: TextView = itemView.findViewById(R.id.detail_text_view)
        init {
            imageView.setImageResource(R.drawable.fb_home_card_image)
            titleTextView.text = context.getString(R.string.fb_home_card_title)
            titleTextView.maxLines = 3
            detailTextView.visibility = View.GONE
        }
    }

    /**
     * The status is a string resource id. bind switches on it to choose the button text, the
     * dimming, the loader and which taps are active.
     */
    class VirtualQueueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val button: TextView = itemView.findViewById(R.id.virtual_queue_button)
        private val addTickets: TextView = itemView.findViewById(R.id.virtual_queue_add_tickets)
        private val loader: ProgressBar = itemView.findViewById(R.id.virtual_queue_loader)
        private val virtualQueueLayout: ConstraintLayout = itemView.findViewById(R.id.virtual_queue_layout)

        fun bind(config: HomeVirtualQueueConfig, virtualQueueClicked: () -> Unit, addTicketsClicked: () -> Unit) {
            // The add-tickets link is hidden first, so only the enter-park branch and the default
            // branch can show it again.
            addTickets.visibility = View.GONE
            when (config.status) {
                // Closed shows the button dimmed to half opacity, and this branch sets no click
                // listener.
                R.string.closed -> {
                    virtualQueueLayout.visibility = View.VISIBLE
                    button.text = itemView.context.getString(config.status)
                    button.alpha = 0.5f
                    loader.visibility = View.GONE
                    button.visibility = View.VISIBLE
                }
                // Site down hides the whole card layout.
                R.string.home_virtual_queue_site_down -> {
                    virtualQueueLayout.visibility = View.GONE
                }
                // Enter-park shows a dimmed button with no card tap, but it may still offer the
                // add-tickets link.
                R.string.home_virtual_queue_enter_park -> {
                    virtualQueueLayout.visibility = View.VISIBLE
                    button.text = itemView.context.getString(config.status)
                    button.alpha = 0.5f
                    loader.visibility = View.GONE
                    button.visibility = View.VISIBLE
                    if (config.showVirtualQueueAddTicketsHomeCTA) {
                        addTickets.visibility = View.VISIBLE
                        addTickets.setOnClickListener {
                            addTicketsClicked()
                        }
                    }
                }
                // Loading swaps the button for the progress bar.
                R.string.loading -> {
                    virtualQueueLayout.visibility = View.VISIBLE
                    button.alpha = 1f
                    loader.visibility = View.VISIBLE
                    button.visibility = View.GONE
                }
                else -> {
                    // Any other status is shown at full opacity as the button text and makes the
                    // card open the queue.
                    virtualQueueLayout.visibility = View.VISIBLE
                    button.alpha = 1f
                    button.text = itemView.context.getString(config.status)
                    loader.visibility = View.GONE
                    button.visibility = View.VISIBLE
                    virtualQueueLayout.setOnClickListener {
                        virtualQueueClicked()
                    }
                    if (config.showVirtualQueueAddTicketsHomeCTA) {
                        addTickets.visibility = View.VISIBLE
                        addTickets.setOnClickListener {
                            addTicketsClicked()
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a held reservation and keeps a countdown in the button text. The timer field holds
     * this holder's timer, and bind cancels it before starting another, so a recycled row never
     * has two timers writing to it.
     */
    class ActiveVirtualQueueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var timer: CountDownTimer? = null
        private val subText: TextView = itemView.findViewById(R.id.virtual_queue_desc)
        private val button: TextView = itemView.findViewById(R.id.virtual_queue_button)
        private val upSell: TextView = itemView.findViewById(R.id.virtual_queue_upsell)
        private val virtualQueueLayout: ConstraintLayout = itemView.findViewById(R.id.virtual_queue_layout)

        fun bind(config: HomeActiveVirtualQueueConfig, activeReservation: () -> Unit, upSellClick: () -> Unit) {
            // The guest count is passed as a string into the same format resource whatever the
            // count.
            val guestCountPlural = config.reservations.guestCount.toString()
            val guestCount = config.reservations.guestCount.let { guestCountInt ->
                when {
                    guestCountInt > 1 -> itemView.context.getString(R.string.home_your_virtual_guests, guestCountPlural)
                    else -> itemView.context.getString(R.string.home_your_virtual_guests, guestCountPlural)
                }
            }
            // Combines the formatted guest count and the point of interest name into the
            // description line.
            subText.text = itemView.context.getString(R.string.home_your_virtual_x_of_y, guestCount, config.reservations.poiName)
            virtualQueueLayout.setOnClickListener { activeReservation() }
            // The up-sell link appears only when upSellCarClass is set; later branches and the
            // timer may hide it again.
            if (config.reservations.upSellCarClass) {
                upSell.visibility = View.VISIBLE
                upSell.setOnClickListener {
                    upSellClick()
                }
            } else {
                upSell.visibility = View.GONE
            }
            timer?.cancel()
            timer = null
            // Branch order matters. On hold wins over everything else. Next, a reservation with no
            // use-by time that cannot be cancelled is shown as redeemable, with no timer. Next, a
            // past enter time starts the use-by countdown. Only a future enter time starts the
            // enter-time countdown.
            when {
                config.reservations.isQueueingStateOnHold -> {
                    button.text = itemView.context?.getString(R.string.virtual_queue_on_hold_value_label)
                    virtualQueueLayout.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.queueingSecondaryColor))
                }
                config.reservations.useByTime.isEmpty() && !config.reservations.reservationIsCancelable -> {
                    upSell.visibility = View.GONE
                    button.text = itemView.context?.getString(R.string.virtual_queue_redeemable_reservation_value_label)
                    virtualQueueLayout.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.queueingColor))
                }
                // A negative result is treated as an enter time already passed. For example, an
                // enter time two minutes ago gives about -120000, so the use-by countdown runs
                // instead.
                TimeUtils.getMillisInFuture(config.reservations.enterTime) < 0 -> {
                    virtualQueueLayout.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.queueingSecondaryColor))
                    initCountDownTimerUseByTime(config.reservations)
                }
                else -> {
                    virtualQueueLayout.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.queueingColor))
                    initCountDownTimerEnterTime(config.reservations)
                }
            }
        }

        /**
         * Counts down to the enter time, ticking once per second. At zero it switches the card to
         * the redeemable label, hides the up-sell link and chains into the use-by countdown, which
         * replaces the timer field.
         */
        private fun initCountDownTimerEnterTime(reservation: UiModelActiveReservation) {
            timer = object : CountDownTimer(TimeUtils.getMillisInFuture(reservation.enterTime), 1000) {
                // Formats the remaining time as H:MM:SS when at least an hour is left and as MM:SS
                // otherwise. For example, 3723000 ms is 1 hour, 2 minutes and 3 seconds, shown as
                // 1:02:03, and 65000 ms is shown as 01:05.
                override fun onTick(millisUntilFinished: Long) {
                    val timeString = StringBuilder()
                    var remaining = millisUntilFinished

                    val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                    remaining -= TimeUnit.HOURS.toMillis(hours)
                    if (hours > 0) timeString.append(hours).append(":")

                    val minutes = TimeUnit.MILLISECONDS.toMinutes(remaining)
                    remaining -= TimeUnit.MINUTES.toMillis(minutes)
                    if (minutes < 10) {
                        timeString.append("0")
                    }
                    timeString.append(minutes).append(":")

                    val seconds = TimeUnit.MILLISECONDS.toSeconds(remaining)
                    if (seconds < 10) {
                        timeString.append("0")
                    }
                    timeString.append(seconds)
                    // The label resource is a format string whose only argument is the time text.
                    button.text = itemView.context?.getString(R.string.virtual_queue_active_reservation_value_label)?.let { String.format(it, timeString.toString()) }
                }

                override fun onFinish() {
                    button.text = itemView.context?.getString(R.string.virtual_queue_redeemable_reservation_value_label)
                    upSell.visibility = View.GONE
                    initCountDownTimerUseByTime(reservation)
                }
            }.start()
        }

        /**
         * Does nothing without a use-by time. With more than 15 minutes left it shows the
         * redeemable label in the primary color; otherwise it uses the secondary color. The
         * countdown starts in both cases.
         */
        private fun initCountDownTimerUseByTime(reservation: UiModelActiveReservation) {
            if (reservation.useByTime.isEmpty()) return
            val millisInFuture = TimeUtils.getMillisInFuture(reservation.useByTime)
            // The expiring countdown is only shown within the last 15 minutes
            if (millisInFuture > 900000L) {
                button.text = itemView.context?.getString(R.string.virtual_queue_redeemable_reservation_value_label)
                virtualQueueLayout.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.queueingColor))
            } else {
                virtualQueueLayout.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.queueingSecondaryColor))
            }
            // Runs until the use-by time. Ticks above 900000 ms leave the label set above, so the
            // text changes to the expiring countdown only once 15 minutes or less remain.
            timer = object : CountDownTimer(millisInFuture, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    if (millisUntilFinished <= 900000L) {
                        val timeString = StringBuilder()
                        var remaining = millisUntilFinished

                        // Minutes come from the full remaining time with no hour part, which holds
                        // because only 15 minutes or less reach this line. For example, 540000 ms
                        // shows 09:00.
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                        remaining -= TimeUnit.MINUTES.toMillis(minutes)
                        if (minutes < 10) {
                            timeString.append("0")
                        }
                        timeString.append(minutes).append(":")

                        val seconds = TimeUnit.MILLISECONDS.toSeconds(remaining)
                        if (seconds < 10) {
                            timeString.append("0")
                        }
                        timeString.append(seconds)

                        button.text = itemView.context?.getString(R.string.virtual_queue_expiring_reservation_value_label)?.let { String.format(it, timeString.toString()) }
                        virtualQueueLayout.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.queueingSecondaryColor))
                    }
                }

                // At expiry the card turns the error color, and its click listener is replaced
                // with one that does nothing, so taps no longer open the reservation.
                override fun onFinish() {
                    button.text = itemView.context?.getString(R.string.virtual_queue_expired_reservation_value_label)
                    virtualQueueLayout.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.colorError))
                    virtualQueueLayout.setOnClickListener {
                        // do nothing
                    }
                }
            }.start()
        }
    }

    /**
     * Inner so it can read the adapter's context for its strings. The banner's visibility is set
     * apart from its text, through toggleOrderCompleteBanner.
     */
    inner class OrderCompleteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val layout: ConstraintLayout = itemView.findViewById(R.id.food_and_bev_order_complete_layout)
        private val descriptionTv: TextView = itemView.findViewById(R.id.order_tv_description)
        private val orderNumber: TextView = itemView.findViewById(R.id.order_tv_number)

        /**
         * Pending and ready orders use different description strings, both formatted with the
         * point of interest name. The order number line is the same in both cases.
         */
        fun bind(isPending: Boolean, orderId: String, poiName: String) {
            if (isPending) {
                descriptionTv.text = context.getString(R.string.food_and_bev_order_complete_pending, poiName)
            } else {
                descriptionTv.text = context.getString(R.string.food_and_bev_order_complete_pick_up, poiName)
            }
            orderNumber.text = context.getString(R.string.food_and_bev_order_complete_order_number, orderId)
        }

        fun toggleOrderCompleteBanner(isShow: Boolean) {
            if (isShow) {
                layout.visibility = View.VISIBLE
            } else {
                layout.visibility = View.GONE
            }
        }
    }

    /**
     * The root of the inflated home_screen_label layout must be a TextView, or this cast throws
     * when the holder is created.
     */
    class LabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var label: TextView = itemView as TextView
        fun setLabel(label: String) {
            this.label.text = label
        }
    }

    /**
     * Only the caption is bound here; the webcam URL goes to the view model instead.
     */
    class WebcamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var label: TextView = itemView.findViewById(R.id.webcam_card_textview)
        fun setLabel(label: String) {
            this.label.text = label
        }
    }

    /**
     * Fills the map card directly from the config's drawable, title and description.
     */
    class MapViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var imageView: ImageView = itemView.findViewById(R.id.image_view)
        private var titleTextView: TextView = itemView.findViewById(R.id.title_text_view)
        private var detailTextView: TextView = itemView.findViewById(R.id.detail_text_view)
        fun setConfiguration(config: HomeMapTileConfig) {
            imageView.setImageDrawable(config.drawable)
            titleTextView.text = config.title
            detailTextView.text = config.description
        }
    }

    /**
     * Three states share this card: bind shows the figures, showEmptyLiftsTrails shows the
     * unavailable text and showLoadingViews shows the spinner. Each method sets all four
     * visibilities, so a recycled row can move between any of the states. The outer layout is
     * public so onBindViewHolder can attach the tap.
     */
    class LiftsTrailsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val liftTrailsLayout: ConstraintLayout = itemView.findViewById(R.id.trails_lifts_layout)

        private val liftsLayout: ConstraintLayout = itemView.findViewById(R.id.constraintLayout_lifts)
        private val trailsLayout: ConstraintLayout = itemView.findViewById(R.id.constraintLayout_trails)

        private val lifts: TextView = itemView.findViewById(R.id.lifts_value)
        private val liftsTotal: TextView = itemView.findViewById(R.id.lifts_value_total)
        private val trails: TextView = itemView.findViewById(R.id.trails_value)
        private val trailsTotal: TextView = itemView.findViewById(R.id.trails_value_total)
        private val liftsEmpty: TextView = itemView.findViewById(R.id.lift_data_unavailable)
        private val liftsTrailsLoading: ProgressBar = itemView.findViewById(R.id.lift_trails_loading)

        fun bind(config: HomeLiftTrailsConfig) {
            liftsTrailsLoading.visibility = View.GONE
            liftsEmpty.visibility = View.GONE
            liftsLayout.visibility = View.VISIBLE
            trailsLayout.visibility = View.VISIBLE
            lifts.text = config.openLifts
            trails.text = config.openTrails
            // The totals are formatted into the lift and trail resources, while the open counts
            // are shown as given.
            liftsTotal.text = itemView.context.getString(R.string.home_lifts_value, config.totalLifts)
            trailsTotal.text = itemView.context.getString(R.string.home_trails_value, config.totalTrails)
        }

        fun showEmptyLiftsTrails() {
            liftsTrailsLoading.visibility = View.GONE
            liftsEmpty.visibility = View.VISIBLE
            liftsLayout.visibility = View.GONE
            trailsLayout.visibility = View.GONE
        }

        fun showLoadingViews() {
            liftsTrailsLoading.visibility = View.VISIBLE
            liftsEmpty.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the figure layouts' space, so the card keeps its
            // size while loading.
            liftsLayout.visibility = View.INVISIBLE
            trailsLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Shows temperature, snow base and next-24 values, with the unit labels chosen by the default
     * locale. The loading, empty and data states switch the groups on and off.
     */
    class WeatherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val temp: TextView = itemView.findViewById(R.id.temp_value)
        private val tempUnit: TextView = itemView.findViewById(R.id.temp_unit)
        private val tempGroup: Group = itemView.findViewById(R.id.temp_group)
        private val weatherGroup: Group = itemView.findViewById(R.id.weather_group)
        private val base: TextView = itemView.findViewById(R.id.base_value)
        private val next24: TextView = itemView.findViewById(R.id.next_24_value)
        private val metricGroup: Group = itemView.findViewById(R.id.metric_group)
        private val imperialGroup: Group = itemView.findViewById(R.id.imperial_group)
        private val weatherEmpty: TextView = itemView.findViewById(R.id.weather_data_unavailable)
        private val weatherLoading: ProgressBar = itemView.findViewById(R.id.weather_loading)

        private val baseInches: TextView = itemView.findViewById(R.id.base_unit)
        private val baseCM: TextView = itemView.findViewById(R.id.base_unit_cm)
        private val next24Inches: TextView = itemView.findViewById(R.id.next_24_unit)
        private val next24CM: TextView = itemView.findViewById(R.id.next_24_unit_cm)

        fun bind(config: HomeWeatherConfig) {
            weatherLoading.visibility = View.GONE
            weatherEmpty.visibility = View.GONE
            weatherGroup.visibility = View.VISIBLE
            tempUnit.text = Locale.getDefault().getTemperatureUnits(itemView.context)
            config.temp?.let {
                tempGroup.visibility = View.VISIBLE
                // The %.0f format rounds to a whole number, so 21.6 shows as 22. The temperature
                // group is hidden when no temperature is given.
                temp.text = String.format("%.0f", it)
            } ?: run {
                tempGroup.visibility = View.GONE
            }
            // Base and next-24 are rounded the same way and are always written in the data state.
            base.text = String.format("%.0f", config.base)
            next24.text = String.format("%.0f", config.next24)
            // Metric locales blank the inch labels and other locales blank the centimetre labels,
            // so one unit shows beside each value.
            if (Locale.getDefault().isMetricSystem()) {
                baseInches.text = ""
                next24Inches.text = ""
            } else {
                baseCM.text = ""
                next24CM.text = ""
            }
        }

        /**
         * Hides every data group, including metric_group, leaving only the unavailable text.
         */
        fun showEmptyWeather() {
            weatherEmpty.visibility = View.VISIBLE
            weatherLoading.visibility = View.GONE
            tempGroup.visibility = View.GONE
            weatherGroup.visibility = View.GONE
            metricGroup.visibility = View.GONE
        }

        fun showLoadingViews() {
            weatherLoading.visibility = View.VISIBLE
            weatherEmpty.visibility = View.GONE
            tempGroup.visibility = View.GONE
            // weatherGroup goes INVISIBLE so its space stays reserved while the spinner shows.
            weatherGroup.visibility = View.INVISIBLE
        }
    }
}
