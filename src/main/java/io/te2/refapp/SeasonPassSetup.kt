/*
 * Builds the season pass module's configuration from the defaults config and the app user id,
 * initialises the module for the single venue, and returns its instance. An anonymous listener
 * turns the add, view-details and delete callbacks into Google Analytics events labelled with the
 * pass's season type key. It also reports the add-pass screen being viewed. Error events and
 * screen hits are ignored.
 */
package io.te2.refapp

import android.app.Application
import biz.te2.seasonpasses.SeasonPassModule
import biz.te2.seasonpasses.SeasonPassModuleConfig
import biz.te2.seasonpasses.custom.SeasonPassAnalyticsListener
import biz.te2.seasonpasses.model.SeasonPass
import io.te2.defaults.DefaultsModuleConfig
import io.te2.defaults.analytics.DefaultGoogleAnalytics

class SeasonPassSetup {

    companion object {
        fun setup(application: Application, config: DefaultsModuleConfig, googleAnalytics: DefaultGoogleAnalytics, appUserId: String?): SeasonPassModule {
            val moduleConfig = SeasonPassModuleConfig(
                    config.baseUrl,
                    config.appServerUserName,
                    config.appServerPassword,
                    config.singleVenueId,
                    appUserId ?: ""
            )
            SeasonPassModule.initModule(application, config.singleVenueId, moduleConfig, object: SeasonPassAnalyticsListener {
                override fun seasonPassAddPassesSuccessfully(seasonPass: SeasonPass?) {
                    // A null pass sends no event.
                    seasonPass?.let {
                        googleAnalytics.sendGAEvent("Season Passes","Add Pass Success", it.seasonType.key)
                    }
                }

                override fun seasonPassViewPassDetails(seasonPass: SeasonPass?) {
                    seasonPass?.let {
                        googleAnalytics.sendGAEvent("Season Passes","Details", it.seasonType.key)
                    }
                }

                override fun seasonPassDeletePass(seasonPass: SeasonPass?) {
                    seasonPass?.let {
                        googleAnalytics.sendGAEvent("Season Passes","Delete Pass", it.seasonType.key)
                    }
                }

                override fun seasonPassAddPassesViewed() {
                    // This event has no label because no pass is involved.
                    googleAnalytics.sendGAEvent("Season Passes","Add Pass", null)
                }

                override fun seasonPassSendErrorEvent(s: String) {
                }

                override fun seasonPassSendScreenHit(s: String) {
                }
            })
            // Returns the instance that initModule set up just above.
            return SeasonPassModule.getInstance()
        }
    }
}
