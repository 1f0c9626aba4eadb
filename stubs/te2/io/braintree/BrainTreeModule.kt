/*
 * Stand-in for the BrainTree payment module's entry point (te2.io.braintree). Payment is not rebuilt:
 * there is no payment client for init to set up, and as no drop-in UI ever opens (see
 * BrainTreeRepository) no drop-in result exists, so there is never device data to give back.
 */
package te2.io.braintree

import android.app.Application
import android.content.Intent
import com.renvodex.te2.core.auth.AuthManager

object BrainTreeModule {

    @Suppress("UNUSED_PARAMETER")
    fun init(
        brainTreeEnabled: Boolean,
        authManager: AuthManager,
        baseUrl: String,
        googlePayEnabled: Boolean,
        baseApplication: Application,
        googlePayMerchantId: String
    ) {
    }

    /** The device data of a drop-in result: there is none without the drop-in UI. */
    @Suppress("UNUSED_PARAMETER")
    fun onActivityResultGetDropInResultDeviceDataOrNull(requestCode: Int, resultCode: Int, data: Intent?): String? = null
}
