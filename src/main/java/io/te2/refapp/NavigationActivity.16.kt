package io.te2.refapp

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvodex.android.te2.messages.MessagesListFragment
import com.renvodex.te2.core.carfinder.CarFinderListener
import com.renvodex.te2.core.model.Message

import io.te2.defaults.BaseApplication
import io.te2.defaults.BaseNavigationActivity
import io.te2.refapp.appbar.AppBarViewModel
import io.te2.refapp.user.AppWearLynxManager
import io.te2.tickets.ticketDetails.TakePhotoFragment
import kotlinx.coroutines.CoroutineScope

/**
 * NavigationActivity will handle navigation between TE2-related top level
 * fragments
 */
class NavigationActivity : BaseNavigationActivity(),
        NavigationListener, CarFinderListener, CoroutineScope,
        AppWearLynxManager.WearLynxModuleAppRepositoryBridge {

    /**
     * ToolBarDelegateImpl is an implementation of the ToolBarDelegate interface,
     * necessary to retain view logic associated with changing the title, logo, etc.
     */
    class ToolBarDelegateImpl(
            val activity: AppCompatActivity,
            var appBarLayout: AppBarLayout? = null,
            private val toolbar: Toolbar?,
            private val toolbarInfoLayout: LinearLayout? = null,
            private val bottomNavigationView: BottomNavigationView? = null,
            private val toolbarLogo: ImageView? = null,
            private val venueTitleLayout: LinearLayout? = null,
            private val venueTitleText: TextView? = null,
            private var multiVenueToolbarLogo: ImageView? = null,
            val colorPrimary: Int = 0
    ) : BaseNavigationActivity.ToolBarDelegate {

        /**
         * Scoped to the activity, so any fragment that asks the activity's ViewModelProvider for
         * AppBarViewModel gets this same instance.
         */
        private val appBarViewModel : AppBarViewModel = ViewModelProvider(activity)[AppBarViewModel::class.java]

        override fun setupMapsToolbar() {
            this.appBarViewModel.setupMapsToolbar()
            hideToolbar()
        }

        override fun showTitle(
                title: String,
                showBack: Boolean,
                showBottomNavigationBar: Boolean,
                showClose: Boolean
        ) {
            this.toolbarInfoLayout?.visibility = View.GONE
            showTitleWithColor(title, showBack, this.colorPrimary, showBottomNavigationBar, showClose)
        }

        override fun showTitleWithColor(
                title: String,
                showBack: Boolean,
                colorRes: Int,
                showBottomNavigationBar: Boolean,
                showClose: Boolean
        ) {
            // Sets the back arrow first, but the when block below replaces or clears
            // navigationIcon, so the icon that ends up shown is decided there.
            setNavigationIconAsBackArrow()
            this.toolbar?.let {
                // A colorRes of 0 falls back to colorPrimary. The value is passed to
                // setBackgroundColor as a colour int.
                it.setBackgroundColor(if (colorRes == 0) colorPrimary else colorRes)
                // Re-registered on every call so that supportActionBar below refers to this
                // toolbar.
                this.activity.setSupportActionBar(it)

                // Visibility is restored here only when a logo view was supplied. hideToolbar
                // otherwise leaves the toolbar GONE.
                if (this.toolbarLogo != null) {
                    it.visibility = View.VISIBLE
                }
            }
            this.appBarLayout?.apply {
                visibility = View.VISIBLE
            }
            this.bottomNavigationView?.apply {
                if (showBottomNavigationBar) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
            val currentFragment: Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

            when {
                // Inside MessagesListFragment or TakePhotoFragment, showBack also produces a close
                // icon rather than an arrow. With neither showBack nor showClose, the icon is
                // cleared.
                showClose || currentFragment is MessagesListFragment || currentFragment is TakePhotoFragment -> {
                    showCloseButton(showBack || showClose)
                }
                else -> {
                    showBackButton(showBack)
                }
            }

            this.activity.supportActionBar?.apply {
                show()
                setDisplayShowTitleEnabled(true)
                this.title = title
            }

            // The logo is hidden whenever a text title is shown.
            this.toolbarLogo?.let {
                it.visibility = View.GONE
            }
        }

        override fun setupVenueTitle(menuId: Int) {
            // Does nothing unless the app is multi-venue. In that mode, venueTitleText and
            // multiVenueToolbarLogo must be non-null or this throws. Posting to the UI thread lets
            // callers use it from any thread.
            if (BaseApplication.instance.isMultiVenue()) {
                activity.runOnUiThread {
                    if (menuId == 1) {
                        venueTitleText!!.visibility = View.VISIBLE
                    } else {
                        venueTitleText!!.visibility = View.GONE
                    }
                    if (menuId == 2) {
                        // INVISIBLE rather than GONE keeps the logo's space, so the toolbar layout
                        // does not shift on menu 2.
                        multiVenueToolbarLogo!!.visibility = View.INVISIBLE
                    } else {
                        multiVenueToolbarLogo!!.visibility = View.VISIBLE
                    }
                }
            }
        }

        override fun hideToolbar() {
            this.appBarLayout?.apply {
                visibility = View.GONE
            }
            this.toolbar?.apply {
                visibility = View.GONE
            }
        }

        /**
         * Setup the back arrow icon for navigation
         */
        private fun setNavigationIconAsBackArrow() {
            this.venueTitleLayout?.apply {
                // Only single-venue apps hide the venue title layout. In multi-venue apps its
                // visibility is left to setupVenueTitle.
                if (!BaseApplication.instance.defaultsModuleConfig.isMultiVenue()) {
                    this.visibility = View.GONE
                }
            }
            val backArrow = ContextCompat.getDrawable(this.activity, R.drawable.ic_arrow_back_24)
            backArrow!!.setColorFilter(
                    ContextCompat.getColor(this.activity, R.color.colorWhite),
                    PorterDuff.Mode.SRC_ATOP)
            this.toolbar?.apply {
                navigationIcon = backArrow
            }
        }

        private fun showCloseButton(showClose: Boolean) {
            if (showClose) {
                val closeBtn = ContextCompat.getDrawable(this.activity, R.drawable.ic_close_24)
                closeBtn?.setColorFilter(
                    ContextCompat.getColor(this.activity, R.color.colorWhite),
                    PorterDuff.Mode.SRC_ATOP)
                this.toolbar?.apply {
                    navigationIcon = closeBtn
                }
            } else {
                this.toolbar?.apply {
                    navigationIcon = null
                }
            }
        }

        private fun showBackButton(showBack: Boolean) {
            if (showBack) {
                val backArrow = ContextCompat.getDrawable(this.activity, R.drawable.ic_arrow_back_24)
                backArrow?.setColorFilter(
                    ContextCompat.getColor(this.activity, R.color.colorWhite),
                    PorterDuff.Mode.SRC_ATOP)
                this.toolbar?.apply {
                    navigationIcon = backArrow
                }
            } else {
                this.toolbar?.apply {
                    navigationIcon = null
                }
            }
        }
    }

    companion object {

        /**
         * Each builder sets ACTION_VIEW and a data URI carrying the venue and item id. Intent
         * equality ignores extras, so without this, PendingIntents for two messages would match
         * and one would overwrite the other.
         */
        fun startMessageIntent(context: Context, venueId: String, message: Message): Intent {
            val intent = Intent(context, BaseApplication.instance.navigationActivityClass)
            // The cast throws ClassCastException if the Message instance is not Parcelable.
            intent.putExtra("INTENT_EXTRA_MESSAGE_ID", message as Parcelable)
            intent.putExtra("venue_id", venueId)
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse("content://androidx.databinding.library/$venueId/message/${message.id}")
            // NEW_TASK lets these intents start from a non-activity context. SINGLE_TOP sends them
            // to onNewIntent when this activity is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return intent
        }

        fun startVQManagementScreenIntent(context: Context, venueId: String, poiId: String, reservationId: String): Intent {
            val intent = Intent(context, BaseApplication.instance.navigationActivityClass)
            intent.putExtra("INTENT_EXTRA_POI_ID", poiId)
            intent.putExtra("INTENT_EXTRA_RESERVATION_ID", reservationId)
            intent.putExtra("venue_id", venueId)
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse("content://androidx.databinding.library/$venueId/vq_management_screen/$reservationId")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return intent
        }

        fun startPaymentCompleteIntent(context: Context, venueId: String, payCompleteToken: String): Intent {
            val intent = Intent(context, BaseApplication.instance.navigationActivityClass)
            intent.putExtra("KEY_PAYMENT_COMPLETE_TOKEN", payCompleteToken)
            intent.putExtra("venue_id", venueId)
            intent.action = Intent.ACTION_VIEW
            // The URI is built as the resource scheme plus "://", then the payment domain, then
            // "/<venueId>/payment/<token>".
            intent.data = Uri.parse(getAccessoPaymentScheme(context) + BaseNavigationActivity.accessoPaymentBaseDomainName + "/$venueId/payment/$payCompleteToken")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return intent
        }

        /**
         * The string resource holds the bare scheme, and the "://" separator is appended here.
         */
        private fun getAccessoPaymentScheme(context: Context) : String = "${context.resources.getString(R.string.accessoPayScheme)}://"

        private fun showDialog(
                context: Context,
                message: String? = null
        ) = MaterialAlertDialogBuilder(context)
                .setMessage(message)
                .setNegativeButton("cancel") { _, _ -> }
                .setPositiveButton("Ok"){_,_ -> }
                .show()

        /**
         * No action, data or flags are set here. The deep link travels only as a string extra, and
         * the caller must add NEW_TASK if it starts this intent from a non-activity context.
         */
        fun newIntentForWearLynxInvitation(context: Context, uri:String, venueId: String):Intent {
            val navigationActivityIntent = Intent(context, BaseApplication.instance.navigationActivityClass)
            navigationActivityIntent.putExtra("venue_id", venueId)
            navigationActivityIntent.putExtra("NAVIGATION_ACT_INTENT_WEARLYNX_DEEP_LINK_INTENT", uri)
            return navigationActivityIntent
        }

    }

}
