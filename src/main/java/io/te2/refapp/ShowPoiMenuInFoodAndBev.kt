/*
 * Opens the food and beverage screen on a point-of-interest menu for the selected venue, turning
 * exceptions into a dismissible error alert.
 */
package io.te2.refapp

import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.renvodex.te2.core.model.poimenu.ApiPoiMenu
import java.net.UnknownHostException
import te2.io.commerce.CommerceModule

suspend fun NavigationActivity.showPoiMenuInFoodAndBev(menu: ApiPoiMenu) {
    try {
        CommerceModule.startFoodAndBevActivityInMenu(
            this,
            venueId = this.selectedVenueId,
            apiPoiMenu = menu,
        )
    } catch(uhe: UnknownHostException) {
        // An unknown host means the network lookup failed, so the loading-failure message is shown
        // instead of the menu-problem one.
        Log.e("NavigationActivity", "observePoiViewModel: ", uhe)
        val builder = AlertDialog.Builder(this)
        builder.setMessage(this.getString(R.string.error_loading_messages_failure))
            .setPositiveButton(this.getString(R.string.dismiss)) { di, _ ->
                messagesViewModel.setLinkPressed(false)
                di.dismiss()
            }
            .show()
    } catch (e: Exception) {
        // Any other exception gets the generic menu-loading problem message; the first matching
        // catch wins, so UnknownHostException never reaches here.
        Log.e("NavigationActivity", "observePoiViewModel: ", e)
        val builder = AlertDialog.Builder(this)
        builder.setMessage(this.getString(R.string.message_problem_loading_menu_parks))
            .setPositiveButton(this.getString(R.string.dismiss)) { di, _ ->
                messagesViewModel.setLinkPressed(false)
                di.dismiss()
            }
            .show()
    }
}
