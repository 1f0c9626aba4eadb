/*
 * Builds the image, title and deep link that describe one home-screen navigation tile, grouped by
 * venue kind. The data class only carries the three values. The companion `Factory` holds four
 * private builders, each tying a caller-chosen drawable and a title (defaulted, but overridable)
 * to one `DeepLinkFactory` link for a venue id. The nested objects pick drawables and sometimes
 * titles, then delegate to those builders or construct the value directly when no builder wraps
 * the needed link. No state is shared and nothing needs calling in order: every method returns a
 * fresh value computed only from its arguments and constant resource ids.
 */
package io.te2.refapp.home

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.renvodex.te2.core.deeplinking.DeepLinkFactory

import io.te2.refapp.R

data class HomeNavigationTileConfig(
    @DrawableRes val image: Int,
    @StringRes val title: Int,
    val deepLink: DeepLinkFactory.DeepLink
) {
    /**
     * Named companion whose private builders are reachable from the nested objects below. Those
     * objects call them as `Factory.createX`, which names the private builder rather than the
     * nested object's own same-named one-argument method.
     */
    companion object Factory {
        /**
         * Pairs the given drawable with the events-and-shows link for `venueId`; the title
         * defaults to `nav_tile_events`, so most callers pass only the id and drawable, while
         * Warwick and the ALT objects override it (for example `nav_tile_shows` or
         * `nav_tile_activities`).
         */
        private fun createShowsAndEventsHomeNavigationTileConfig(
            venueId: String, @DrawableRes drawableResId: Int,
            @StringRes stringRes: Int = R.string.nav_tile_events
        ): HomeNavigationTileConfig {
            return HomeNavigationTileConfig(
                drawableResId,
                stringRes,
                DeepLinkFactory.createEventsAndShowsDeepLink(venueId)
            )
        }

        /**
         * Pairs the drawable with the ride-list link, titled `nav_tile_waittimes` by default. The
         * Warwick attractions tile reuses this builder with its own title, so that tile still
         * opens the ride list.
         */
        private fun createRideWaitTimeHomeNavigationTileConfig(
            venueId: String, @DrawableRes drawableResId: Int, @StringRes stringRes: Int = R.string.nav_tile_waittimes
        ): HomeNavigationTileConfig {
            return HomeNavigationTileConfig(
                drawableResId,
                stringRes,
                DeepLinkFactory.createRideListDeepLink(venueId)
            )
        }

        /**
         * Pairs the drawable with the store link, titled `nav_tile_tickets` by default. Several
         * callers only swap the title (fast-track, upgrades, food and beverage), so every such
         * tile, including the ALT food-and-beverage ones, opens the store link rather than a
         * dining list.
         */
        private fun createStoreHomeNavigationTileConfig(
            venueId: String, @DrawableRes drawableResId: Int, @StringRes stringRes: Int = R.string.nav_tile_tickets
        ): HomeNavigationTileConfig {
            return HomeNavigationTileConfig(
                drawableResId,
                stringRes,
                DeepLinkFactory.createStoreDeepLink(venueId)
            )
        }

        /**
         * Pairs the drawable with the venue-info link, titled `nav_tile_venue_info` by default;
         * within this file only `VRTP.AOS` calls it.
         */
        private fun createVenueInfoHomeNavigationTileConfig(
            venueId: String, @DrawableRes drawableResId: Int, @StringRes stringRes: Int = R.string.nav_tile_venue_info
        ): HomeNavigationTileConfig {
            return HomeNavigationTileConfig(
                drawableResId,
                stringRes,
                DeepLinkFactory.createInfoDeepLink(venueId)
            )
        }

        /**
         * Tiles for the resort grouping: events via the shared builder, plus dining and an
         * all-venues tile built directly.
         */
        object Resort {
            /**
             * Uses the default events title; only the drawable is resort-specific.
             */
            fun createShowsAndEventsHomeNavigationTileConfig(
                venueId: String
            ): HomeNavigationTileConfig {
                return Factory.createShowsAndEventsHomeNavigationTileConfig(
                    venueId, R.drawable.nav_tile_resort_events
                )
            }

            /**
             * Built directly because no private builder wraps `createDiningListDeepLink`;
             * `VRTP.PC` repeats the same drawable, title and link.
             */
            fun createDiningHomeNavigationTileConfig(
                venueId: String
            ): HomeNavigationTileConfig {
                return HomeNavigationTileConfig(
                    R.drawable.nav_tile_resort_dining,
                    R.string.nav_tile_dining,
                    DeepLinkFactory.createDiningListDeepLink(venueId)
                )
            }

            /**
             * The only factory method here taking no venue id, since the brand-level home link is
             * not tied to one venue.
             */
            fun createAllVenuesHomeNavigationTileConfig(): HomeNavigationTileConfig {
                return HomeNavigationTileConfig(
                    R.drawable.nav_tile_resort_destinations,
                    R.string.nav_tile_multi_venue_home,
                    DeepLinkFactory.createBrandLevelHomeDeepLink()
                )
            }
        }

        /**
         * Theme park tiles; all three keep the default titles of the shared builders and differ
         * only in drawable.
         */
        object ThemePark {
            fun createShowsAndEventsHomeNavigationTileConfig(
                venueId: String
            ): HomeNavigationTileConfig {
                return Factory.createShowsAndEventsHomeNavigationTileConfig(
                    venueId, R.drawable.nav_tile_themepark_events
                )
            }

            fun createRideWaitTimeHomeNavigationTileConfig(
                venueId: String
            ): HomeNavigationTileConfig {
                return Factory.createRideWaitTimeHomeNavigationTileConfig(
                    venueId, R.drawable.nav_tile_themepark_waittimes
                )
            }

            fun createStoreHomeNavigationTileConfig(
                venueId: String
            ): HomeNavigationTileConfig {
                return Factory.createStoreHomeNavigationTileConfig(
                    venueId, R.drawable.nav_tile_themepark_tickets
                )
            }
        }

        /**
         * Each nested object supplies one venue's tiles: all of them offer events and store, plus
         * one of ride wait times (MW, SW, WW), dining (PC) or venue info (AOS).
         */
        object VRTP {
            /**
             * Events and store go through the shared builders with PC drawables, while dining is
             * built inline.
             */
            object PC {
                fun createShowsAndEventsHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createShowsAndEventsHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_pc_events
                    )
                }

                /**
                 * Reuses the resort dining drawable and title, so this tile looks the same as
                 * `Resort.createDiningHomeNavigationTileConfig` and differs only in the venue id
                 * passed to the link.
                 */
                fun createDiningHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return HomeNavigationTileConfig(
                        R.drawable.nav_tile_resort_dining, R.string.nav_tile_dining,
                        DeepLinkFactory.createDiningListDeepLink(venueId)
                    )
                }

                fun createStoreHomeNavigationTileConfig(venueId: String): HomeNavigationTileConfig {
                    return Factory.createStoreHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_pc_tickets
                    )
                }
            }

            /**
             * Events and wait times use default titles; only the store tile overrides its title.
             */
            object MW {
                fun createShowsAndEventsHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createShowsAndEventsHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_mw_events
                    )
                }

                fun createRideWaitTimeHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createRideWaitTimeHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_mw_waittimes
                    )
                }

                fun createStoreHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    // Overrides the store title with `nav_tile_tickets_fast_track_enabled`; the
                    // link is still the plain store link for `venueId`.
                    return Factory.createStoreHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_mw_tickets, R.string.nav_tile_tickets_fast_track_enabled
                    )
                }
            }

            /**
             * Same layout as `MW`, with SW drawables.
             */
            object SW {
                fun createShowsAndEventsHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createShowsAndEventsHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_sw_events
                    )
                }

                fun createRideWaitTimeHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createRideWaitTimeHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_sw_waittimes
                    )
                }

                fun createStoreHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    // Same fast-track title override as `MW`, so both store tiles share a title
                    // and differ only in drawable and venue id.
                    return Factory.createStoreHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_sw_tickets, R.string.nav_tile_tickets_fast_track_enabled
                    )
                }
            }

            /**
             * Same layout as `MW`, but the store tile keeps the default `nav_tile_tickets` title.
             */
            object WW {
                fun createShowsAndEventsHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createShowsAndEventsHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_ww_events
                    )
                }

                fun createRideWaitTimeHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createRideWaitTimeHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_ww_waittimes
                    )
                }

                fun createStoreHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createStoreHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_ww_tickets
                    )
                }
            }

            /**
             * The only object here that builds a venue-info tile alongside events and store.
             */
            object AOS {
                fun createShowsAndEventsHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createShowsAndEventsHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_aos_events
                    )
                }

                fun createVenueInfoHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createVenueInfoHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_aos_venue_info
                    )
                }

                fun createStoreHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createStoreHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_aos_tickets
                    )
                }
            }
        }

        /**
         * Every method here rewrites the venue id before building links, and each also overrides
         * the title.
         */
        object ME_WCWARWICKSHIRE {
            fun createShowsAndEventsHomeNavigationTileConfig(
                venueId: String
            ): HomeNavigationTileConfig {
                // `replace` swaps every underscore, not only the first: "ab_cd_1" becomes
                // "ab-cd-1", an id without underscores passes through unchanged and an empty id
                // stays empty. The rewritten id, not the caller's, reaches `DeepLinkFactory`.
                val formattedVenueId = venueId.replace("_", "-")

                // Title overridden to `nav_tile_shows` instead of the builder's default events
                // title.
                return Factory.createShowsAndEventsHomeNavigationTileConfig(
                    formattedVenueId, R.drawable.nav_tile_warwick_events, R.string.nav_tile_shows
                )
            }

            /**
             * Named for attractions, yet delegates to the ride wait-time builder, so the link is
             * the ride list for the rewritten id under the `nav_tile_attractions` title.
             */
            fun createAttractionsHomeNavigationTileConfig(
                venueId: String
            ): HomeNavigationTileConfig {
                val formattedVenueId = venueId.replace("_", "-")

                return Factory.createRideWaitTimeHomeNavigationTileConfig(
                    formattedVenueId, R.drawable.nav_tile_warwick_attractions, R.string.nav_tile_attractions
                )
            }

            fun createStoreHomeNavigationTileConfig(
                venueId: String
            ): HomeNavigationTileConfig {
                // The same underscore-to-hyphen rewrite as the other two methods; all three must
                // stay in step for the Warwick tiles to point at the same venue id.
                val formattedVenueId = venueId.replace("_", "-")
                // Store link titled `nav_tile_tickets_upgrades`, the only caller in this file
                // using that title.
                return Factory.createStoreHomeNavigationTileConfig(
                    formattedVenueId, R.drawable.nav_tile_warwick_tickets, R.string.nav_tile_tickets_upgrades
                )
            }
        }

        /**
         * Every nested object exposes the same three methods: a trail-map tile built inline, an
         * events tile titled `nav_tile_activities`, and a store-linked tile usually titled
         * `nav_tile_food_beverage`. Only the drawables and one title differ between objects.
         */
        object ALT {
            object BBM_BM {
                /**
                 * Built directly because no private builder wraps `createTrailMapDeepLink`;
                 * drawable and title are identical in every ALT object.
                 */
                fun createShowsTrailMapHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return HomeNavigationTileConfig(
                        R.drawable.nav_tile_trail_map, R.string.nav_tile_trail_map,
                        DeepLinkFactory.createTrailMapDeepLink(venueId)
                    )
                }

                fun createBrowseEventsNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    // Events link with the generic `nav_tile_events` drawable and the activities
                    // title.
                    return Factory.createShowsAndEventsHomeNavigationTileConfig(
                        venueId,
                        R.drawable.nav_tile_events,
                        R.string.nav_tile_activities
                    )
                }

                fun createOrderFAndBHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    // Food-and-beverage tile that opens the store link via the store builder,
                    // using the BBM dining drawable shared with `BBM_SS`.
                    return Factory.createStoreHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_alt_bbm_dining,
                        R.string.nav_tile_food_beverage
                    )
                }
            }

            /**
             * Same tiles as `BBM_BM`; only the events drawable differs.
             */
            object BBM_SS {
                fun createShowsTrailMapHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return HomeNavigationTileConfig(
                        R.drawable.nav_tile_trail_map, R.string.nav_tile_trail_map,
                        DeepLinkFactory.createTrailMapDeepLink(venueId)
                    )
                }

                fun createBrowseEventsNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    // Uses `nav_tile_events2`, the only ALT object with that drawable.
                    return Factory.createShowsAndEventsHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_events2, R.string.nav_tile_activities
                    )
                }
                fun createOrderFAndBHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createStoreHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_alt_bbm_dining, R.string.nav_tile_food_beverage
                    )
                }
            }

            /**
             * Trail map and events match the other ALT objects; the food-and-beverage tile is the
             * one that differs.
             */
            object BLM {
                fun createShowsTrailMapHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return HomeNavigationTileConfig(
                        R.drawable.nav_tile_trail_map, R.string.nav_tile_trail_map,
                        DeepLinkFactory.createTrailMapDeepLink(venueId)
                    )
                }

                fun createBrowseEventsNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createShowsAndEventsHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_events, R.string.nav_tile_activities
                    )
                }

                fun createOrderFAndBHomeNavigationTileConfig(venueId: String): HomeNavigationTileConfig {
                    // Passes `nav_tile_tickets` as the title, unlike the other ALT objects'
                    // `nav_tile_food_beverage`, so this tile shows the same text as the builder's
                    // default store title.
                    return Factory.createStoreHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_dining, R.string.nav_tile_tickets
                    )
                }
            }

            /**
             * All three tiles here share the trail-map drawable.
             */
            object SBUSH {
                fun createShowsTrailMapHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return HomeNavigationTileConfig(
                        R.drawable.nav_tile_trail_map, R.string.nav_tile_trail_map,
                        DeepLinkFactory.createTrailMapDeepLink(venueId)
                    )
                }

                fun createBrowseEventsNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    // Events tile drawn with `nav_tile_trail_map` instead of an events drawable.
                    return Factory.createShowsAndEventsHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_trail_map, R.string.nav_tile_activities
                    )
                }

                fun createOrderFAndBHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    // Store-linked food-and-beverage tile, again drawn with the trail-map
                    // drawable.
                    return Factory.createStoreHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_trail_map, R.string.nav_tile_food_beverage
                    )
                }
            }

            /**
             * From here on each object repeats one pattern: trail map inline, events with
             * `nav_tile_events`, and store link with `nav_tile_dining` and
             * `nav_tile_food_beverage`.
             */
            object STR {
                fun createShowsTrailMapHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return HomeNavigationTileConfig(
                        R.drawable.nav_tile_trail_map, R.string.nav_tile_trail_map,
                        DeepLinkFactory.createTrailMapDeepLink(venueId)
                    )
                }

                fun createBrowseEventsNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createShowsAndEventsHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_events, R.string.nav_tile_activities
                    )
                }

                fun createOrderFAndBHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    // The `nav_tile_dining` drawable is paired with the store link, not the
                    // dining-list link used by `Resort` and `VRTP.PC`.
                    return Factory.createStoreHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_dining, R.string.nav_tile_food_beverage
                    )
                }
            }

            /**
             * Same three tiles and resources as `STR`; only the venue id passed in differs.
             */
            object DV {
                fun createShowsTrailMapHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return HomeNavigationTileConfig(
                        R.drawable.nav_tile_trail_map, R.string.nav_tile_trail_map,
                        DeepLinkFactory.createTrailMapDeepLink(venueId)
                    )
                }

                fun createBrowseEventsNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createShowsAndEventsHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_events, R.string.nav_tile_activities
                    )
                }

                fun createOrderFAndBHomeNavigationTileConfig(venueId: String): HomeNavigationTileConfig {
                    return Factory.createStoreHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_dining, R.string.nav_tile_food_beverage
                    )
                }
            }

            /**
             * Same three tiles and resources as `STR`.
             */
            object MAM {
                fun createShowsTrailMapHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return HomeNavigationTileConfig(
                        R.drawable.nav_tile_trail_map, R.string.nav_tile_trail_map,
                        DeepLinkFactory.createTrailMapDeepLink(venueId)
                    )
                }

                fun createBrowseEventsNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createShowsAndEventsHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_events, R.string.nav_tile_activities
                    )
                }

                fun createOrderFAndBHomeNavigationTileConfig(venueId: String): HomeNavigationTileConfig {
                    return Factory.createStoreHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_dining, R.string.nav_tile_food_beverage
                    )
                }
            }

            /**
             * Same three tiles and resources as `STR`.
             */
            object SB {
                fun createShowsTrailMapHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return HomeNavigationTileConfig(
                        R.drawable.nav_tile_trail_map, R.string.nav_tile_trail_map,
                        DeepLinkFactory.createTrailMapDeepLink(venueId)
                    )
                }

                fun createBrowseEventsNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createShowsAndEventsHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_events, R.string.nav_tile_activities
                    )
                }

                fun createOrderFAndBHomeNavigationTileConfig(venueId: String): HomeNavigationTileConfig {
                    return Factory.createStoreHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_dining, R.string.nav_tile_food_beverage
                    )
                }
            }

            /**
             * Same three tiles and resources as `STR`.
             */
            object WP {
                fun createShowsTrailMapHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return HomeNavigationTileConfig(
                        R.drawable.nav_tile_trail_map, R.string.nav_tile_trail_map,
                        DeepLinkFactory.createTrailMapDeepLink(venueId)
                    )
                }

                fun createBrowseEventsNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createShowsAndEventsHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_events, R.string.nav_tile_activities
                    )
                }

                fun createOrderFAndBHomeNavigationTileConfig(venueId: String): HomeNavigationTileConfig {
                    return Factory.createStoreHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_dining, R.string.nav_tile_food_beverage
                    )
                }
            }

            /**
             * Same three tiles and resources as `STR`; a change to that shared pattern has to be
             * repeated in each of these objects.
             */
            object CRM {
                fun createShowsTrailMapHomeNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return HomeNavigationTileConfig(
                        R.drawable.nav_tile_trail_map, R.string.nav_tile_trail_map,
                        DeepLinkFactory.createTrailMapDeepLink(venueId)
                    )
                }

                fun createBrowseEventsNavigationTileConfig(
                    venueId: String
                ): HomeNavigationTileConfig {
                    return Factory.createShowsAndEventsHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_events, R.string.nav_tile_activities
                    )
                }

                fun createOrderFAndBHomeNavigationTileConfig(venueId: String): HomeNavigationTileConfig {
                    return Factory.createStoreHomeNavigationTileConfig(
                        venueId, R.drawable.nav_tile_dining, R.string.nav_tile_food_beverage
                    )
                }
            }
        }
    }
}
