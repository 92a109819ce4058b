/*
 * Shows a server page in a WebView, sending an auth token both as request headers and as a cookie
 * on the base URL. onViewCreated reads the URLs from the fragment arguments, configures the
 * WebView and starts the first load through loadPage. loadPage shows the spinner and hands the
 * load to a LoadTimer. Whichever runs first, onPageFinished or the timer's timeout block, calls
 * updateLoadState, which hides the spinners and may clear back history. goBack, canGoBack and
 * reload look up the same WebView by id, so they need the fragment's view to exist.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvono.common.ui.view.ObservableWebView
import com.obvono.learningtools.LearningToolsApplication
import com.obvono.learningtools.mcat.R

internal class WebScreenFragment : Fragment() {

    /**
     * Set from the "webScreenUrl" argument in onViewCreated; reading it earlier throws because it
     * is lateinit.
     */
    lateinit var url: String
    /**
     * Target of reload(); an empty string makes reload do nothing.
     */
    lateinit var rootUrl: String
    private var analyticsScreen: AnalyticsKeys.Screen? = null
    var customUrl: Boolean = false
        private set

    /**
     * Set when the timer's load block starts, so onPageFinished can log the elapsed milliseconds.
     */
    private var loadStartTime = 0L

    internal var resetHistory = false // if true, will clear history on next load
    internal open val loadTimeoutMillis = 5000L
    /**
     * Starts true so the first finished load wipes history, leaving the first page at the bottom
     * of the back stack; updateLoadState consumes it once.
     */
    private var clearHistoryOnLoad = true

    private var loadTimer = LoadTimer()

    /**
     * onViewCreated sets this to false just before configureWebView reads it.
     */
    protected open var supportMultipleWindows: Boolean = true

    private inner class WebPageClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            // onPageFinished can also fire for navigations inside the WebView, so this measures
            // from the most recent loadPage start.
            val loadDuration = System.currentTimeMillis() - loadStartTime
            ErrorLogger.log("done loading duration: %d", loadDuration)
            // Stops this load's pending timeout, so updateLoadState runs here rather than again
            // later.
            loadTimer.cancel()
            updateLoadState()
            super.onPageFinished(view, url)
        }

        override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }
    }

    fun goBack() {
        // requireView throws IllegalStateException if the fragment has no view.
        val webView = requireView().findViewById<ObservableWebView>(R.id.appContentWebView)
        webView.goBack()
    }

    private fun loadContent(view: WebView, url: String) {
        // An empty url loads a blank document under the base URL and skips the auth header and
        // cookie.
        if (url != "") {
            loadWithAuth(view, url)
        } else {
            view.loadDataWithBaseURL(AppConfig.getBaseUrl(), "", "text/html; charset=UTF-8", null, null)
        }
    }

    private fun loadWithAuth(view: WebView, url: String) {
        val headers = requestHeaders

        // Sets the auth token cookie for the server's site
        CookieManager.getInstance().setCookie(AppConfig.getBaseUrl(), "vt_authentication_token=${ENV.singleton.authTokenInfo.token};")

        // Lets pages from other hosts in this WebView set and read cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(view, true)
        view.loadUrl(url, headers)
    }

    private fun loadPage(view: WebView, url: String, showProgress: Boolean, reload: Boolean) {
        // Pull-to-refresh passes false because SwipeRefreshLayout shows its own indicator.
        if (showProgress) {
            val progressBar = requireView().findViewById<ProgressBar>(R.id.loadingProgress)
            progressBar.visibility = View.VISIBLE
        }

        loadTimer.cancel()
        loadTimer = LoadTimer()
        // The first block runs the load and the last runs when loadTimeoutMillis (5000 ms) passes
        // first, hiding the spinner even if onPageFinished never fires. The old timer is cancelled
        // and a new LoadTimer replaces it each call, so only the latest load's timeout can run.
        loadTimer.schedule({
            ErrorLogger.log("start loading web view...")
            loadStartTime = System.currentTimeMillis()

            // With reload true the WebView reloads its current page and the url argument is not
            // used.
            if (reload) {
                view.reload()
            } else {
                loadContent(view, url)
            }
        }, loadTimeoutMillis, {
            updateLoadState()
        })
    }

    private fun updateLoadState() {
        // If the fragment has no activity, runOnUiThread returns false and nothing here runs.
        runOnUiThread {
            // resetHistory stays set and clears history after every finished load.
            // clearHistoryOnLoad is one-shot: after reload() sets it, the first finished load
            // clears history and later navigations build history again.
            if (resetHistory || clearHistoryOnLoad) {
                val webView = requireView().findViewById<ObservableWebView>(R.id.appContentWebView)
                webView.clearHistory()
                clearHistoryOnLoad = false
            }
            val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            // findViewById returns null when the layout has no such id.
            if (swipeRefresh != null) {
                swipeRefresh.isRefreshing = false
            }
            val progressBar = requireView().findViewById<ProgressBar>(R.id.loadingProgress)
            progressBar.visibility = View.GONE
        }
    }

    internal fun reload() {
        // Unlike pull-to-refresh, this loads rootUrl afresh with headers and the cookie, then
        // clears history once it finishes.
        if (rootUrl != "") {
            clearHistoryOnLoad = true
            val webView = requireView().findViewById<ObservableWebView>(R.id.appContentWebView)
            loadPage(webView, rootUrl, true, false)
        }
    }

    /**
     * Returns whether the runnable was handed to a host activity.
     */
    private fun runOnUiThread(runnable: Runnable): Boolean {
        val hostActivity = activity

        if ( hostActivity != null) {
            hostActivity.runOnUiThread(runnable)
            return true
        }

        return false
    }

    internal fun setScreenTitle(title: String) {
        // The title is not used by this screen.
    }

    private val requestHeaders: Map<String, String>
    get() {
        // Authorization goes in first, so a same-named key from WebHeaders would overwrite it
        // through putAll.
        val headers: MutableMap<String, String> = HashMap()
        val authTokenInfo = ENV.singleton.authTokenInfo

        headers["Authorization"] = AuthHeaders.authorization(authTokenInfo)
        headers.putAll(WebHeaders.headers(context))
        return headers

    }

    fun canGoBack(): Boolean {
        return requireView().findViewById<ObservableWebView>(R.id.appContentWebView).canGoBack()
    }

    internal fun resetCustomUrl() {
        customUrl = false
    }

    // System event handlers

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_provided_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // Records a refresh event when a tracker is available, then reloads the current page
        // without the progress bar.
        swipeRefresh.setOnRefreshListener {
            val tracker = LearningToolsApplication.instance.component.analyticsTracker()

            if (tracker != null) {
                val analyticEvent = AnalyticsKeys.Builder()
                    .screen(analyticsScreen)
                    .action(AnalyticsKeys.Action.Refresh)
                    .category(AnalyticsKeys.Category.Pull)
                    .build()

                tracker.track(analyticEvent)
            }

            val webView = requireView().findViewById<ObservableWebView>(R.id.appContentWebView)
            loadPage(webView, url, false, true)
        }

        val bundle = arguments
        setScreenTitle(bundle?.getString("webScreenTitle", "") ?: "")
        url = bundle?.getString("webScreenUrl", "") ?: ""
        rootUrl = bundle?.getString("webScreenUrl", url) ?: url

        // analyticsScreen stays null when the argument is absent.
        analyticsScreen = bundle?.getSerializable("webScreenAnalyticsScreen") as AnalyticsKeys.Screen?

        customUrl = url != rootUrl
        supportMultipleWindows = false
        resetHistory = false

        // requireView works here because onCreateView has already returned the inflated view.
        val webView = requireView().findViewById<ObservableWebView>(R.id.appContentWebView)
        configureWebView(webView)

        loadPage(webView, url, true, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected fun configureWebView(view: WebView) {
        val settings = view.settings
        settings.userAgentString = WebHeaders.userAgent(context)
        settings.javaScriptEnabled = true
        settings.defaultTextEncodingName = "utf-8"
        // LOAD_NO_CACHE makes the WebView fetch from the network instead of its cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setSupportMultipleWindows(supportMultipleWindows)
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // CookieManager is a process-wide singleton, so this setting reaches every WebView in the
        // app.
        CookieManager.getInstance().setAcceptCookie(true)

        // Without this client, onPageFinished would never reach the fragment and only the timeout
        // would hide the spinner; a WebViewClient also keeps link navigation inside this WebView.
        view.webViewClient = WebPageClient()
        view.isHorizontalScrollBarEnabled = false
    }

    override fun onDestroyView() {
        // The pending timeout would reach for the view that is going away; a new view loads again.
        loadTimer.cancel()
        super.onDestroyView()
    }
}
