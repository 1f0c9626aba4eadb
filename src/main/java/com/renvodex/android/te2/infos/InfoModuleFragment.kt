/*
 * Hosts the info section as a fragment that swaps child screens in one container, driven by
 * LiveData from InfoModuleViewModel. The host context supplies the data provider, a title callback
 * and the module listener in onAttach. onViewCreated then observes four streams: arriving
 * categories replace the progress view with the info list, a selected item shows progress and sets
 * a title, and the resolved link opens a child screen or an outside app. A loading error pushes an
 * error screen. handleBackPress lets the host pop the child back stack, and InfoDetailFragment
 * calls back here to open hidden settings.
 */
package com.renvodex.android.te2.infos

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvodex.android.te2.infos.analytics.InfoAnalytics
import com.renvodex.android.te2.infos.dataprovider.InfoDataProvider
import com.renvodex.android.te2.infos.fragment.InfoDetailFragment
import com.renvodex.android.te2.infos.fragment.InfoHiddenFragment
import com.renvodex.android.te2.infos.fragment.InfoListFragment
import com.renvodex.android.te2.infos.fragment.InfoWebViewFragment
import com.renvodex.android.te2.infos.fragment.ParkHoursFragment
import com.renvodex.te2.core.fragment.ErrorFragment
import com.renvodex.te2.core.model.AppLink
import com.renvodex.te2.core.model.EmailLink
import com.renvodex.te2.core.model.HoursLink
import com.renvodex.te2.core.model.InfoCategory
import com.renvodex.te2.core.model.InfoLink
import com.renvodex.te2.core.model.InfoLinkData
import com.renvodex.te2.core.model.Link
import com.renvodex.te2.core.model.WebLink
import com.renvodex.te2.core.model.isValidURI

class InfoModuleFragment : Fragment(R.layout.fragment_info_module), InfoDetailFragment.AboutTheAppListener {
    private val mInfoModuleViewModel: InfoModuleViewModel by viewModels()
    private var fragmentListener: InfoModuleListener? = null
    private var mInfoModuleFragmentListener: InfoModuleFragmentListener? = null
    private lateinit var infoDataProvider: InfoDataProvider
    private var infoListFragment: InfoListFragment? = null
    private var isErrorShown = false
    private lateinit var progressContainer: LinearLayout
    private var showLoadingContainer = false

    private val infoLinkSelectedDataObserver = Observer<InfoLinkData?> outer@{ data ->
        data?.let {
            showLoadingContainer()
            // Both hours-related ids get the fixed park-hours title instead of their label. Any
            // other item sends its label, and sends no title when the label is null.
            if (it.id == "info_hours" || it.id == "info_web_hours_directions") {
                val title = getString(R.string.park_hour_toolbar_title)
                mInfoModuleFragmentListener?.getInfoLinkTitle(title)
            } else {
                it.label?.let { mInfoModuleFragmentListener?.getInfoLinkTitle(it) }
            }
        }
    }
    /**
     * Progress is hidden before the null check, so even a null link clears the spinner shown when
     * the item was selected.
     */
    private val linkObserver = Observer<Link?> outer@{ link ->
        hideLoadingContainer()
        link?.let {
            fragmentListener?.infoDetailsPageViewed(it)
            //navigation logic
            when (it) {
                is HoursLink -> {
                    // childFragmentManager needs the fragment to be attached to its host, so
                    // navigation is skipped once it has left.
                    if (!isAdded) return@outer
                    InfoAnalytics.reportHoursAndDirectionsTappedFromInfo()
                    val parkHoursFragment = ParkHoursFragment.newInstance()
                    childFragmentManager
                        .beginTransaction()
                        .addToBackStack("ParkHoursFragment")
                        .replace(R.id.info_container, parkHoursFragment)
                        .commit()
                }
                is InfoLink -> {
                    if (!isAdded) return@outer
                    val fragment = InfoDetailFragment.newInstance(it, infoDataProvider)
                    childFragmentManager
                        .beginTransaction()
                        .replace(R.id.info_container, fragment, fragment.javaClass.name)
                        .addToBackStack(fragment.javaClass.name)
                        .commit()
                }
                is EmailLink -> {
                    val emailIntent = Intent(Intent.ACTION_SENDTO)
                    emailIntent.type = "text/plain"
                    emailIntent.data = Uri.parse("mailto:")
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(it.toAddress))
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, it.subject)
                    emailIntent.putExtra(Intent.EXTRA_TEXT, it.body)
                    // The intent is started only if some activity resolves it; with no mail app
                    // the tap does nothing.
                    activity?.packageManager?.let { pm ->
                        if (emailIntent.resolveActivity(pm) != null) {
                            startActivity(emailIntent)
                        }
                    }
                }
                is WebLink -> {
                    val urlString = it.url ?: return@outer
                    if (!isAdded) return@outer
                    // isPhoneLink is a case-sensitive check for the "tel:" prefix; any other
                    // string goes to the web view branch.
                    if (urlString.isPhoneLink()) {
                        try {
                            val callIntent = Intent(Intent.ACTION_DIAL)
                            callIntent.data = Uri.parse(urlString)
                            startActivity(callIntent)
                        } catch (exception: ActivityNotFoundException) {
                            // Drops the four-character "tel:" prefix so the dialog shows only the
                            // number, e.g. "tel:123" becomes "123".
                            val phoneNumber = urlString.subSequence(4, urlString.length).toString()
                            val alertDialog = MaterialAlertDialogBuilder(requireContext())
                                .setMessage(phoneNumber)
                                .show()
                        }
                    } else {
                        // A link that fails isValidURI opens nothing.
                        if (it.isValidURI()) {
                            val webViewFragment = InfoWebViewFragment.newInstance(urlString)
                            childFragmentManager
                                .beginTransaction()
                                .replace(
                                    R.id.info_container,
                                    webViewFragment,
                                    webViewFragment.javaClass.name,
                                )
                                .addToBackStack(webViewFragment.javaClass.name)
                                .commit()
                        }
                    }
                }
                is AppLink -> {
                    val link = (it as AppLink).url
                    val uri: Uri? = link?.let { Uri.parse(it) }
                    // The real target travels in the link's "url" query parameter. A null link or
                    // a missing parameter ends handling without opening anything.
                    val target = uri?.getQueryParameter("url") ?: return@outer
                    val url = Uri.parse(target)
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, url))
                    } catch (exception: ActivityNotFoundException) {
                        // No app handles the target, so the tap does nothing.
                    }
                }
            }
        }
    }

    private fun String.isPhoneLink(): Boolean {
        return startsWith("tel:")
    }
    /**
     * An empty list still counts as loaded; only null is treated as a failure. A fresh list
     * fragment is made on each emission, but it is shown only while this fragment is added.
     */
    private val infoCategoriesLiveDataObserver = Observer<List<InfoCategory?>?> { infoCategories ->
        if (infoCategories != null) {
            infoListFragment = InfoListFragment.newInstance()
            if (isAdded) {
                progressContainer.visibility = View.GONE
                showInfoList()
            }
        } else {
            progressContainer.visibility = View.GONE
            // Reporting the error through the view model lets infoErrorObserver push the error
            // screen. The listener is told the module stopped, with no argument.
            mInfoModuleViewModel.showLoadingError()
            fragmentListener?.onModuleStopped(null)
        }
    }
    private val infoErrorObserver = Observer<Boolean> {
        if (it == true) {
            // This flag is never cleared here. Once an error has been shown, handleBackPress stops
            // popping and returns false, so the host handles back itself.
            isErrorShown = it
            childFragmentManager
                .beginTransaction()
                .addToBackStack("ErrorFragment")
                .replace(R.id.info_container, ErrorFragment.newInstance())
                .commit()
            }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set only when the fragment is created and cleared by showLoadingContainer. A view
        // recreated for the same fragment instance therefore shows progress again only when an
        // item is selected.
        showLoadingContainer = true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.onAttachFragment(this)
        try {
            mInfoModuleFragmentListener = context as InfoModuleFragmentListener
            // Only ClassCastException is rethrown with a clearer message. A host whose
            // infoDataProvider is null fails here with a NullPointerException from the non-null
            // assertion.
            infoDataProvider = mInfoModuleFragmentListener!!.infoDataProvider!!
            fragmentListener = mInfoModuleFragmentListener!!.infoModuleListener
        } catch (e: ClassCastException) {
            throw ClassCastException(
                requireContext().toString() +
                    "must implement InfoModuleFragment.InfoModuleFragmentListener"
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before any observer fires, because the observers and both loading
        // helpers touch this lateinit view.
        progressContainer = view.findViewById(R.id.progress_container)
        // Observers are bound to viewLifecycleOwner, so they detach when the view is destroyed and
        // reattach when it is rebuilt.
        mInfoModuleViewModel.onInfoLinkSelectedLiveData.observe(
            viewLifecycleOwner, infoLinkSelectedDataObserver
        )
        mInfoModuleViewModel.infoCategoriesLiveData.observe(
            viewLifecycleOwner, infoCategoriesLiveDataObserver
        )
        mInfoModuleViewModel.loadingErrorLiveData.observe(viewLifecycleOwner, infoErrorObserver)
        mInfoModuleViewModel.linkSelectedLiveData.observe(viewLifecycleOwner, linkObserver)

        if (showLoadingContainer) {
            showLoadingContainer()
        }
    }

    fun setFragmentListener(fragmentListener: InfoModuleListener) {
        this.fragmentListener = fragmentListener
    }

    private fun showLoadingContainer() {
        showLoadingContainer = false
        progressContainer.visibility = View.VISIBLE
    }

    /**
     * Posted to the UI thread; if the fragment has no activity, nothing happens.
     */
    private fun hideLoadingContainer() {
        activity?.runOnUiThread { progressContainer.visibility = View.GONE }
    }

    /**
     * Returns true when a child screen was popped, telling the host the back press was consumed.
     */
    fun handleBackPress(): Boolean {
        //pop fragment back stack
        if (childFragmentManager.backStackEntryCount > 0 && !isErrorShown) {
            val fragment = childFragmentManager.findFragmentById(R.id.info_container)
            // Adjusts the screen about to be popped: leaving hidden settings restores the
            // about-the-app toolbar title, and ParkHoursFragment is reset to today's date.
            if (fragment is InfoHiddenFragment) {
                (activity as? AppCompatActivity)?.supportActionBar?.setTitle(getString(R.string.about_the_app))
            } else if (fragment is ParkHoursFragment) {
                fragment.setTodayDate()
            }
            childFragmentManager.popBackStack()
            return true
        }
        return false
    }

    internal fun showInfoList() {
        activity?.let {
            infoListFragment?.let { infoListFragment ->
                it.setTitle(R.string.info)
                // Has no back-stack entry, so the list becomes the root screen that back presses
                // return to. Allowing state loss keeps the commit from throwing if the list
                // arrives after the activity has saved its state.
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.info_container, infoListFragment)
                    .commitAllowingStateLoss()
            }
        }
    }

    /**
     * Invoked by InfoDetailFragment. Pushes hidden settings onto the back stack, then reports the
     * view to the listener and sends a title when the link has a name.
     */
    override fun onHiddenSettingsReady(infoLink: InfoLink) {
        val fragment = InfoHiddenFragment.newInstance(infoLink)
        val transaction = childFragmentManager
            .beginTransaction()
            .replace(R.id.info_container, fragment, fragment.javaClass.name)
        transaction.addToBackStack("InfoHiddenFragment")
        transaction.commit()
        fragmentListener?.hiddenSettingsPageViewed()
        infoLink.name?.let { fragmentListener?.setHiddenTitle(it) }
    }

    /**
     * Contract the host context must meet, checked by the cast in onAttach.
     */
    interface InfoModuleFragmentListener {
        val infoModuleListener: InfoModuleListener?
        val infoDataProvider: InfoDataProvider?
        fun getInfoLinkTitle(infoLinkTitle: String)
    }

    companion object {
        fun newInstance(): InfoModuleFragment {
            return InfoModuleFragment()
        }
    }
}
