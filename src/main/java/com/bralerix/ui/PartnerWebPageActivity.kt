/*
 * Shows a partner web page in a WebView with a title bar, a progress bar and a reward count-down
 * kept by AppluckTimeManager, and reports reward results to the caller. initViews reads the URL,
 * title, request code and reward time from the intent, configures the WebView clients and
 * registers the time manager as a lifecycle observer; onPostCreate then loads the URL. Links
 * asking for an outside browser, and store links, leave the WebView; all other links load in
 * place. The back icon and back key go through a single reused exit dialog that pauses the timer,
 * and each reward result overwrites the activity result.
 */
package com.bralerix.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewbinding.ViewBindings
import base.BindingActivity
import binding.PartnerWebPageBinding
import config.AppConfig
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.widget.LollipopFixedWebView
import dialog.ExitDialog
import listeners.ExitDialogCallback
import listeners.WebDownloadListener
import statusbar.StatusBarHelper

class PartnerWebPageActivity : BindingActivity<PartnerWebPageBinding>() {

    private var url: String? = null
    /**
     * lazy defers construction to first use, which needs binding to exist already; observeData and
     * initViews both touch it.
     */
    val timeManager: AppluckTimeManager by lazy { AppluckTimeManager(binding) }
    private var exitDialog: ExitDialog? = null


    override fun observeData() {
        // setResult replaces any earlier result, so the last emission before the page closes is
        // what the caller gets.
        timeManager.rewardResult.observe(this) {
            val data = Intent()
            // Taken from the manager, which got it in setup from the "request" extra.
            data.putExtra("request", timeManager.requestCode)
            data.putExtra("appluck_reward_result", it)
            setResult(RESULT_OK, data)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        // A null URL means onPostCreate loads nothing.
        url = intent?.getStringExtra(LINK_URL)
        val title = intent?.getStringExtra(TITLE)
        // newIntent never puts "request", so its launches pass 0 here.
        val requestCode = intent?.getIntExtra("request", 0) ?: 0
        val appluckTime = intent?.getIntExtra("appluck_reward_time", 0) ?: 0
        timeManager.setup(requestCode, appluckTime)

        binding.name.text = title
        binding.ivBack.setOnClickListener { showExitDialog() }

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.webViewClient = object : WebViewClient() {
            // Platform WebViews from API 24 call this overload; older ones call the String
            // overload below, which keeps the same rules.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                if (AppConfig.debug) {
                    Log.d(
                        "ThemeLog", "==========shouldOverrideUrlLoading=${request?.url}")
                }
                val url = request?.url?.toString() ?: ""
                // With no request, url is empty but this returns false first, leaving the WebView
                // to load normally.
                val uri = request?.url ?: return false
                try {
                    // Matches anywhere in the URL string, so a URL ending in "?lz_open_browser=1"
                    // opens outside and the WebView does not navigate.
                    if (url.contains("lz_open_browser=1")) {
                        openInBrowser(url)
                        return true
                    }
                } catch (e: Throwable) {
                    // Consume the URL even if opening it failed
                    return true
                }
                // Only the market: scheme and the two store URL prefixes are handed off; returning
                // false lets the WebView load everything else itself.
                if (!url.startsWith("market:") &&
                    !url.startsWith("https://play.google.com/store/") &&
                    !url.startsWith("http://play.google.com/store/")
                ) {
                    return false
                }
                openMarketLink(uri)
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (AppConfig.debug) {
                    Log.d(
                        "ThemeLog",
                        "==============shouldOverrideUrlLoading=$url"
                    )
                }
                // A null URL is not overridden.
                url ?: return false
                val uri = Uri.parse(url)
                try {
                    if (url.contains("lz_open_browser=1")) {
                        openInBrowser(url)
                        return true
                    }
                } catch (e: Throwable) {
                    return true
                }
                if (!url.startsWith("market:") &&
                    !url.startsWith("https://play.google.com/store/") &&
                    !url.startsWith("http://play.google.com/store/")
                ) {
                    return false
                }
                openMarketLink(uri)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Hides the bar on finish even if the last progress update was below 100.
                binding.progressBar.visibility = View.GONE
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only a failed page shows the error page; a failed image or script leaves it.
                if (request?.isForMainFrame == false) {
                    return
                }
                // Stops a loop where the error page itself failing to load would load it again.
                if (request?.url?.toString() == "file:///android_asset/network_error.html") {
                    return
                }
                view?.loadUrl("file:///android_asset/network_error.html")
            }
        }
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                binding.progressBar.apply {
                    // Progress of 0 or 100 hides the bar; e.g. 45 shows it at 45.
                    visibility = if (newProgress in 1..99) View.VISIBLE else View.GONE
                    progress = newProgress
                }
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                // URLUtil.isNetworkUrl is true for http and https URLs, so a title that is just
                // such an address keeps the current name, which starts as the title extra.
                if (!title.isNullOrEmpty() && !URLUtil.isNetworkUrl(title)) {
                    binding.name.text = title
                }
            }
        }
        binding.webView.setDownloadListener(WebDownloadListener(this))
        timeManager.setup(requestCode, appluckTime)
        // Registered after setup so lifecycle events reach a manager that already has its request
        // code and time.
        lifecycle.addObserver(timeManager)
    }

    /**
     * One dialog instance is reused; while it is showing a second call returns early, so the timer
     * is not paused twice.
     */
    private fun showExitDialog() {
        exitDialog?.let {
            if (it.isShowing()) {
                return
            }
        }
        if (exitDialog == null) {
            val dialog = ExitDialog()
            // The callback holds this activity; onDestroy clears it.
            dialog.exitDialogCallback = ExitDialogCallback(this)
            exitDialog = dialog
        }

        exitDialog?.showDialog(supportFragmentManager, "exit")
        timeManager.setPaused(true)
    }

    override fun createBinding(): PartnerWebPageBinding {
        val view = layoutInflater.inflate(R.layout.activity_partner_web_page, null, false)
        // Same lookup pattern as other binding builders: id tracks the view last checked so the
        // exception names the first missing one; space and toolbar are required but not kept in
        // the binding.
        var id = R.id.iv_back
        val ivBack = ViewBindings.findChildViewById<ImageView>(view, id)
        if (ivBack != null) {
            id = R.id.ll_appluck_finish
            val llAppluckFinish = ViewBindings.findChildViewById<LinearLayoutCompat>(view, id)
            if (llAppluckFinish != null) {
                id = R.id.name
                val name = ViewBindings.findChildViewById<TextView>(view, id)
                if (name != null) {
                    id = R.id.progress_bar
                    val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, id)
                    if (progressBar != null) {
                        id = R.id.space
                        if (ViewBindings.findChildViewById<ImageView>(view, id) != null) {
                            id = R.id.toolbar
                            if (ViewBindings.findChildViewById<RelativeLayout>(view, id) != null) {
                                id = R.id.tv_count_down
                                val tvCountDown = ViewBindings.findChildViewById<AppCompatTextView>(view, id)
                                if (tvCountDown != null) {
                                    id = R.id.web_view
                                    val webView = ViewBindings.findChildViewById<LollipopFixedWebView>(view, id)
                                    if (webView != null) {
                                        return PartnerWebPageBinding(
                                            view as RelativeLayout, ivBack, llAppluckFinish, name,
                                            progressBar, tvCountDown, webView
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.container.removeAllViews()
        // After destroy the WebView must not be used, so this comes last among view calls here.
        binding.webView.destroy()
        // Drops the dialog's link back to this activity.
        exitDialog?.exitDialogCallback = null
        exitDialog = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is handled in order: a showing dialog is dismissed; else if the manager wants
        // confirmation the exit dialog opens; else the WebView steps back in history; only with no
        // history does the default back behaviour run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialog?.let {
                if (it.isShowing()) {
                    it.dismissAllowingStateLoss()
                    return true
                }
            }
            if (timeManager.shouldConfirmExit()) {
                showExitDialog()
                return true
            } else if (binding.webView.canGoBack()) {
                binding.webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // onPostCreate runs after onCreate, so the clients set in initViews are in place before
        // the first load.
        url?.let { binding.webView.loadUrl(it) }
    }

    public override fun setupStatusBar() {
        StatusBarHelper.setup(this)
    }

    private fun openMarketLink(uri: Uri) {
        val url = uri.toString()
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = if (url.startsWith("market://details?id=")) {
            Uri.parse(url.replace("market://details", "https://play.google.com/store/apps/details"))
        } else {
            Uri.parse(url)
        }
        // NEW_TASK starts the store app in its own task rather than on top of this one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val info = intent.resolveActivityInfo(packageManager, 0)
        // Starts only if the resolved activity is exported; with no match nothing opens, yet the
        // caller still consumes the link.
        if (info?.exported == true) {
            startActivity(intent)
        }
    }

    private fun openInBrowser(url: String) {
        // getPackageInfo throws NameNotFoundException when the package is not installed, which
        // maps to false here.
        val existChrome = try {
            packageManager.getPackageInfo("com.android.chrome", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        // Without that package, any app that handles the VIEW intent may open the URL.
        if (existChrome) {
            val chrome = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            chrome.setPackage("com.android.chrome")
            val info = chrome.resolveActivityInfo(packageManager, 0)
            if (info?.exported == true) {
                startActivity(chrome)
            }
        } else {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val info = intent.resolveActivityInfo(packageManager, 0)
            if (info?.exported == true) {
                startActivity(intent)
            }
        }
    }

    companion object {
        private const val LINK_URL = "extra_url"
        private const val TITLE = "extra_title"

        /**
         * appluckTime defaults to 0 when not given; the "key_source" extra is always put with a
         * null String value.
         */
        fun newIntent(context: Context, title: String?, url: String?, appluckTime: Int = 0): Intent {
            val intent = Intent(context, PartnerWebPageActivity::class.java)
            intent.putExtra(TITLE, title)
            intent.putExtra(LINK_URL, url)
            intent.putExtra("appluck_reward_time", appluckTime)
            intent.putExtra("key_source", null as String?)
            return intent
        }
    }
}
