/*
 * Marketing screen with a back arrow, an order-now button and an account link. The URL is kept in
 * the arguments bundle, so it survives recreation. onViewCreated sets up the views before
 * onActivityCreated assigns viewModel. This works because the click handlers read viewModel only
 * when tapped.
 */
package com.renvodex.android.te2.maps.fragment

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.renvodex.android.te2.maps.MapsModuleViewModel
import com.renvodex.android.te2.maps.R
import com.renvodex.te2.core.deeplinking.DeepLinkFactory

class MarketingInfoFragment : Fragment() {

    private val errorMessage = javaClass.name + " created without url, only create from new instance method"

    private lateinit var viewModel: MapsModuleViewModel



    companion object {
        private const val URL_STRING = "URL_STRING"

        fun newInstance(urlString: String): MarketingInfoFragment {
            val fragment = MarketingInfoFragment()
            val args = Bundle()
            args.putString(URL_STRING, urlString)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.marketing_info_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initUI()
        addViewBehaviors()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(requireActivity()).get(MapsModuleViewModel::class.java)
        // Reports this screen to analytics under a fixed name each time the activity is created.
        viewModel.firebaseAnalyticsScreen("QsmartMarketing")
    }

    private fun initUI() {
        // Tints the up arrow white with SRC_IN, so only its shape keeps its alpha.
        requireView().findViewById<ImageView>(R.id.marketing_info_up_nav_image_view)
            .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
    }

    internal fun addViewBehaviors() {
        // The arrow hands navigation to the activity's back handling rather than popping this
        // fragment directly.
        requireView().findViewById<ImageView>(R.id.marketing_info_up_nav_image_view).setOnClickListener { requireActivity().onBackPressed() }

        requireView().findViewById<Button>(R.id.btn_fast_track_order_now).setOnClickListener {
            // A missing URL is caught only when the button is tapped, which then throws.
            val urlString = arguments?.getString(URL_STRING) ?: throw IllegalStateException(
                errorMessage
            )

            val deepLink = DeepLinkFactory.createDeepLinkFromUrlString(urlString)
            // Only a FastTrackMarketing deep link acts, sending its rideId to the view model; any
            // other link makes the tap do nothing.
            when (deepLink) {
                is DeepLinkFactory.DeepLink.FastTrackMarketing -> {
                    viewModel.onBuyFastTrackClicked(deepLink.rideId)
                }
                else -> return@setOnClickListener
            }
        }

        requireView().findViewById<TextView>(R.id.account_link).setOnClickListener {
            viewModel.goToAccount()
        }
    }
}
