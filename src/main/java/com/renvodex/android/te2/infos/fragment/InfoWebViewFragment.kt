package com.renvodex.android.te2.infos.fragment

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvodex.android.te2.infos.InfoModule
import com.renvodex.android.te2.infos.R
import com.renvodex.android.te2.infos.analytics.InfoAnalytics
import java.util.regex.Matcher
import java.util.regex.Pattern

class InfoWebViewFragment : Fragment() {

    companion object {
        private const val URL = "url"
        private val PACKAGE_NAME_PATTERN: Pattern = Pattern.compile("package=([^;]+)")
        private val ID_NAME_PATTERN: Pattern = Pattern.compile("id=([^;]+)")
        private const val INTENT_SCHEMA = "intent://"
        private const val PLAYSTORE_SCHEMA = "https://play.google.com/store/apps/details?id="
        private const val GOOGLE_MAPS = "google.com/maps/"
        private const val HTTP = "http"
        private const val PDF = "pdf"
        private const val MAIL_TO = "mailto"
        private const val TEL = "tel:"

        /**
         * The URL is stored in the arguments as well as the field, so onCreate can restore it when
         * the fragment is recreated.
         */
        fun newInstance(productUrl: String): InfoWebViewFragment {
            val fragment = InfoWebViewFragment()
            val args = Bundle()
            args.putString(URL, productUrl)
            fragment.arguments = args
            fragment.url = productUrl
            return fragment
        }

        fun buildCallIntent(phone: String): Intent {
            // Keeps the "tel:" scheme and drops spaces and slashes, so "tel:12 34/5" becomes
            // "tel:12345" for the dial intent.
            val strippedNumber = phone.replace(" ", "").replace("/", "")
            val uri = Uri.parse(strippedNumber)
            return Intent(Intent.ACTION_DIAL, uri)
        }
    }

    private var url = ""
    /**
     * True from the moment an external viewer is started until the next onResume.
     */
    private var googleMapsLaunched = false
    private lateinit var webView: WebView
    private var mapLoaded = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without newInstance, because the URL argument is then
        // missing.
        url = requireArguments().getString(URL)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_info_web_view, container, false)
        webView = v.findViewById<View>(R.id.webview) as WebView
        return v
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.setAcceptFileSchemeCookies(true)
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            // The third-party cookie switch exists only from API 21.
            if (Build.VERSION.SDK_INT >= 21) setAcceptThirdPartyCookies(webView, true)
        }
        webView.settings.apply {
            // 8 * 1024 * 1024 gives 8388608 bytes.
            setAppCacheMaxSize(8 * 1024 * 1024.toLong())
            setAppCachePath(requireActivity().applicationContext.cacheDir.absolutePath)
            setAppCacheEnabled(true)
            // Any cached copy is used, even a stale one, before the network is tried.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            javaScriptEnabled = true
            domStorageEnabled = true

        }
        webView.webViewClient = object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // While an external viewer is marked as launched, returning true cancels every
                // navigation.
                return if (googleMapsLaunched)
                     true
                else
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        launchNativeApp(request.url.toString())
                    } else {
                        true
                    }
            }


            // String overload used by WebView on versions older than Lollipop.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if (googleMapsLaunched)
                    true
                else
                    launchNativeApp(url)
            }

            override fun onLoadResource(view: WebView, url: String) {
                if (!googleMapsLaunched) {
                    launchIfAR(url)
                }
            }
        }

        // Skipped when the view is recreated while the flag is still set; onResume clears it only
        // later.
        if (!googleMapsLaunched) {
            webView.loadUrl(url)
        }

        mapLoaded = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Null when there is no URL argument; otherwise at most 100 characters.
        val substringUrl = arguments?.getString(URL)?.take(100)
        InfoAnalytics.sendInfoAnalyticsItem(
                requireActivity(),
                InfoAnalytics.InfoAnalyticsItem.WebView,
                InfoModule.instance.infoDataProvider.isInVenue,
                InfoModule.instance.infoDataProvider.venueId,
                substringUrl
        )
    }


    private fun launchIfAR(url: String) {
        if (url.startsWith(INTENT_SCHEMA)) {
            val m: Matcher = PACKAGE_NAME_PATTERN.matcher(url)
            if (m.find()) {
                val packageName = m.group(1)
                val intent = buildOpenAppIntent(packageName)
                handlePlaystoreIntent(intent, packageName)
            }
        } else if (url.startsWith(PLAYSTORE_SCHEMA)) {
            val m: Matcher = ID_NAME_PATTERN.matcher(url)
            if (m.find()) {
                // trim the uri since it can have a lot of stuff going on that causes issues
                var packageName: String = m.group(1).toString()
                try {
                    // indexOf gives -1 when there is no '&', and substring then throws, so the
                    // full id is kept; "com.x&hl=en" becomes "com.x".
                    packageName = packageName.substring(0, packageName.indexOf("&"))
                } catch (e: Exception) {
                    // use the full thing
                }
                val intent = buildOpenAppIntent(packageName)
                handlePlaystoreIntent(intent, packageName)
            }
        }
    }

    private fun handlePlaystoreIntent(intent: Intent?, packageName: String) {
        // A launch intent is used only if an activity can resolve it; otherwise the store is
        // opened.
        if (intent != null && intent.resolveActivity(requireActivity().packageManager) != null) {
            requireActivity().startActivity(intent)
        } else {
            try {
                // The market: scheme needs a store app; without one the web store page is opened
                // instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PLAYSTORE_SCHEMA + packageName)))
            }
        }
    }

    /**
     * Returns true to cancel the WebView's own load and false to let it go ahead.
     */
    private fun launchNativeApp(url: String): Boolean {
        when {
            // endsWith matches any URL whose last letters are "pdf", with or without a dot before
            // them.
            url.contains(GOOGLE_MAPS) || url.endsWith(PDF) -> {
                val googleMapsIntent = Intent(Intent.ACTION_VIEW,
                        Uri.parse(url))
                googleMapsLaunched = true
                requireContext().startActivity(googleMapsIntent)
                return false
            }
            url.startsWith(PLAYSTORE_SCHEMA) -> {
                launchIfAR(url)
                return true
            }
            url.startsWith(TEL) -> {
                try {
                    val callIntent = buildCallIntent(url)
                    startActivity(callIntent)
                    // The page is reloaded after the dialer starts.
                    webView.reload()
                } catch (e: ActivityNotFoundException) {
                    // Dropping the first 4 characters removes "tel:", so the dialog shows only the
                    // number when no dialer exists.
                    val number = url.subSequence(4, url.length)
                    MaterialAlertDialogBuilder(requireContext())
                            .setMessage(number.toString()).show()
                }
            }
            url.startsWith(HTTP) -> {
                webView.loadUrl(url)
                return false
            }
            url.startsWith(MAIL_TO) -> {
                val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse(url)
                }

                startActivity(Intent.createChooser(emailIntent, requireContext().getString(R.string.send_email)))
            }
            else -> return true
        }

        // The tel: and mailto: branches end here, so the WebView never loads those URLs itself.
        return true
    }

    fun buildOpenAppIntent(packageName: String): Intent? {
        // A null result, when no launch intent exists for the package, makes handlePlaystoreIntent
        // fall back to the store.
        return requireActivity().packageManager.getLaunchIntentForPackage(packageName)?.apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from the external app clears the flag, so links are handled again.
        googleMapsLaunched = false
    }
}
