/*
 * Holds the home module's shared state in singleton fields that only its own functions write. init
 * sets the config and application, setDataRetriever sets the app bridge, and setVenueId sets the
 * venue. HomeRepository reads all of these, so init and setDataRetriever must run before
 * conditions are fetched.
 */
package te2.io.home

import android.app.Application

/**
 * The venue home's module: its settings, the app's data bridge (ski resorts) and the current venue.
 */
object HomeModule {

    var moduleConfig: HomeConfig? = null
        private set

    internal var application: Application? = null
        private set

    internal var dataRetriever: HomeModuleAppRepositoryBridge? = null
        private set

    /** The venue the home shows, set by the app whenever the venue changes. */
    var venueId: String? = null
        private set

    fun init(application: Application, config: HomeConfig) {
        this.application = application
        moduleConfig = config
        // A non-empty venue id set earlier through setVenueId survives a later init; only a null
        // or empty one is filled from the config.
        if (venueId.isNullOrEmpty()) venueId = config.baseModuleConfig.venueId
    }

    fun setDataRetriever(dataRetriever: HomeModuleAppRepositoryBridge) {
        this.dataRetriever = dataRetriever
    }

    fun setVenueId(venueId: String) {
        this.venueId = venueId
    }
}
