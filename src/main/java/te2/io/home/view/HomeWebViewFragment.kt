/*
 * Shows one web page full screen and lets that page close the screen itself. The URL travels
 * through the fragment arguments bundle: newInstance stores it, onCreate reads it, and
 * onViewCreated loads it once cookies, caching and JavaScript are configured. The WebView must be
 * looked up in onCreateView before onViewCreated runs, because the cookie and settings calls all
 * use it.
 */
package te2.io.home.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import te2.io.home.R

class HomeWebViewFragment : Fragment() {

    private lateinit var webView: WebView
    /**
     * Stays null when the fragment is built without arguments, and then no page is loaded.
     */
    private var webcamUrl: String? = null

    companion object {
        private const val WEBCAM_URL = "url"
        /**
         * When the page navigates to exactly this string, the host activity goes back instead of
         * loading it.
         */
        private const val ESCAPE_URL = "parkapp://actions/close"

        @JvmStatic
        fun newInstance(webViewUrl: String) = HomeWebViewFragment().apply {
            arguments = Bundle().apply {
                putString(WEBCAM_URL, webViewUrl)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            webcamUrl = it.getString(WEBCAM_URL)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_home_web_view, container, false)
        webView = view.findViewById(R.id.home_webview)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        CookieManager.getInstance().setAcceptCookie(true)
        // This setting is static and affects file-scheme cookies for the whole app, not only this
        // WebView.
        CookieManager.setAcceptFileSchemeCookies(true)

        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            // Third-party cookie acceptance is set per WebView, so this needs webView assigned in
            // onCreateView.
            setAcceptThirdPartyCookies(webView, true)
        }

        // Set app cache and web content settings
        webView.settings.apply {
            // 8 × 1024 × 1024 = 8,388,608 bytes.
            setAppCacheMaxSize(8L * 1024 * 1024)  // 8MB
            setAppCachePath(requireActivity().applicationContext.cacheDir.absolutePath)
            setAppCacheEnabled(true)
            // Cached resources are used only while they are valid. Expired ones are fetched
            // from the network.
            cacheMode = WebSettings.LOAD_DEFAULT
            // JavaScript and DOM storage are both switched on so that scripted pages can run here.
            javaScriptEnabled = true
            domStorageEnabled = true
        }


        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                // Only an exact string match triggers this; a query string or a trailing slash
                // falls through to a normal load.
                if (url == ESCAPE_URL) {
                    requireActivity().onBackPressed()
                    // Returning true stops the WebView from trying to load the custom scheme.
                    return true
                }
                // Every other URL is loaded inside this same WebView rather than handed to another
                // app.
                return false
            }
        }

        webcamUrl?.let {
            webView.loadUrl(it)
        }
    }
}
