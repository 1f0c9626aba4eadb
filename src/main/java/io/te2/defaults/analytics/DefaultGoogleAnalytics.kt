/*
 * Turns app analytics callbacks into Google Analytics screen-view and event hits. Every hit sent
 * through sendGAScreenView, sendGAEvent or appInTakeoverMode carries two custom dimensions:
 * whether the user is in a venue, and the selected venue name. The constructor creates the
 * tracker, reads the dimension indices and brand labels from resources, and then subscribes to the
 * commerce, map-event, user-preference and info streams. Direct calls, AnalyticsListener
 * overrides, processed analytics events and stream observers all end in a send on the tracker,
 * which does nothing while the tracker is null. Categories, actions and labels come from the
 * companion constants, from resources or from strings the caller passes.
 */
package io.te2.defaults.analytics

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.DeadSystemException
import android.view.MenuItem
import androidx.core.util.Pair
import androidx.fragment.app.FragmentManager
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.android.te2.events.events2.EventsLocationAnalytics
import com.renvodex.android.te2.infos.analytics.InfoAnalytics
import com.renvodex.android.te2.maps.PoiEventAnalytics
import com.renvodex.te2.core.AnalyticsEvent
import com.renvodex.te2.core.analytics.processor.ProcessedAnalyticsEvent
import com.renvodex.te2.core.model.Category
import com.renvodex.te2.core.model.EventFilter
import com.renvodex.te2.core.model.Link
import com.renvodex.te2.core.model.Message
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Product
import com.renvodex.te2.core.model.Tag
import io.te2.defaults.BaseApplication
import io.te2.defaults.R
import java.text.SimpleDateFormat
import java.util.Calendar
import te2.io.commerce.CommerceAnalytics
import te2.io.userpreferences.UserPreferencesAnalytics

/**
 * Several AnalyticsListener overrides have empty bodies or only return false, so only the
 * overrides with a body produce hits. The init block is the last thing in the class body, so
 * Kotlin runs it after every property declaration above it. It is where the backing fields first
 * get their values.
 */
class DefaultGoogleAnalytics(context: Context) : AnalyticsListener {
    /**
     * Null until a tracker is created, and it stays null if GoogleAnalytics.getInstance fails.
     * Every send method reaches the tracker through ?.let, so a missing tracker drops hits without
     * throwing. The field is written inside getDefaultTracker and again by its callers.
     */
    private var googleAnalytics: Tracker?
    private val venueLocationCustomDimensionIndex: Int
    /**
     * Resource-configured custom dimension slot that carries the selected venue name. The
     * venue-location index declared just above it is read the same way in init, and both are fixed
     * for the life of this instance.
     */
    private val venueCustomDimensionIndex: Int
    /**
     * Label sent by websiteSelectedFromMultiVenueHome. It is read from a string resource once at
     * construction, so a later change of configuration does not alter the value this instance
     * sends.
     */
    private val BRAND_WEBSITE: String
    /**
     * Label sent by aboutVidantaSelectedFromMultiVenueHome, also fixed at construction.
     */
    private val ABOUT_BRAND: String

    /**
     * Evaluated on every read, so a hit carries the in-venue state at send time. Both states use
     * the venue-location index: "In Venue" when in venue; otherwise, "Out of Venue".
     */
    private val locationDimension: Pair<Int, String>
        get() = if (BaseApplication.getInstance().isInVenue) {
            // androidx Pair exposes first and second as fields, and callers read each field
            // through a separate property access. So every read of locationDimension builds a new
            // Pair and queries BaseApplication again.
            Pair(venueLocationCustomDimensionIndex, IN_VENUE)
        } else {
            Pair(venueLocationCustomDimensionIndex, OUT_OF_VENUE)
        }

    /**
     * Pairs the venue dimension index with the currently selected venue name. A null name is sent
     * as an empty string, so the dimension is still set on every hit. Like locationDimension, it
     * is rebuilt on every read.
     */
    private val venueDimension: Pair<Int, String>
        get() = Pair(venueCustomDimensionIndex, BaseApplication.getInstance().mSelectedVenueName ?: "")

    @Synchronized private fun getDefaultTracker(context: Context): Tracker? {
        // On the first call, made from init, the field has not been assigned yet. As a JVM
        // reference field it reads as null, so this branch runs and creates the tracker.
        if (googleAnalytics == null) {
            // Stays null if getInstance throws; the safe call below then skips newTracker.
            var analytics: GoogleAnalytics? = null
            try {
                // getInstance is wrapped because it can throw. The catch below singles out
                // DeadSystemException, which Android throws when the system server has died, so a
                // failure here does not abort construction.
                analytics = GoogleAnalytics.getInstance(context)
            } catch (e: Exception) {
                e.printStackTrace()
                // DeadSystemException was added in API level 24. The version test runs first and
                // short-circuits on older releases, so the type check is never evaluated there. On
                // 24 and up, a dead-system failure is kept out of Crashlytics, while any other
                // exception is recorded.
                if (Build.VERSION.SDK_INT < 24 || e !is DeadSystemException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            // The tracking ID is read from the global_tracker string resource rather than written
            // into the code.
            val trackingID = context.getString(R.string.global_tracker)
            // With a null analytics instance, the safe call leaves googleAnalytics null and no
            // tracker is configured.
            googleAnalytics = analytics?.newTracker(trackingID)
            // Turns off this tracker's own automatic reporting of uncaught exceptions.
            googleAnalytics?.enableExceptionReporting(false)
        }
        // The cached tracker, or null if no attempt has succeeded so far.
        return googleAnalytics
    }

    /**
     * Retries tracker creation using the application instance as context. If a tracker already
     * exists, getDefaultTracker returns it unchanged, and the assignment stores the value the
     * method has already stored.
     */
    fun enableTracker() {
        googleAnalytics = getDefaultTracker(BaseApplication.getInstance())
    }

    /**
     * Sends a screen-view hit named screen, tagged with the in-venue state and venue name as they
     * are at this moment. Nothing is sent while the tracker is null.
     */
    fun sendGAScreenView(screen: String) {
        googleAnalytics?.let { tracker ->
            tracker.setScreenName(screen)
            val screenViewBuilder = HitBuilders.ScreenViewBuilder()
            // The getter is read twice on this line, once for the index and once for the value,
            // and each read checks BaseApplication's in-venue flag again.
            screenViewBuilder.setCustomDimension(locationDimension.first, locationDimension.second)
            screenViewBuilder.setCustomDimension(venueDimension.first, venueDimension.second)
            tracker.send(screenViewBuilder.build())
        }
    }

    /**
     * Builds one event hit from category, action and label, plus the same two venue dimensions
     * that screen views carry. Most callers pass an empty string when they have no label, while
     * trackScreen and onEnhancedHPOptionClicked can pass null. The label reaches setLabel
     * unchanged.
     */
    fun sendGAEvent(category: String, action: String, label: String?) {
        googleAnalytics?.let { tracker ->
            val eventBuilder = HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
            // Adding the same two dimensions as sendGAScreenView lets event hits be split by
            // in-venue state and venue exactly like screen views.
            eventBuilder.setCustomDimension(locationDimension.first, locationDimension.second)
            eventBuilder.setCustomDimension(venueDimension.first, venueDimension.second)
            val event = eventBuilder.build()
            tracker.send(event)
        }
    }

    /**
     * Listener page-view callbacks map one-to-one onto a screen-name constant and send no event.
     */
    override fun poiListPageViewed() {
        sendGAScreenView(SCREEN_POI_LIST)
    }

    /**
     * The screen view is sent on every call. The Info / View Details event follows only when link
     * and its name are both non-null, and it uses the name as the label.
     */
    override fun infoDetailsPageViewed(link: Link?) {
        sendGAScreenView(SCREEN_INFO_DETAILS)
        link?.let {
            if (it.name != null) {
                sendGAEvent(EVENT_CATEGORY_INFO, EVENT_ACTION_VIEW_DETAILS, it.name)
            }
        }
    }

    /**
     * The three onboarding calls share the Enhanced Homescreen category, differ only in action,
     * and send an empty label.
     */
    fun onboardingScreenShown() {
        sendGAEvent(EVENT_CATEGORY_ENHANCED_HOMESCREEN, EVENT_ACTION_ONBOARDING_SCREEN_SHOWN, "")
    }

    fun onboardingPermissionDenied() {
        sendGAEvent(EVENT_CATEGORY_ENHANCED_HOMESCREEN, EVENT_ACTION_ONBOARDING_PERMISSION_DENIED, "")
    }

    fun onboardingPermissionAccepted() {
        sendGAEvent(EVENT_CATEGORY_ENHANCED_HOMESCREEN, EVENT_ACTION_ONBOARDING_PERMISSION_ACCEPTED, "")
    }

    /**
     * The filter and search methods below report under Events Activities. The label is the
     * category name, the search text or the typed query, or an empty string for the empty and
     * cancel cases.
     */
    fun eventCategoryClicked(categoryName: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_FILTER_CATEGORY, categoryName)
    }

    fun eventCategoryNoData() {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_FILTER_CATEGORY_EMPTY, "")
    }

    fun eventSearchClicked(eventName: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_FILTER_SEARCH, eventName)
    }

    fun eventSearchNoData() {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_FILTER_SEARCH_EMPTY, "")
    }

    fun eventClearSearch() {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_FILTER_SEARCH_CANCEL, "")
    }

    /**
     * The query is sent exactly as the caller passes it, so each call becomes one hit. How often
     * it fires depends on how often the caller invokes it.
     */
    fun eventSearchQueryTyped(eventQuery: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_FILTER_SEARCH_TYPING_TERM, eventQuery)
    }

    fun infoListPageViewed() {
        sendGAScreenView(SCREEN_INFO_LIST)
    }

    fun eventListPageViewed() {
        sendGAScreenView(SCREEN_EVENT_LIST)
    }

    /**
     * The multi-location and directions methods forward the caller's label unchanged under Events
     * Activities, each with its own action text.
     */
    fun multiLocationDetailShowPrompt(eventName: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_MULTI_LOCATION_SHOW_PROMPT, eventName)
    }

    fun multiLocationDetails(label: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_MULTI_LOCATION_DETAILS, label)
    }

    fun locationDetails(label: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_LOCATION_DETAILS, label)
    }

    fun locationDirections(label: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_LOCATION_DIRECTIONS, label)
    }

    fun multipleLocationDirections(label: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_MULTIPLE_LOCATION_DIRECTIONS, label)
    }

    /**
     * Also reached from the EventsLocationAnalytics observer registered in
     * observePoiEventAnalytics.
     */
    fun multipleLocationDirectionsSelected(label: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_MULTIPLE_LOCATION_DIRECTIONS_SELECTED, label)
    }

    /**
     * The screen view is unconditional. The View Details event needs a non-null, non-empty name,
     * so an empty string skips it here, unlike the methods that forward empty labels.
     */
    fun eventDetailsPageViewed(eventName: String?) {
        sendGAScreenView(SCREEN_EVENT_DETAILS)
        if (!eventName.isNullOrEmpty()) {
            sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_VIEW_DETAILS, eventName)
        }
    }

    /**
     * Overload for a filter object. It sends the description when both the filter and its
     * description are non-null. An empty description is still sent, unlike in the String overload
     * below.
     */
    fun eventsFilterApplied(eventFilter: EventFilter?) {
        eventFilter?.let {
            if (it.filterDescription != null) {
                sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_FILTER, it.filterDescription)
            }
        }
    }

    /**
     * String overload: a null or empty label sends nothing.
     */
    fun eventsFilterApplied(eventLabel: String?) {
        if (!eventLabel.isNullOrEmpty()) {
            sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_FILTER, eventLabel)
        }
    }

    /**
     * Shares its action with isFeatureEventPresent. Here the label is the tapped event's name, and
     * null or empty names are dropped.
     */
    fun featuredEventTapped(eventName: String?) {
        if (!eventName.isNullOrEmpty()) {
            sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_FEATURED_EVENT, eventName)
        }
    }

    /**
     * Reports whether a featured event exists, using the label Present or Not Present under the
     * same action as featuredEventTapped. In reports the two methods are told apart only by label.
     */
    fun isFeatureEventPresent(isPresent: Boolean) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_FEATURED_EVENT, if (isPresent) "Present" else "Not Present")
    }

    fun todayEventTapped(eventName: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_TODAY_EVENTS, eventName)
    }

    /**
     * Folds the CTA label into the action. ctaLabel "Buy" with eventName "Show" gives action "CTA
     * Buy" and label "Show". Either argument null sends nothing. Empty strings still send: an
     * empty ctaLabel gives action "CTA " with a trailing space.
     */
    fun eventCTATapped(eventName: String?, ctaLabel: String?) {
        if (eventName != null && ctaLabel != null) {
            sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, "$EVENT_ACTION_CTA $ctaLabel", eventName)
        }
    }

    /**
     * Shares the Search action with eventsSearchTermApplied. This method sends an empty label, and
     * that one sends the term.
     */
    fun eventsSearchTapped() {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_SEARCH, "")
    }

    /**
     * The today, day-selection and trending methods send the event name, the caller's date string,
     * or an empty label for the empty-state actions.
     */
    fun selectedDateEventTapped(eventName: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_SELECTED_DATE_EVENTS, eventName)
    }

    fun todayNoEventToShow() {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_TODAY_EVENTS_EMPTY, "")
    }

    /**
     * selectedDate is sent as given. Unlike eventsDayFilterApplied, no formatting happens here.
     */
    fun selectedDateNoEventToShow(selectedDate: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_SELECTED_DATE_EVENTS_EMPTY, selectedDate)
    }

    fun selectedDateLoadingFailed(selectedDate: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_SELECTED_DATE_EVENTS_ERROR, selectedDate)
    }

    fun trendingEventTapped(eventName: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_TRENDING_EVENTS, eventName)
    }

    fun trendingEventsNotShown() {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_TRENDING_EVENTS_EMPTY, "")
    }

    fun calendarSelectedDate(date: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_DAY_SELECTED_CALENDAR, date)
    }

    fun eventsSubFilterApplied(subfilter: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_SUBFILTER, subfilter)
    }

    /**
     * A null calendar sends nothing.
     */
    fun eventsDayFilterApplied(calendar: Calendar?) {
        calendar?.let {
            // A new formatter is created on each call, so no formatter is shared between threads.
            // It formats it.time in the default locale and the default time zone, not the
            // Calendar's own zone. The label is a two-digit day, a two-digit month and a
            // four-digit year, separated by slashes.
            val sdf = SimpleDateFormat("dd/MM/yyyy")
            val sel = sdf.format(it.time)
            sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_DAY_SELECTION_FILTER, sel)
        }
    }

    /**
     * The search term is sent under the same Search action as eventsSearchTapped, which sends an
     * empty label instead.
     */
    fun eventsSearchTermApplied(searchTerm: String) {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_SEARCH, searchTerm)
    }

    fun noEventsToShow() {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_NO_EVENTS, "")
    }

    /**
     * The label is the fixed Notification constant, not an event name.
     */
    fun eventAddToCalendarTapped() {
        sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_ADD_TO_CALENDAR, EVENT_LABEL_NOTIFICATION)
    }

    /**
     * A null name sends nothing, but an empty name is still sent.
     */
    fun eventAddToCalendarError(eventName: String?) {
        if (eventName != null) {
            sendGAEvent(EVENT_CATEGORY_EVENTS_ACTIVITIES, EVENT_ACTION_ADD_TO_CALENDAR_FAILURE, eventName)
        }
    }

    /**
     * The two direct Food and Beverage calls send an empty label; the rest of that category's hits
     * come from the observers in observeForFoodAndBevAnalytics.
     */
    fun reportFoodAndBevClosedTooltipShown() {
        sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_ORDER_NOW_CLOSED, "")
    }

    fun reportFoodAndBevDiningListOrderClicked() {
        sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_ORDER_NOW, "")
    }

    /**
     * The POI name is appended to the action prefix, which ends in a space, and the event name
     * becomes the label. poiName "Lake" with eventName "Parade" gives action "View Events from
     * Lake" and label "Parade". The PoiEventAnalytics observer calls this too, after dropping
     * empty names.
     */
    fun reportPoiAssociatedEvents(poiName: String, eventName: String) {
        sendGAEvent(EVENT_CATEGORY_POI, EVENT_ACTION_ASSOCIATED_EVENT_TO_POI + poiName, eventName)
    }

    fun reportMessagedRedeemNowBarcodeTapped() {
        sendGAEvent(EVENT_CATEGORY_MESSAGES, EVENT_ACTION_MESSAGES_BARCODE_REDEEM_NOW_TAPPED, "")
    }

    override fun mapPageViewed() {
        sendGAScreenView(SCREEN_MAP)
    }

    /**
     * The screen view is always sent. The View Details event is sent only when the POI has a name.
     */
    override fun poiDetailsPageViewed(poi: Poi) {
        sendGAScreenView(SCREEN_POI_DETAILS)
        poi.name?.let { sendGAEvent(EVENT_CATEGORY_POI, EVENT_ACTION_VIEW_DETAILS, it) }
    }

    /**
     * The category's label becomes the POI Filter label; a null label sends nothing.
     */
    override fun onCategorySelected(category: Category) {
        category.label?.let { sendGAEvent(EVENT_CATEGORY_POI, EVENT_ACTION_FILTER, it) }
    }

    /**
     * Same as onCategorySelected, but under the Subfilter action.
     */
    override fun onSubfilterSelected(category: Category) {
        category.label?.let { sendGAEvent(EVENT_CATEGORY_POI, EVENT_ACTION_SUBFILTER, it) }
    }

    /**
     * A peek view sends no screen view, only an event labelled with the POI's name, and only when
     * that name is non-null.
     */
    override fun onPoiPeekViewed(poi: Poi) {
        poi.name?.let { sendGAEvent(EVENT_CATEGORY_POI, EVENT_ACTION_VIEW_PEEK_DETAILS, it) }
    }

    /**
     * The search term is sent as given, including an empty one.
     */
    override fun onPoiSearchTermEntered(searchTerm: String) {
        sendGAEvent(EVENT_CATEGORY_POI, EVENT_ACTION_POI_SEARCH, searchTerm)
    }

    /**
     * Only title is used. showTitle and toolbarTitle do not affect the hit.
     */
    override fun userOptionSelected(title: String, showTitle: Boolean, toolbarTitle: String?) {
        sendGAEvent(EVENT_CATEGORY_ME, EVENT_ACTION_VIEW_DETAILS, title)
    }

    /**
     * Picks the screen name from the enhanced-home flag in the module config, read at call time:
     * Enhanced Home when the flag is set, Home otherwise. onEnhancedHPViewed always sends Enhanced
     * Home.
     */
    fun homePageViewed() {
        if (BaseApplication.getInstance().defaultsModuleConfig.isEnhancedHomeEnabled) {
            sendGAScreenView(SCREEN_ENHANCED_HOME)
        } else {
            sendGAScreenView(SCREEN_HOME)
        }
    }

    fun mePageViewed() {
        sendGAScreenView(SCREEN_ME)
    }

    /**
     * Sends the brand-level Me category with an empty action and an empty label.
     */
    fun meBrandPageViewed() {
        sendGAEvent(EVENT_CATEGORY_ME_BRAND_LEVEL, "", "")
    }

    override fun onMessageListPageViewed() {
        sendGAScreenView(SCREEN_MESSAGE_LIST)
    }

    /**
     * The label is the number followed by a percent sign: 75 becomes "75%". The value is not
     * range-checked, so 150 or -5 pass through as written.
     */
    fun onHomePageScrolled(percent: Int) {
        sendGAEvent(EVENT_CATEGORY_SYSTEM, EVENT_ACTION_HOME_SCROLL, "$percent%")
    }

    /**
     * flag does not affect the hits. The screen view always goes out, and the View Details event
     * needs a message with a non-null title.
     */
    override fun onMessageDetailsPageViewed(message: Message?, flag: Boolean) {
        sendGAScreenView(SCREEN_MESSAGE_DETAILS)
        message?.let {
            if (it.title != null) {
                sendGAEvent(EVENT_CATEGORY_MESSAGES, EVENT_ACTION_VIEW_DETAILS, it.title)
            }
        }
    }

    /**
     * No screen view is sent here. A product with a non-null label sends a Store / View Details
     * event.
     */
    override fun onProductSelected(product: Product?) {
        product?.let { selected ->
            if (selected.label != null) {
                sendGAEvent(EVENT_CATEGORY_STORE, EVENT_ACTION_VIEW_DETAILS, selected.label)
            }
        }
    }

    /**
     * Routes a processed event by two rules. Without an app analytics type, the core event type
     * decides: CLICK becomes an event hit parsed from the tag, PAGE_VIEW becomes a screen view
     * named by the tag, and any other type is dropped. With a type, "EVENT" in any letter case
     * gives an event hit, and any other value gives a screen view.
     */
    override fun onAnalyticsEvent(event: ProcessedAnalyticsEvent) {
        val analyticsId = event.appAnalyticsEventType
        if (analyticsId == null) {
            val id = event.getTag()
            // Types other than CLICK and PAGE_VIEW fall into the empty else branch and send
            // nothing.
            when (event.event.eventType) {
                AnalyticsEvent.AnalyticsEventType.CLICK -> trackScreen(id)
                AnalyticsEvent.AnalyticsEventType.PAGE_VIEW -> sendGAScreenView(id)
                else -> {
                }
            }
        } else {
            // The comparison ignores case, so "event" and "Event" both select the event path.
            if (analyticsId.equals(EVENT, ignoreCase = true)) {
                val id = event.getTag()
                trackScreen(id)
            } else {
                // Any other type text, including an empty one, is treated as a page view, with the
                // whole tag as the screen name.
                val id = event.getTag()
                sendGAScreenView(id)
            }
        }
    }

    // Tag format: "category/action[/label]"
    private fun trackScreen(tag: String) {
        // Splits the tag on slashes and drops trailing empty tokens. "Dining/Filter/Pizza" sends
        // category Dining, action Filter, label Pizza. "Dining/Filter" and "Dining/Filter/" send a
        // null label, and "Dining" sends nothing. Tokens after the third are ignored, while empty
        // leading or middle tokens are kept, so "a//c" sends an empty action.
        val tokens = tag.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Fewer than two tokens means there is no action, so nothing is sent.
        if (tokens.size >= 2) {
            val label: String? = if (tokens.size > 2) tokens[2] else null
            sendGAEvent(tokens[0], tokens[1], label)
        }
    }

    /**
     * Location and Bluetooth changes both report On or Off under the System category, each with
     * its own action.
     */
    fun locationAccessChanged(onOff: Boolean) {
        sendGAEvent(EVENT_CATEGORY_SYSTEM, EVENT_ACTION_LOCATION_SERVICES_ENABLED, if (onOff) ON else OFF)
    }

    override fun bluetoothAccessChanged(onOff: Boolean) {
        sendGAEvent(EVENT_CATEGORY_SYSTEM, EVENT_ACTION_BLUETOOTH_ENABLED, if (onOff) ON else OFF)
    }

    /**
     * The venue argument is not sent; the label is always In Venue. The location dimension on the
     * same hit comes from BaseApplication's in-venue flag at send time, which this method does not
     * set.
     */
    override fun venueEntered(venue: String) {
        sendGAEvent(EVENT_CATEGORY_SYSTEM, EVENT_ACTION_USER_LOCATION, IN_VENUE)
    }

    /**
     * Mirror of venueEntered with the Out of Venue label. The venue name is ignored here as well.
     */
    override fun venueExited(venue: String) {
        sendGAEvent(EVENT_CATEGORY_SYSTEM, EVENT_ACTION_USER_LOCATION, OUT_OF_VENUE)
    }

    override fun commercePageViewed() {
        sendGAScreenView(SCREEN_STORE)
    }

    /**
     * The caller's option text becomes the action, with a null label, so each option appears as a
     * separate action under Enhanced Home.
     */
    fun onEnhancedHPOptionClicked(navOption: String) {
        sendGAEvent(EVENT_CATEGORY_ENHANCED_HOME, navOption, null)
    }

    fun onEnhancedHPViewed() {
        sendGAScreenView(SCREEN_ENHANCED_HOME)
    }

    override fun diningPageViewed() {
        sendGAScreenView(SCREEN_DINING)
    }

    /**
     * poi.name is passed without a null check, and whatever it holds reaches setLabel.
     */
    override fun diningDetailsViewed(poi: Poi) {
        sendGAEvent(EVENT_CATEGORY_DINING, EVENT_ACTION_VIEW_DETAILS, poi.name)
    }

    /**
     * A null label sends nothing. The exact, case-sensitive label "Dining" is reported as ALL, and
     * any other label is sent unchanged, so "dining" stays "dining".
     */
    override fun diningFilterApplied(category: Category) {
        if (category.label != null) {
            if (category.label.equals("Dining")) {
                sendGAEvent(EVENT_CATEGORY_DINING, EVENT_ACTION_FILTER, EVENT_LABEL_ALL)
            } else {
                sendGAEvent(EVENT_CATEGORY_DINING, EVENT_ACTION_FILTER, category.label)
            }
        }
    }

    /**
     * No hit is sent; the activity and label are ignored.
     */
    override fun locationCheck(activity: Activity, labelAnalytics: String) {}

    /**
     * Always returns false and sends nothing.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean = false

    override fun multiVenueBrandHomeScreenDisplayed() {
        sendGAScreenView(SCREEN_MULTI_VENUE)
    }

    /**
     * The selected venue's name is the label under MultiVenue / Select Venue.
     */
    override fun venueSelectedFromMultiVenueHome(venueName: String) {
        sendGAEvent(EVENT_CATEGORY_MULTIVENUE, EVENT_ACTION_SELECT_VENUE, venueName)
    }

    /**
     * The website and about-brand selections share the View Details action. Their labels are the
     * resource strings read at construction.
     */
    override fun websiteSelectedFromMultiVenueHome() {
        sendGAEvent(EVENT_CATEGORY_MULTIVENUE, EVENT_ACTION_VIEW_DETAILS, BRAND_WEBSITE)
    }

    override fun aboutVidantaSelectedFromMultiVenueHome() {
        sendGAEvent(EVENT_CATEGORY_MULTIVENUE, EVENT_ACTION_VIEW_DETAILS, ABOUT_BRAND)
    }

    /**
     * The tapped option's text is the label, under the same MultiVenue / View Details pair as the
     * two methods above.
     */
    override fun infoOptionTappedFromAboutVidantaBrand(option: String) {
        sendGAEvent(EVENT_CATEGORY_MULTIVENUE, EVENT_ACTION_VIEW_DETAILS, option)
    }

    /**
     * Needs both a POI and its name, and sends POI / Directions with that name as the label.
     */
    override fun onPoiWalkingPath(poi: Poi?) {
        if (poi != null && poi.name != null) {
            sendGAEvent(EVENT_CATEGORY_POI, EVENT_ACTION_DIRECTIONS, poi.name)
        }
    }

    /**
     * The overrides from here through onModuleStopped have empty bodies. They satisfy
     * AnalyticsListener and produce no hits, whatever arguments they receive.
     */
    override fun onMapsSearchOpen() {}

    override fun mapPageLeft() {}

    override fun onCategoryUnselected() {}

    override fun onEventsBackPressed() {}

    override fun hiddenSettingsPageViewed() {
        //no-op.
    }

    override fun networkAccessChanged(enabled: Boolean) {
    }

    /**
     * The URL and the sign-in flag are ignored; nothing is sent.
     */
    override fun continueToFoodAndBevChromeCustomTab(url: String, isFoodAndBevUserSignInRequired: Boolean) {
    }

    /**
     * None of the POI, tag, view id or fragment manager is used here.
     */
    override fun callToActionClicked(poi: Poi, tag: Tag, containerViewId: Int, supportFragmentManager: FragmentManager) {
    }

    override fun handleCTAFastTrackSelected(rideId: String) {
    }

    override fun onModuleStopped(throwable: Throwable?) {
    }

    /**
     * A screen view whose screen name is the theme ID. It carries the two venue dimensions plus
     * the theme ID in custom dimension 1. Because setScreenName persists on the tracker, later
     * event hits also carry the theme ID as screen name until the next screen view.
     */
    fun appInTakeoverMode(themeId: String) {
        googleAnalytics?.let { tracker ->
            tracker.setScreenName(themeId)
            val screenViewBuilder = HitBuilders.ScreenViewBuilder()
            screenViewBuilder.setCustomDimension(locationDimension.first, locationDimension.second)
            screenViewBuilder.setCustomDimension(venueDimension.first, venueDimension.second)
            // Index 1 is a fixed companion constant, while the venue indices come from resources.
            screenViewBuilder.setCustomDimension(CUSTOM_DIMENSION_TAKEOVER_EVENT, themeId)
            tracker.send(screenViewBuilder.build())
        }
    }

    /**
     * An event hit with the literal Takeover category and action, using the theme ID as both label
     * and dimension 1. Unlike sendGAEvent, it adds neither the location nor the venue dimension,
     * and it does nothing while the tracker is null.
     */
    fun takeoverEventOn(themeId: String) {
        googleAnalytics?.let { tracker ->
            tracker.send(
                HitBuilders.EventBuilder()
                    .setCategory("Takeover")
                    .setAction("Takeover Event On")
                    .setLabel(themeId)
                    .setCustomDimension(CUSTOM_DIMENSION_TAKEOVER_EVENT, themeId)
                    .build()
            )
        }
    }

    /**
     * Called once from init. observeForever registers observers without a lifecycle owner, so they
     * stay active independently of any screen.
     */
    private fun observePoiEventAnalytics() {
        // The content is a pair of POI name and event name. Both must be non-empty, otherwise
        // nothing is sent.
        PoiEventAnalytics.reportPoiAssociatedEventClicked.observeForever { event ->
            event?.peekContent()?.let { content ->
                if (content.first.isNotEmpty() && content.second.isNotEmpty()) {
                    reportPoiAssociatedEvents(content.first, content.second)
                }
            }
        }

        // This stream is read with getContentIfNotHandled, while the other observers use
        // peekContent. A null result sends nothing.
        EventsLocationAnalytics.reportMultipleLocationDirectionsPoiSelected.observeForever { event ->
            event?.getContentIfNotHandled()?.let {
                multipleLocationDirectionsSelected(it)
            }
        }
    }

    /**
     * Each Info stream maps to one fixed Park Hours action with an empty label. The event's
     * content value is not used; only whether peekContent returns non-null matters.
     */
    private fun observeInfoAnalytics() {
        InfoAnalytics.reportHoursAndDirectionsTappedFromHomeLiveData.observeForever { event ->
            event?.peekContent()?.let { sendGAEvent(EVENT_CATEGORY_PARK_HOUR, EVENT_ACTION_PARK_HOURS_FROM_HOME, "") }
        }

        InfoAnalytics.reportHoursAndDirectionsTappedFromInfoLiveData.observeForever { event ->
            event?.peekContent()?.let { sendGAEvent(EVENT_CATEGORY_PARK_HOUR, EVENT_ACTION_PARK_HOURS_FROM_INFO, "") }
        }

        InfoAnalytics.reportGetDirectionToParkTappedLiveData.observeForever { event ->
            event?.peekContent()?.let { sendGAEvent(EVENT_CATEGORY_PARK_HOUR, EVENT_ACTION_PARK_HOURS_GET_DIRECTIONS, "") }
        }

        InfoAnalytics.reportDatesScrollArrowsTappedLiveData.observeForever { event ->
            event?.peekContent()?.let { sendGAEvent(EVENT_CATEGORY_PARK_HOUR, EVENT_ACTION_PARK_HOURS_DATE_SCROLL, "") }
        }

        InfoAnalytics.reportDatesScrollSwipedLiveData.observeForever { event ->
            event?.peekContent()?.let { sendGAEvent(EVENT_CATEGORY_PARK_HOUR, EVENT_ACTION_PARK_HOURS_DATE_SWIPED, "") }
        }
    }

    /**
     * Maps each commerce stream to exactly one hit. Most send a Food and Beverage event with a
     * fixed action and label. The streams named as screens being displayed send screen views
     * instead. The error, discount-applied and remove-discount streams put the event's content
     * into the label.
     */
    private fun observeForFoodAndBevAnalytics() {
        CommerceAnalytics.reportBillingInfoRoomNumberHelpTapped.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_BILLING_ROOM_NUMBER_TOOLTIP, "")
            }
        }

        CommerceAnalytics.reportBillingSubmitOrderTapped.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_BILLING_SUBMIT_ORDER, "")
            }
        }

        CommerceAnalytics.reportOrderCompletePhoneContactTapped.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_ORDER_COMPLETE_PHONE_CONTACT, "")
            }
        }

        CommerceAnalytics.reportContinueToBillingTapped.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_CREATE_ORDER_CONTINUE_TO_BILLING, "")
            }
        }

        CommerceAnalytics.reportCustomizeItemTapped.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_CREATE_ORDER_CUSTOMIZE_ITEM, "")
            }
        }

        CommerceAnalytics.reportCustomizeApplyToOrderTapped.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_APPLY_TO_ORDER, "")
            }
        }

        // This stream and reportOrderNowScreenDisplayedLiveData below both send the Order Now
        // screen view, so reports cannot tell the two sources apart.
        CommerceAnalytics.reportOrderNowCardIsDisplayed.observeForever { event ->
            event?.peekContent()?.let {
                sendGAScreenView(SCREEN_ORDER_NOW)
            }
        }

        CommerceAnalytics.reportCreateOrderScreenDisplayed.observeForever { event ->
            event?.peekContent()?.let {
                sendGAScreenView(SCREEN_CREATE_ORDER)
            }
        }

        CommerceAnalytics.reportBillingInfoScreenDisplayed.observeForever { event ->
            event?.peekContent()?.let {
                sendGAScreenView(SCREEN_BILLING_INFO)
            }
        }

        CommerceAnalytics.reportOrderCompleteScreenDisplayed.observeForever { event ->
            event?.peekContent()?.let {
                sendGAScreenView(SCREEN_ORDER_COMPLETE)
            }
        }

        CommerceAnalytics.reportSeasonPassholderDiscountTappedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_SEASON_PASSHOLDER_DISCOUNT_TAPPED, "")
            }
        }

        // The selected-pass and added-pass streams share one action and differ only by label.
        CommerceAnalytics.reportSeasonPassholderDiscountAppliedSelectedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_SEASON_PASSHOLDER_DISCOUNT_APPLIED, EVENT_LABEL_SELECTED_PASS)
            }
        }

        CommerceAnalytics.reportSeasonPassholderDiscountAppliedAddedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_SEASON_PASSHOLDER_DISCOUNT_APPLIED, EVENT_LABEL_ADDED_PASS)
            }
        }

        // The stream's content becomes the label, so the label text is whatever error content the
        // stream carries.
        CommerceAnalytics.reportSeasonPassholderDiscountErrorMessagesLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_ERROR_MESSAGES, it)
            }
        }

        CommerceAnalytics.reportLocationServicesNotificationDisplayedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_LOCATION_SERVICES_NOTIFICATION, "")
            }
        }

        // This stream and the next two share the Enable Location Services action, with an empty,
        // Settings or Cancel label respectively.
        CommerceAnalytics.reportLocationServicesNotificationDisplayeTapped.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_ENABLE_LOCATION_SERVICES, "")
            }
        }

        CommerceAnalytics.reportLocationServicesNotificationDisplayeSettingsTapped.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_ENABLE_LOCATION_SERVICES, EVENT_LABEL_SETTINGS)
            }
        }

        CommerceAnalytics.reportLocationServicesNotificationDisplayeCancelTapped.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_ENABLE_LOCATION_SERVICES, EVENT_LABEL_CANCEL)
            }
        }

        CommerceAnalytics.reportAddCardSuccessLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_ADD_A_CARD_FOR_PAYMENT_SUCCESS, "")
            }
        }

        CommerceAnalytics.reportCheckinOrderSuccessLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_CHECKIN_ORDER_SUCCESS, "")
            }
        }

        CommerceAnalytics.reportCheckinBannerDisplayedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_HOME_CHECKIN_NOTIFICATION, "")
            }
        }

        CommerceAnalytics.reportCheckinBannerTappedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_HOME_CHECKIN_TAPPED, "")
            }
        }

        CommerceAnalytics.reportOrderNowScreenDisplayedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAScreenView(SCREEN_ORDER_NOW)
            }
        }

        CommerceAnalytics.reportMenuSelectionScreenDisplayedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAScreenView(SCREEN_MENU_SELECTION)
            }
        }

        CommerceAnalytics.reportItemSelectionScreenDisplayedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAScreenView(SCREEN_ITEM_SELECTION)
            }
        }

        CommerceAnalytics.reportPaymentMethodScreenDisplayedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAScreenView(SCREEN_PAYMENT_METHOD)
            }
        }

        CommerceAnalytics.reportOrderCheckInScreenDisplayedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAScreenView(SCREEN_ORDER_CHECKEDIN)
            }
        }

        CommerceAnalytics.reportOrderPendingScreenDisplayedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAScreenView(SCREEN_ORDER_PENDING)
            }
        }

        // The four order-history streams share one action; the label tells which list or order was
        // viewed.
        CommerceAnalytics.reportOrderHistorySeeAllOrdersLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_ORDER_HISTORY, EVENT_LABEL_SEE_ALL_ORDERS)
            }
        }

        CommerceAnalytics.reportOrderHistoryCompletedOrderViewedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_ORDER_HISTORY, EVENT_LABEL_COMPLETED_ORDER_VIEWED)
            }
        }

        CommerceAnalytics.reportOrderHistoryPendingOrderViewedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_ORDER_HISTORY, EVENT_LABEL_PENDING_ORDER_VIEWED)
            }
        }

        CommerceAnalytics.reportOrderHistoryOrderCheckedinViewedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_ORDER_HISTORY, EVENT_LABEL_ORDER_CHECKEDIN_VIEWED)
            }
        }

        // The From Menu and From Item Detail labels split Add to Order by where the item was
        // added.
        CommerceAnalytics.reportFoodAndBevAddToOrderFromMenuLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_ADD_TO_ORDER, EVENT_LABEL_ADD_FROM_MENU)
            }
        }

        CommerceAnalytics.reportFoodAndBevAddToOrderFromDetailLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_ADD_TO_ORDER, EVENT_LABEL_ADD_FROM_DETAIL)
            }
        }

        CommerceAnalytics.reportFoodAndBevTappedViewOrderLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_TAPPED_VIEW_ORDER, "")
            }
        }

        CommerceAnalytics.reportFoodAndBevEditOrderFromCartLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_EDIT_ORDER, "")
            }
        }

        CommerceAnalytics.reportFoodAndBevRemoveOrderFromCartLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_REMOVE_ORDER, "")
            }
        }

        CommerceAnalytics.reportFoodAndBevTappedCheckoutLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_TAPPED_CHECKOUT, "")
            }
        }

        CommerceAnalytics.reportCartScreenDisplayedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAScreenView(SCREEN_CART)
            }
        }

        CommerceAnalytics.reportApplyPassDiscountTappedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_APPLY_A_PASS_DISCOUNT_TAPPED, "")
            }
        }

        //find discounts
        CommerceAnalytics.reportFindDiscountScreenDisplayedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAScreenView(SCREEN_FOUND_DISCOUNT)
            }
        }

        CommerceAnalytics.reportFindDiscountButtonTappedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_FIND_DISCOUNT_TAPPED, "")
            }
        }

        CommerceAnalytics.reportFindDiscountErrorShownLiveData.observeForever { event ->
            event?.peekContent()?.let {
                // The find-discount error content becomes the label.
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_FIND_DISCOUNT_ERROR, it)
            }
        }

        //discounts applied successfully
        CommerceAnalytics.reportApplyDiscountScreenDisplayedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAScreenView(SCREEN_APPLY_DISCOUNT)
            }
        }

        CommerceAnalytics.reportDiscountAppliedSuccessfullyLiveData.observeForever { event ->
            event?.peekContent()?.let {
                // The applied discount content becomes the label.
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_DISCOUNT_APPLIED_SUCCESSFULLY, it)
            }
        }

        CommerceAnalytics.reportRemoveDiscountButtonTappedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                // The removed discount content becomes the label.
                sendGAEvent(EVENT_CATEGORY_FOOD_AND_BEVERAGE, EVENT_ACTION_FOOD_AND_BEVERAGE_DISCOUNT_REMOVE_TAPPED, it)
            }
        }

        CommerceAnalytics.reportCheckoutScreenDisplayedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAScreenView(SCREEN_CHECKOUT)
            }
        }
    }

    /**
     * The brand and venue variants share the view, close and submit actions and differ only by
     * label. The complete-state notification action is sent with an empty, Dismiss or Complete Now
     * label, depending on the stream.
     */
    private fun observeUserPreferencesAnalytics() {
        UserPreferencesAnalytics.reportIncompleteStateNotificationLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_USER_PREFERENCES, EVENT_ACTION_USER_PREFERENCES_INCOMPLETE_STATE_NOTIFICATION, "")
            }
        }

        UserPreferencesAnalytics.reportAddPreferencesClickedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_USER_PREFERENCES, EVENT_ACTION_USER_PREFERENCES_ADD_PREFERENCES, "")
            }
        }

        UserPreferencesAnalytics.reportEditPreferencesClickedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_USER_PREFERENCES, EVENT_ACTION_USER_PREFERENCES_EDIT_PREFERENCES, "")
            }
        }

        // An empty label marks the notification being shown. The two streams after this one add
        // Dismiss or Complete Now under the same action.
        UserPreferencesAnalytics.reportCompletePreferencesNotificationLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_USER_PREFERENCES, EVENT_ACTION_USER_PREFERENCES_COMPLETE_STATE_NOTIFICATION, "")
            }
        }

        UserPreferencesAnalytics.reportCompletePreferencesNotificationDismissLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_USER_PREFERENCES, EVENT_ACTION_USER_PREFERENCES_COMPLETE_STATE_NOTIFICATION, EVENT_LABEL_USER_PREFERENCES_DISMISS)
            }
        }

        UserPreferencesAnalytics.reportCompletePreferencesNowClickedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_USER_PREFERENCES, EVENT_ACTION_USER_PREFERENCES_COMPLETE_STATE_NOTIFICATION, EVENT_LABEL_USER_PREFERENCES_COMPLETE_NOW)
            }
        }

        UserPreferencesAnalytics.reportBrandPreferencesScreenViewedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_USER_PREFERENCES, EVENT_ACTION_USER_PREFERENCES_VIEW_PREFERENCES, EVENT_LABEL_USER_PREFERENCES_BRAND)
            }
        }

        UserPreferencesAnalytics.reportBrandPreferencesScreenClosedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_USER_PREFERENCES, EVENT_ACTION_USER_PREFERENCES_CLOSE_PREFERENCES, EVENT_LABEL_USER_PREFERENCES_BRAND)
            }
        }

        UserPreferencesAnalytics.reportBrandPreferencesSubmittedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_USER_PREFERENCES, EVENT_ACTION_USER_PREFERENCES_SUBMIT_PREFERENCES, EVENT_LABEL_USER_PREFERENCES_BRAND)
            }
        }

        UserPreferencesAnalytics.reportVenuePreferencesScreenViewedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_USER_PREFERENCES, EVENT_ACTION_USER_PREFERENCES_VIEW_PREFERENCES, EVENT_LABEL_USER_PREFERENCES_VENUE)
            }
        }

        UserPreferencesAnalytics.reportVenuePreferencesScreenClosedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_USER_PREFERENCES, EVENT_ACTION_USER_PREFERENCES_CLOSE_PREFERENCES, EVENT_LABEL_USER_PREFERENCES_VENUE)
            }
        }

        UserPreferencesAnalytics.reportVenuePreferencesSubmittedLiveData.observeForever { event ->
            event?.peekContent()?.let {
                sendGAEvent(EVENT_CATEGORY_USER_PREFERENCES, EVENT_ACTION_USER_PREFERENCES_SUBMIT_PREFERENCES, EVENT_LABEL_USER_PREFERENCES_VENUE)
            }
        }
    }

    /**
     * The text of each constant is sent to Google Analytics verbatim, so changing a value changes
     * what appears in reports. Public constants are visible outside this class.
     */
    companion object {
        const val TAG = "GoogleAnalytics"

        /**
         * Same text as EVENT_CATEGORY_ENHANCED_HOME, but this one names a screen and that one
         * names an event category.
         */
        private const val SCREEN_ENHANCED_HOME = "Enhanced Home"
        private const val SCREEN_HOME = "Home"
        private const val SCREEN_ME = "Me"
        private const val SCREEN_ME_BRAND_LEVEL = "Me (Brand level)"
        private const val SCREEN_STORE = "Store"
        private const val SCREEN_EVENT_LIST = "EventList"
        private const val SCREEN_EVENT_DETAILS = "EventDetails"
        private const val SCREEN_INFO_LIST = "InfoList"
        private const val SCREEN_INFO_DETAILS = "InfoDetails"
        private const val SCREEN_POI_DETAILS = "POIDetails"
        private const val SCREEN_POI_LIST = "POIList"
        private const val SCREEN_MESSAGE_DETAILS = "MessageDetails"
        private const val SCREEN_MESSAGE_LIST = "MessageList"
        private const val SCREEN_DINING = "Dining"
        private const val SCREEN_MAP = "Map"
        private const val SCREEN_MULTI_VENUE = "MultiVenue Brand"

        // Food and beverage
        private const val SCREEN_ORDER_NOW = "Order Now"
        /**
         * Commerce screen names. The sent text does not always echo the constant's name:
         * SCREEN_ITEM_SELECTION sends Menu Selected.
         */
        private const val SCREEN_MENU_SELECTION = "Menu Selection Displayed"
        private const val SCREEN_ITEM_SELECTION = "Menu Selected"
        private const val SCREEN_ORDER_PENDING = "Order Pending"
        private const val SCREEN_ORDER_CHECKEDIN = "Order Checkedin"
        private const val SCREEN_CREATE_ORDER = "Create Order"
        private const val SCREEN_BILLING_INFO = "Billing Info"
        private const val SCREEN_CART = "Cart"
        private const val SCREEN_FOUND_DISCOUNT = "Find Discounts"
        private const val SCREEN_APPLY_DISCOUNT = "Apply Discounts"
        private const val SCREEN_ORDER_COMPLETE = "Order Complete"
        private const val SCREEN_PAYMENT_METHOD = "Payment Method Added"
        private const val SCREEN_CHECKOUT = "Checkout"

        /**
         * Used both as the location dimension value and as the venueExited label.
         */
        private const val OUT_OF_VENUE = "Out of Venue"
        /**
         * Used both as the location dimension value and as the venueEntered label.
         */
        private const val IN_VENUE = "In Venue"
        private const val OFF = "Off"
        private const val ON = "On"
        /**
         * Compared, ignoring case, with appAnalyticsEventType in onAnalyticsEvent.
         */
        private const val EVENT = "EVENT"

        // Category values
        const val EVENT_CATEGORY_SYSTEM = "System"
        private const val EVENT_CATEGORY_MESSAGES = "Messages"
        const val EVENT_CATEGORY_ME = "Me"
        const val EVENT_CATEGORY_ME_BRAND_LEVEL = "Me (Brand level)"
        const val EVENT_CATEGORY_ME_MY_TICKETS = "Me - My Tickets"
        const val EVENT_CATEGORY_ME_TICKET_DETAILS = "Me - Ticket Details"
        const val EVENT_CATEGORY_ME_DONT_SEE_TICKETS = "Me - Don't See Tickets"
        const val EVENT_CATEGORY_SEASON_PASSES = "Season Passes"
        const val EVENT_CATEGORY_SCAN_TICKET = "Scan Ticket Code"
        const val EVENT_CATEGORY_SCAN_TICKET_DISMISS = "Scan Ticket Code Dismiss"
        const val EVENT_CATEGORY_ADD_TICKET = "Me - Add Ticket"
        const val EVENT_CATEGORY_PASS_PHOTO = "Pass Photo"
        private const val EVENT_CATEGORY_STORE = "Store"
        private const val EVENT_CATEGORY_EVENTS_ACTIVITIES = "Events Activities"
        private const val EVENT_CATEGORY_ENHANCED_HOME = "Enhanced Home"
        const val EVENT_CATEGORY_CARFINDER = "Carfinder"
        const val EVENT_CATEGORY_POI = "POI"
        const val EVENT_CATEGORY_SIGN_IN = "Sign In"
        const val EVENT_CATEGORY_FOOD_AND_BEVERAGE = "Food and Beverage"
        private const val EVENT_CATEGORY_ENHANCED_HOMESCREEN = "Enhanced Homescreen"
        private const val EVENT_CATEGORY_INFO = "Info"
        private const val EVENT_CATEGORY_DINING = "Dining"
        private const val EVENT_CATEGORY_MULTIVENUE = "MultiVenue"
        private const val EVENT_CATEGORY_USER_PREFERENCES = "Preferences"
        const val EVENT_CATEGORY_FUNPIX = "Funpix"
        const val EVENT_CATEGORY_PARK_HOUR = "Park Hours"
        const val EVENT_CATEGORY_FEATURE_GATING = "Feature Gating"

        // Action values
        const val EVENT_ACTION_LOGIN = "Login"
        const val EVENT_ACTION_SIGN_UP = "Sign Up"
        const val EVENT_ACTION_RESET_PASSWORD = "Reset Password"
        const val EVENT_ACTION_RESET_PASSWORD_SUCCESS = "Reset Password Success"
        const val EVENT_ACTION_SIGN_UP_SUCCESS = "Sign Up Success"
        const val EVENT_ACTION_SIGN_IN_SUCCESS = "Sign In Success"
        const val EVENT_ACTION_MY_MOBILE_TICKET_TAPPED = "My Mobile Ticket Tapped"
        const val EVENT_ACTION_SHOP_TICKETS_TAPPED = "Shop Tickets Tapped"
        const val EVENT_ACTION_SHOP_TICKETS = "Shop Tickets"
        const val EVENT_ACTION_TCKETS_AND_VOUCHERS_TOOLTIP = "Mobile Tickets and Vouchers Tooltip"
        const val EVENT_ACTION_OPEN = "Open"
        const val EVENT_ACTION_RIDES_TILE = "Ride Wait Times Tile"
        const val EVENT_ACTION_DINING_TILE = "Dining Locations Tile"
        const val EVENT_ACTION_EVENTS_TILE = "Events and Activities Tile"
        const val EVENT_ACTION_TICKETS_TILE = "Buy Tickets and More Tile"
        const val EVENT_ACTION_ALL_DESTINATIONS_TILE = "All Destinations Tile"

        const val EVENT_ACTION_MAP_CARD_TAPPED = "Map Card Tapped"
        const val EVENT_ACTION_MAP_CARD_DISPLAYED = "Map Card Displayed"
        const val EVENT_ACTION_HOME_DEFAULT_DISPLAYED = "Home Default Card Displayed"
        const val EVENT_ACTION_HOME_DEFAULT_CARD_TAPPED = "Home Default Card Tapped"
        const val EVENT_ACTION_SILENT_UPDATES = "Silent Updates"
        const val EVENT_ACTION_DELETE_YES = "Delete - Yes"
        const val EVENT_ACTION_DELETE_NO = "Delete - NO"
        const val EVENT_ACTION_VIEW_SAVED_LOCATION = "View Saved Location"
        const val EVENT_ACTION_FORGET_SAVED_LOCATION = "Forget Saved Location"
        const val EVENT_ACTION_SAVE_LOCATION = "Save Location"
        const val EVENT_ACTION_GO_BACK = "Go Back"
        const val EVENT_ACTION_PASS_PHOTO_UPLOAD = "Pass Photo Uplaod"
        const val EVENT_ACTION_QSMART_REDEMPTION = "QSmart Redemption"
        const val EVENT_ACTION_VIEW = "View"
        const val EVENT_ACTION_DELETE_PASS = "Delete Pass"
        const val EVENT_ACTION_ADD_PASS = "Add Pass"
        const val EVENT_ACTION_ADD_PASS_SUCCESS = "Add Pass Success"
        const val EVENT_ACTION_ADD_TICKET = "Add Ticket"
        /**
         * EVENT_ACTION_ADD_TICKETS_SUCCESS and EVENT_ACTION_ADD_TICKET_SUCCESS hold the same text,
         * so hits built from either look identical in reports.
         */
        const val EVENT_ACTION_ADD_TICKETS_SUCCESS = "Add Ticket Success"
        const val EVENT_ACTION_ADD_TICKETS = "Add Tickets"
        const val EVENT_ACTION_ADD_TICKET_BRAND_LEVEL = "Add Mobile Tickets Tapped"
        const val EVENT_ACTION_ADD_TICKET_FAILURE = "Add Ticket Failure"
        const val EVENT_ACTION_ADD_TICKET_SUCCESS = "Add Ticket Success"
        const val EVENT_ACTION_ADD_TICKET_TAP_HELP_ICON = "Order ID Tooltip"
        const val EVENT_ACTION_ADD_TICKET_TAP_HELP_ICON_TAPPED = "Order ID Tooltip Tapped"
        const val EVENT_ACTION_DISPLAY_SIGN_IN_NOTIFICATION = "Display Sign In Notification"
        const val EVENT_ACTION_NO_TICKETS_EMPTY_STATE = "No Tickets Empty State"
        const val EVENT_ACTION_DISMISS_VIA_OVERLAY = "Dismiss Via Overlay"
        const val EVENT_ACTION_DISMISS_NOTIFICATION = "Dismiss Notification"
        const val EVENT_ACTION_DISMISS = "Dismiss"
        const val EVENT_ACTION_DIRECTIONS = "Directions"
        const val EVENT_ACTION_DETAILS = "Details"
        private const val EVENT_ACTION_SELECT_VENUE = "Select Venue"
        private const val EVENT_ACTION_USER_LOCATION = "User Location"
        private const val EVENT_ACTION_BLUETOOTH_ENABLED = "Bluetooth Enabled"
        private const val EVENT_ACTION_LOCATION_SERVICES_ENABLED = "Location Services Enabled"
        private const val EVENT_ACTION_HOME_SCROLL = "Home Scroll"
        /**
         * Prefix for eventCTATapped, which appends a space and the CTA label.
         */
        const val EVENT_ACTION_CTA = "CTA"
        const val EVENT_ACTION_RWT_OUT_OF_VENUE_PROMPT_SHOWN = "RWT Out of Venue Prompt Shown"
        const val EVENT_ACTION_RWT_LOCATION_SERVICES_DISABLED_PROMPT_SHOWN = "RWT Location Services Disabled Prompt Shown"
        const val EVENT_ACTION_RWT_LOCATION_SERVICES_DISABLED_PROMPT_TAPPED = "RWT Location Services Disabled Prompt Tapped"
        const val EVENT_ACTION_RWT_ANONYMOUS_USER_PROMPT_SHOWN = "RWT Anonymous User Prompt Shown"
        const val EVENT_ACTION_RWT_ANONYMOUS_USER_PROMPT_TAPPED = "RWT Anonymous User Prompt Tapped"
        const val EVENT_LABEL_NOTIFICATION = "Notification"
        const val EVENT_LABEL_CANCEL = "Cancel"
        const val EVENT_LABEL_ADDED_PASS = "Added New Pass"
        const val EVENT_LABEL_SELECTED_PASS = "Selected Stored Pass"
        const val EVENT_LABEL_TICKET_UPDATES_RECEIVED = "Ticket Updates Received"
        const val EVENT_LABEL_TICKET_UPDATES_PROCESSED = "Ticket Updates Processed"
        const val EVENT_LABEL_SETTINGS = "Settings"

        private const val EVENT_LABEL_USER_PREFERENCES_COMPLETE_NOW = "Complete Now"
        private const val EVENT_LABEL_USER_PREFERENCES_DISMISS = "Dismiss"
        private const val EVENT_LABEL_USER_PREFERENCES_BRAND = "Brand"
        private const val EVENT_LABEL_USER_PREFERENCES_VENUE = "Venue"

        private const val EVENT_ACTION_USER_PREFERENCES_ADD_PREFERENCES = "Add Preferences"
        private const val EVENT_ACTION_USER_PREFERENCES_CLOSE_PREFERENCES = "Close Preferences"
        private const val EVENT_ACTION_USER_PREFERENCES_COMPLETE_STATE_NOTIFICATION = "Complete Preferences Notification"
        private const val EVENT_ACTION_USER_PREFERENCES_EDIT_PREFERENCES = "Edit Preferences"
        private const val EVENT_ACTION_USER_PREFERENCES_INCOMPLETE_STATE_NOTIFICATION = "Incomplete State Notification"
        private const val EVENT_ACTION_USER_PREFERENCES_SUBMIT_PREFERENCES = "Submit Preferences"
        private const val EVENT_ACTION_USER_PREFERENCES_VIEW_PREFERENCES = "View Preferences"

        private const val EVENT_ACTION_POI_SEARCH = "POI Search"
        /**
         * View Details is the action shared by the POI, info, event, message, store, dining and
         * multi-venue detail hits.
         */
        private const val EVENT_ACTION_VIEW_DETAILS = "View Details"
        private const val EVENT_ACTION_VIEW_PEEK_DETAILS = "View Peek Details"
        private const val EVENT_ACTION_FILTER = "Filter"
        private const val EVENT_ACTION_FILTER_CATEGORY = "Filter Category"
        private const val EVENT_ACTION_SUBFILTER = "Subfilter"
        /**
         * The text is Feature Event. It is shared by featuredEventTapped and
         * isFeatureEventPresent.
         */
        private const val EVENT_ACTION_FEATURED_EVENT = "Feature Event"
        private const val EVENT_ACTION_FILTER_CATEGORY_EMPTY = "Filter Category - Empty"
        private const val EVENT_ACTION_FILTER_SEARCH = "Search Results"
        private const val EVENT_ACTION_FILTER_SEARCH_EMPTY = "Search Results - Empty"
        private const val EVENT_ACTION_FILTER_SEARCH_CANCEL = "Search - Cancel"
        private const val EVENT_ACTION_FILTER_SEARCH_TYPING_TERM = "Begin typing search term"
        private const val EVENT_ACTION_SEARCH = "Search"
        private const val EVENT_ACTION_TODAY_EVENTS = "Today's Events"
        private const val EVENT_ACTION_SELECTED_DATE_EVENTS = "Day Selection"
        private const val EVENT_ACTION_ONBOARDING_SCREEN_SHOWN = "Guest Onboarding Screen Shown"
        private const val EVENT_ACTION_ONBOARDING_PERMISSION_DENIED = "Guest Onboarding Screen Permissions Denied"
        private const val EVENT_ACTION_ONBOARDING_PERMISSION_ACCEPTED = "Guest Onboarding Screen Permissions Accepted"
        private const val EVENT_ACTION_MULTI_LOCATION_SHOW_PROMPT = "Multiple Location Details - Show Prompt"
        private const val EVENT_ACTION_MULTI_LOCATION_DETAILS = "Multiple Location Details"
        private const val EVENT_ACTION_LOCATION_DETAILS = "Location Details"
        private const val EVENT_ACTION_LOCATION_DIRECTIONS = "Location Directions"
        private const val EVENT_ACTION_MULTIPLE_LOCATION_DIRECTIONS = "Multiple Location Directions - Show Prompt"
        private const val EVENT_ACTION_MULTIPLE_LOCATION_DIRECTIONS_SELECTED = "Multiple Location Directions"
        private const val EVENT_ACTION_DAY_SELECTED_CALENDAR = "Day Selected"
        private const val EVENT_ACTION_DAY_SELECTION_FILTER = "Day Selection Filter"
        /**
         * Ends in a space because reportPoiAssociatedEvents appends the POI name directly after
         * it.
         */
        private const val EVENT_ACTION_ASSOCIATED_EVENT_TO_POI = "View Events from "
        private const val EVENT_ACTION_MESSAGES_BARCODE_REDEEM_NOW_TAPPED = "Redeem Now Tapped"

        // Event empty states
        private const val EVENT_ACTION_TODAY_EVENTS_EMPTY = "Today's Events - Empty"
        private const val EVENT_ACTION_SELECTED_DATE_EVENTS_EMPTY = "Day Selection - Empty"
        private const val EVENT_ACTION_SELECTED_DATE_EVENTS_ERROR = "Day Selection - Error"
        private const val EVENT_ACTION_NO_EVENTS = "No Events"

        // Trending events
        private const val EVENT_ACTION_TRENDING_EVENTS = "Trending Events"
        private const val EVENT_ACTION_TRENDING_EVENTS_EMPTY = "Trending Events - Empty"

        // Filter button labels
        const val EVENT_FILTER_SELECTED_LABEL_TODAY = "Today"
        const val EVENT_FILTER_SELECTED_LABEL_TRENDING = "Trending"
        const val EVENT_FILTER_SELECTED_LABEL_DAY_SELECTION = "Day Selection"

        // Add calendar event
        const val EVENT_ACTION_ADD_TO_CALENDAR = "Add to Calendar"
        const val EVENT_ACTION_ADD_TO_CALENDAR_FAILURE = "Add to Calendar Failure"

        // Food and beverage
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_BILLING_ROOM_NUMBER_TOOLTIP = "Room Number Tooltip"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_BILLING_SUBMIT_ORDER = "Submit Order"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_ORDER_COMPLETE_PHONE_CONTACT = "Phone Contact"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_CREATE_ORDER_CONTINUE_TO_BILLING = "Continue to Billing"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_CREATE_ORDER_CUSTOMIZE_ITEM = "Customize Item"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_APPLY_TO_ORDER = "Apply to Order"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_NUTRITION_FACTS = "Nutrition Facts and Allergens"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_SEASON_PASSHOLDER_DISCOUNT_TAPPED = "Season Passholder Discount Tapped"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_SEASON_PASSHOLDER_DISCOUNT_APPLIED = "Season Passholder Discount Applied"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_ERROR_MESSAGES = "Food and Beverage Error Messages"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_LOCATION_SERVICES_NOTIFICATION = "Location Services Notification"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_ENABLE_LOCATION_SERVICES = "Enable Location Services"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_ADD_A_CARD_FOR_PAYMENT_SUCCESS = "Add a Card for Payment Success"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_CHECKIN_ORDER_SUCCESS = "Checkin Order Success"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_HOME_CHECKIN_NOTIFICATION = "Home Food and Beverage Checkin Notification"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_HOME_CHECKIN_TAPPED = "Home Food and Beverage Checkin Tapped"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_ORDER_NOW = "Order Now"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_ORDER_NOW_CLOSED = "Order Now - Closed Notification"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_ADD_TO_ORDER = "Add to Order"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_EDIT_ORDER = "Edit Order from Cart"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_REMOVE_ORDER = "Remove Order from Cart"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_TAPPED_CHECKOUT = "Tapped Checkout"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_TAPPED_VIEW_ORDER = "Tapped View Order"

        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_APPLY_A_PASS_DISCOUNT_TAPPED = "Apply a pass to find discounts Tapped"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_FIND_DISCOUNT_TAPPED = "Find Discounts Tapped"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_FIND_DISCOUNT_ERROR = "Find Discounts Error"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_DISCOUNT_APPLIED_SUCCESSFULLY = "Discount Applies Successfully"
        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_DISCOUNT_REMOVE_TAPPED = "Remove Tapped"

        /**
         * Replaces the exact label Dining in diningFilterApplied.
         */
        private const val EVENT_LABEL_ALL = "ALL"

        private const val EVENT_ACTION_FOOD_AND_BEVERAGE_ORDER_HISTORY = "Order History"
        private const val EVENT_LABEL_SEE_ALL_ORDERS = "See All Orders"
        private const val EVENT_LABEL_COMPLETED_ORDER_VIEWED = "Completed Order Viewed"
        private const val EVENT_LABEL_PENDING_ORDER_VIEWED = "Pending Order Viewed"
        private const val EVENT_LABEL_ORDER_CHECKEDIN_VIEWED = "Order Checkedin Viewed"

        // Add to order event labels
        const val EVENT_LABEL_ADD_FROM_MENU = "From Menu"
        const val EVENT_LABEL_ADD_FROM_DETAIL = "From Item Detail"

        private const val EVENT_ACTION_PARK_HOURS_FROM_HOME = "Park Hours from Home"
        private const val EVENT_ACTION_PARK_HOURS_FROM_INFO = "Park Hours from Info"
        private const val EVENT_ACTION_PARK_HOURS_GET_DIRECTIONS = "Get Directions"
        private const val EVENT_ACTION_PARK_HOURS_DATE_SCROLL = "Date Scroll"
        private const val EVENT_ACTION_PARK_HOURS_DATE_SWIPED = "Date Swiped"

        /**
         * Fixed custom dimension index for the takeover theme ID, used by appInTakeoverMode and
         * takeoverEventOn.
         */
        const val CUSTOM_DIMENSION_TAKEOVER_EVENT = 1
    }

    /**
     * Runs last during construction. The tracker, both dimension indices and the brand labels are
     * set before any observer is registered, so a stream that delivers a value at registration
     * finds them ready. Int fields read before assignment would be 0.
     */
    init {
        // Reads googleAnalytics while it is still unassigned; getDefaultTracker relies on the null
        // default to create the tracker.
        googleAnalytics = getDefaultTracker(context)
        // Both indices come from integer resources and never change after this point.
        venueCustomDimensionIndex = context.resources.getInteger(R.integer.custom_dimension_venue)
        venueLocationCustomDimensionIndex = context.resources.getInteger(R.integer.custom_dimension_venue_location)
        BRAND_WEBSITE = context.getString(R.string.brand_website)
        ABOUT_BRAND = context.getString(R.string.about_brand)

        // Registers every stream observer once per instance. A second instance would register a
        // second set, and each stream event would then be sent twice.
        observeForFoodAndBevAnalytics()
        observePoiEventAnalytics()
        observeUserPreferencesAnalytics()
        observeInfoAnalytics()
    }
}
