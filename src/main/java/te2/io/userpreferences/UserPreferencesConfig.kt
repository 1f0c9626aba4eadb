/*
 * Bundles what the preferences module is set up with; only the multi-venue flag is renamed, to
 * isMultiVenue.
 */
package te2.io.userpreferences

import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.network.BaseModuleConfig

/**
 * What the preferences module is set up with: the base settings, the identity token source, whether
 * preferences are on and whether the app is multi-venue (brand level preferences).
 */
class UserPreferencesConfig(
        val baseModuleConfig: BaseModuleConfig,
        val authManager: AuthManager,
        val authToken: String?,
        val preferencesEnabled: Boolean,
        multiVenueEnabled: Boolean
) {
    /**
     * Copied once at construction; the parameter itself is not kept.
     */
    val isMultiVenue: Boolean = multiVenueEnabled
}
