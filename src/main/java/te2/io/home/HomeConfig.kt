package te2.io.home

import com.renvodex.te2.core.auth.AuthManager
import com.renvodex.te2.core.network.BaseModuleConfig

/**
 * The home module's settings, handed to HomeModule.init by the app.
 */
data class HomeConfig(
    val baseModuleConfig: BaseModuleConfig,
    val authManager: AuthManager,
    val authToken: String?,
    val tokenBaseUrl: String,
    val showVirtualQueueAddTicketsHomeCTA: Boolean = false
)
