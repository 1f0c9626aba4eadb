/*
 * Builds and wires the app's feature modules (user, messages, tickets, POI, events and info) from
 * the shared BaseModuleConfig plus app-level settings. Network-backed modules get a
 * RetrofitApiBuilder carrying the auth manager, a header map and credentials bound to a URL, then
 * a Retrofit client with a Moshi converter for their service interface. The user module also has
 * its analytics stream merged with the app's and routed through an AnalyticsProcessor driven by a
 * raw JSON pattern file. Everything reads BaseApplication.instance, so the application instance
 * must exist before any member of this object is touched.
 */
package io.te2.defaults.modules

import android.content.Context
import android.util.Log

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.renvodex.android.te2.events.dataprovider.EventsModuleConfig
import com.renvodex.android.te2.infos.configuration.AboutInfoConfig
import com.renvodex.android.te2.infos.dataprovider.InfoDataProvider
import com.renvodex.android.te2.infos.dataprovider.InfoModuleConfig
import com.renvodex.android.te2.messages.MessagesModule
import com.renvodex.android.te2.messages.MessagesModuleConfig
import com.renvodex.android.te2.messages.tracker.MessagesModuleTracker
import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.user.UserModuleConfig
import com.renvodex.android.te2.user.api.webservice.UserRetrofitApi
import com.renvodex.te2.core.AnalyticsEvent
import com.renvodex.te2.core.analytics.processor.AnalyticsProcessor
import com.renvodex.te2.core.analytics.processor.AnalyticsStep
import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.db.AppDatabase
import com.renvodex.te2.core.network.BaseModuleConfig
import com.renvodex.te2.core.network.RetrofitApiBuilder
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter

import io.reactivex.Observable
import io.te2.defaults.BaseApplication
import io.te2.defaults.DefaultsModuleConfig
import io.te2.defaults.R
import io.te2.defaults.analytics.AnalyticsListener
import io.te2.defaults.analytics.AnalyticsStepGsonAdapter
import io.te2.defaults.user.DefaultsUserModuleDelegate
import io.te2.poi.PoiModule
import io.te2.poi.PoiModuleConfig
import io.te2.tickets.TicketsConfig
import io.te2.tickets.TicketsModule
import io.te2.tickets.config.TicketServerConfig
import io.te2.tickets.remote.TicketsService

import java.io.InputStreamReader
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object ModuleManager {

    private const val TAG = "ModuleManager"

    /**
     * Resolves a string resource against the application, so the text follows whatever locale is
     * active at the time of the call.
     */
    private fun getString(resId: Int): String {
        return BaseApplication.instance.getString(resId)
    }

    /**
     * Keys are localized category labels resolved once when the object initialises, so they match
     * the locale at that moment and do not follow later language changes. If two labels translate
     * to the same text, the later entry wins; general and events map to the same icon.
     */
    private val eventCategoriesWithImage: HashMap<String, Int> = hashMapOf(
            getString(R.string.general) to R.drawable.ic_add_ticket_24,
            getString(R.string.events) to R.drawable.ic_add_ticket_24,
            getString(R.string.food_and_drinks) to R.drawable.ic_bar_alt_24,
            getString(R.string.entertainment) to R.drawable.ic_entertainment_alt_24,
            getString(R.string.wellness) to R.drawable.ic_wellness_24,
            getString(R.string.kids) to R.drawable.ic_kids_alt_24,
            getString(R.string.activities) to R.drawable.ic_activities_24
    )

    /**
     * Accept-Language is always sent as the bare language code, so an English-US default locale
     * gives "en". The device, user, customer and app headers are added only when appUserId is set,
     * so requests without a user carry just the language.
     */
    private fun getRetrofitHeaderMap(baseSettings: BaseModuleConfig): HashMap<String, String> {
        val customHeaderData = HashMap<String, String>()
        customHeaderData["Accept-Language"] = Locale.getDefault().language
        if (baseSettings.appUserId != null) {
            customHeaderData["X-Device-ID"] = baseSettings.appUserId!!
            customHeaderData["app-user-id"] = baseSettings.appUserId!!
            customHeaderData["X-Customer-ID"] = baseSettings.venueId
            customHeaderData["appId"] = baseSettings.appId
        }
        return customHeaderData
    }

    /**
     * Unlike the single-argument overload, the customer and app IDs here come from
     * DefaultsModuleConfig and are sent even without a user ID; only the two user headers depend
     * on appUserId.
     */
    private fun getRetrofitHeaderMap(defaultsConfig: DefaultsModuleConfig, baseSettings: BaseModuleConfig): HashMap<String, String> {
        val customHeaderData = HashMap<String, String>()
        customHeaderData["Accept-Language"] = Locale.getDefault().language
        val userId = baseSettings.appUserId
        if (userId != null) {
            customHeaderData["X-Device-ID"] = userId
            customHeaderData["app-user-id"] = userId
        }
        customHeaderData["X-Customer-ID"] = defaultsConfig.singleVenueId
        customHeaderData["appId"] = defaultsConfig.appIdForServer
        return customHeaderData
    }

    /**
     * Starts a builder with auth, the BaseModuleConfig header map and credentials for the base
     * URL; callers may add further credentials before building.
     */
    private fun getRetrofitApiBuilder(baseSettings: BaseModuleConfig, authManager: AuthManager): RetrofitApiBuilder {
        return RetrofitApiBuilder.getInstance()
                .authManager(authManager)
                .headerData(getRetrofitHeaderMap(baseSettings))
                .addCredential(baseSettings.baseUrl, baseSettings.username, baseSettings.password)
    }

    /**
     * Assembles config flags, then the identity Retrofit API, then the module, and wires analytics
     * last because that step needs the created module's observable.
     */
    fun createUserModule(
            baseConfig: BaseModuleConfig,
            defaultsModuleConfig: DefaultsModuleConfig,
            authManager: AuthManager,
            appAnalyticsObservable: Observable<AnalyticsEvent>
    ): UserModule {

        val application = BaseApplication.instance

        val userModuleDelegate = DefaultsUserModuleDelegate(application, authManager)

        // Arguments are positional, so their order must match UserModuleConfig's constructor.
        // isSkiResort fills three slots, one of them negated, and the Facebook flag is read from
        // the application's config rather than from the parameter.
        val userModuleConfig = UserModuleConfig(
                true,
                false,
                false,
                defaultsModuleConfig.isIdentityEmailOptInEnabled,
                application.defaultsModuleConfig.isIdentityFacebookSignInEnabled,
                defaultsModuleConfig.isIdentityFederatedSignInEnabled,
                defaultsModuleConfig.isIdentityPasswordVerificationEnabled,
                defaultsModuleConfig.isUserPreferencesEnabled,
                defaultsModuleConfig.isPhoneNumberForUserRequired,
                defaultsModuleConfig.isDOBRequired,
                60000,
                defaultsModuleConfig.isSkiResort,
                !defaultsModuleConfig.isSkiResort,
                defaultsModuleConfig.isSkiResort)

        // Requests go to the identity base URL, while the credentials below are registered for the
        // defaults config's base URL.
        val baseUrl = application.defaultsModuleConfig.identityBaseUrl

        // This builder uses the two-argument header map and a six-second timeout, which the other
        // module builders here do not set.
        val userBuilder = RetrofitApiBuilder.getInstance()
                .authManager(authManager)
                .headerData(getRetrofitHeaderMap(defaultsModuleConfig, baseConfig))
                .timeout(6, TimeUnit.SECONDS)
                .addCredential(defaultsModuleConfig.baseUrl, defaultsModuleConfig.appServerUserName, defaultsModuleConfig.appServerPassword)

        val appInfo = BaseApplication.instance

        val context = appInfo.applicationContext

        // Dates are read and written as RFC 3339 strings, and nullSafe lets null dates pass
        // through.
        val moshi = Moshi.Builder().add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe()).build()

        // Retrofit asks converter factories in the order they were added, so the Moshi factory is
        // consulted before Gson. The RxJava2 adapter lets the interface return Rx types.
        val userApi = userBuilder.build(baseUrl)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(UserRetrofitApi::class.java)

        val userModule = UserModule.createUserModule(application, userModuleConfig, userModuleDelegate, userApi, baseConfig)

        // Analytics setup catches its own failures, so the module is returned even when that
        // wiring fails.
        setupUserModuleAnalytics(userModule, context, appAnalyticsObservable)

        return userModule
    }

    /**
     * The interactor goes into the config. The delegate and the tracker are assigned after
     * construction, and the tracker is built from that same config.
     */
    fun createMessagesModule(baseConfig: BaseModuleConfig): MessagesModule {
        val delegate = MessagesModuleInteractorImpl()
        val config = MessagesModuleConfig(delegate, baseConfig)

        return MessagesModule(BaseApplication.instance, config).apply {
            messagesModuleDelegate = BaseApplication.instance
            messagesModuleTracker = MessagesModuleTracker(config)
        }
    }

    @JvmStatic
    fun createTicketsModule(
            baseConfig: BaseModuleConfig,
            authManager: AuthManager,
            appDb: AppDatabase,
            ticketsConfig: TicketsConfig,
            appId: String
    ): TicketsModule {
        // Every "/rest/" in the base URL is removed, so a base URL ending in "/rest/" loses that
        // segment together with its trailing slash.
        val ticketsBaseUrl = baseConfig.baseUrl.replace("/rest/", "")
        Log.d(TAG, "TICKETS_BASE_URL: $ticketsBaseUrl")
        // The builder now holds credentials for both the REST base URL and the stripped tickets
        // URL, with the same username and password.
        val ticketsBuilder = getRetrofitApiBuilder(baseConfig, authManager).addCredential(ticketsBaseUrl, baseConfig.username, baseConfig.password)

        // The Date adapter is registered before KotlinJsonAdapterFactory, and Moshi consults
        // adapters in registration order, so dates keep the RFC 3339 format while other Kotlin
        // classes are mapped reflectively.
        val moshi = Moshi.Builder().add(
                Date::class.java,
                Rfc3339DateJsonAdapter().nullSafe()).add(KotlinJsonAdapterFactory()).build()

        // No RxJava call adapter is added here, unlike the user API.
        val ticketsApi = ticketsBuilder.build(ticketsBaseUrl)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()
                .create(TicketsService::class.java)

        // The server config is given the app ID, the local database, the API and the flag that
        // decides whether expired tickets are shown.
        val serverConfig = TicketServerConfig.getInstance(appId, appDb, ticketsApi,
                ticketsConfig.showExpiredTickets)
        return TicketsModule.initialize(ticketsConfig, serverConfig)
    }

    @JvmStatic
    fun createPoiModule(baseConfig: BaseModuleConfig,
                        isUserSignedIn: Boolean,
                        isFastTrackEnabled: Boolean,
                        isRideWaitTimesEnabled: Boolean): PoiModule {
        // Bundles the sign-in and feature flags with the base config and leaves construction to
        // PoiModule.create.
        return PoiModule.create(PoiModuleConfig(baseConfig, isUserSignedIn, isFastTrackEnabled, isRideWaitTimesEnabled))
    }

    @JvmStatic
    fun createEventsModuleConfig(baseConfig: BaseModuleConfig): EventsModuleConfig {
        // Promoted events come from the application and the day limit from the base config. The
        // category filter is the locale-resolved map built at initialisation.
        val eventsModuleConfig = EventsModuleConfig()
        eventsModuleConfig.hasPromotedEvents = BaseApplication.instance.hasPromotedEvents()
        eventsModuleConfig.baseSettings = baseConfig
        eventsModuleConfig.eventsModuleInteractor = EventModuleInteractorImpl()
        eventsModuleConfig.dayLimit = baseConfig.eventDayLimit
        eventsModuleConfig.thumborFullURL = "https://img.cdn.example/unsafe"
        eventsModuleConfig.eventFilters = eventCategoriesWithImage
        return eventsModuleConfig
    }

    fun createInfoDataProvider(baseConfig: BaseModuleConfig,
                               appDataBase: AppDatabase,
                               appBuildNumber: String?,
                               appName: String?): InfoDataProvider {
        // Every listed module key reports "release", and appBuildNumber replaces the config's own
        // value only when it is non-null.
        val config = InfoModuleConfig(baseConfig, InfoModuleInteractorImpl()).apply {
            defaultModuleSetId = BaseApplication.instance.getString(R.string.module_id)
            appDatabase = appDataBase
            moduleInfo["te2:core"] = "release"
            moduleInfo["te2:events"] = "release"
            moduleInfo["te2:infos"] = "release"
            moduleInfo["te2:maps"] = "release"
            moduleInfo["te2:messages"] = "release"
            moduleInfo["te2:tracker"] = "release"
            moduleInfo["te2:te2-sdk-map"] = "release"
            if (appBuildNumber != null) this.appBuildNumber = appBuildNumber
        }.also {
            // About-screen details are attached after the main config. appName may be null and is
            // passed through as is.
            it.aboutInfoConfig = AboutInfoConfig().apply {
                this.appName = appName
                appIcon = R.mipmap.ic_launcher
                buildBy = "Built by © Sample Works®"
                poweredBy = "Powered by Live Branded Map®"
            }
        }

        return InfoDataProvider(config)
    }

    /**
     * Loads analytics step patterns from the raw resource and feeds the merged user-module and app
     * event streams to an AnalyticsProcessor. Each processed event is forwarded to every listener,
     * which here is only the application's googleAnalytics listener.
     */
    private fun setupUserModuleAnalytics(userModule: UserModule, context: Context, appAnalyticsObservable: Observable<AnalyticsEvent>) {
        val listeners = ArrayList<AnalyticsListener>()
        listeners.add(BaseApplication.instance.googleAnalytics)
        try {
            // AnalyticsStep is deserialised through AnalyticsStepGsonAdapter. The TypeToken keeps
            // the List element type, which erasure would otherwise lose.
            val gson = GsonBuilder().registerTypeAdapter(AnalyticsStep::class.java, AnalyticsStepGsonAdapter()).create()
            val userAnalyticSteps = gson.fromJson<List<AnalyticsStep>>(InputStreamReader(context.resources.openRawResource(R.raw.analytics_patterns)), object : TypeToken<List<AnalyticsStep>>() {}.type)
            val userAnalyticsProcessor = AnalyticsProcessor(userAnalyticSteps)
            // Merging interleaves events from both sources into the single input the processor
            // registers.
            val mergedObservables = Observable.merge(userModule.analyticsObservable, appAnalyticsObservable)
            userAnalyticsProcessor.registerAnalyticsInput(mergedObservables)
            // For each event the processor emits, listeners are called in list order.
            userAnalyticsProcessor.getObservable().subscribe { analyticsEventModel ->
                for (listener in listeners) {
                    listener.onAnalyticsEvent(analyticsEventModel)
                }
            }
        } catch (throwable: Throwable) {
            // Any failure, such as a malformed or missing pattern file, is logged and leaves the
            // user module without analytics instead of aborting module creation.
            Log.e(TAG, throwable.message, throwable)
        }

    }
}
