/*
 * Splash screen that runs a progress bar while the splash ad is prepared, then opens the main
 * screen. initViews registers the ad-manager callback and config listener, picks the tick speed
 * and timeout from connectivity, and starts both. Progress ends at 100 either by timeout or
 * through finishWhenReady once the ad has loaded, and completeProgress then posts splashFinished.
 * A true loadCompleted from the view model tries to show the ad, and the ad listener navigates on
 * close or failure. Work that comes while the host is in the background or blocked is saved in
 * pendingNavigate or pendingShow for onResume. All timers share one main-thread handler.
 */
package ui.splash

import adcache.AdCache
import adinfo.AdInfo
import adlistener.AdListener
import analytics.Analytics
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBinding
import apphost.ActivityHost
import base.BaseViewBindingFragment
import com.ikeyboard.theme.galaxy.rainbow.R
import config.ConfigMonitor
import databinding.SplashFragmentBinding
import event.Event
import navigation.SplashHost
import network.NetworkState
import splashad.SplashAdManager
import splashad.SplashAds

class SplashFragment : BaseViewBindingFragment<ViewBinding>() {
    private val viewModel: SplashViewModel by viewModels()

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        // The binding is typed as a plain ViewBinding, so the other methods cast it to
        // SplashFragmentBinding.
        return SplashFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.trackEvent(context, "splash_normal", "show")
    }

    override fun initObservers() {
        viewModel.loadCompleted.observe(viewLifecycleOwner) {
            if (it) {
                // If the ad isn't shown, navigation goes ahead with showAd false, so it may still
                // be deferred to onResume.
                if (!SplashAds.splashAd.show(
                        requireActivity()
                    )
                ) {
                    openMainScreen(false)
                }
            }
        }
    }

    /**
     * Uptime at initViews, used by finishWhenReady to keep the splash up for a minimum time.
     */
    private var startTime = 0L
    /**
     * Runs from 0 to 100; advanceProgress stops once it reaches 100.
     */
    private var progress = 0
    private var pendingNavigate = false
    private var pendingShow = false
    private val handler = Handler(Looper.getMainLooper())
    private var progressInterval = 0L
    private var timeoutMillis = 0L
    /**
     * Both runnables are kept as fields so removeCallbacks can find the exact instance that was
     * posted.
     */
    private val progressRunnable = Runnable { advanceProgress() }
    private val timeoutRunnable = Runnable { completeProgress() }

    override fun initViews() {
        val start = ResourcesCompat.getColor(resources, R.color.splash_app_name_start_color, null)
        val end = ResourcesCompat.getColor(resources, R.color.splash_app_name_end_color, null)
        (binding as SplashFragmentBinding).tvAppName.apply {
            startColor = start
            endColor = end
            setGradientColors(start, end)
        }
        startTime = SystemClock.uptimeMillis()
        (activity as? ActivityHost.HostCallback)?.let {
            ActivityHost.attach(it, 1)
        }
        val context = requireContext().applicationContext
        SplashAdManager.init(context)
        SplashAdManager.addCallback(adStateCallback)

        // Register the change listener once and notify it right away if the config is already available
        val changeListener = SplashAdManager.changeListener
        val listeners = ConfigMonitor.listeners
        // Removing before adding keeps a single registration even if initViews runs again for a
        // recreated view.
        listeners.removeAll { it == changeListener }
        listeners.add(changeListener)
        if (ConfigMonitor.isReady) {
            ConfigMonitor.notifyListeners()
        }

        // Each tick adds 1%, so online 70 ms × 100 = 7000 ms and offline 30 ms × 100 = 3000 ms.
        // The bar reaches 100 just as the timeout fires.
        if (NetworkState.isConnected(context)) {
            progressInterval = 70L
            timeoutMillis = 7000L
        } else {
            progressInterval = 30L
            timeoutMillis = 3000L
            Toast.makeText(requireContext().applicationContext, R.string.out_of_network, Toast.LENGTH_SHORT)
                .show()
        }
        scheduleProgress()
        // Clearing first means a rerun can't leave two timeouts pending.
        handler.removeCallbacks(timeoutRunnable)
        handler.postDelayed(timeoutRunnable, timeoutMillis)
    }

    private fun completeProgress() {
        progress = 100
        (binding as SplashFragmentBinding).loadingPB.progress = 100
        (binding as SplashFragmentBinding).progressTV.visibility = View.GONE
        // Drops every pending tick, timeout and delayed completion on the shared handler before
        // posting the finished event.
        handler.removeCallbacksAndMessages(null)
        viewModel.splashFinished.value = Event(true)
    }

    private fun openMainScreen(showAd: Boolean) {
        // Navigation that comes from an ad callback is never deferred. Otherwise, a background or
        // blocked state sets pendingShow and defers it to onResume.
        if (!showAd && (ActivityHost.isBackground || ActivityHost.isBlocked)) {
            pendingShow = true
            return
        }
        val currentActivity = requireActivity()
        val host = currentActivity as? SplashHost
        // A non-blank "data" extra goes to openWithData, otherwise openMain. If the activity isn't
        // a SplashHost, nothing navigates but it still finishes.
        val data = currentActivity.intent?.getStringExtra("data")
        if (data.isNullOrBlank()) {
            host?.openMain()
        } else {
            host?.openWithData(data)
        }
        if (showAd) {
            // For ad callbacks, finish is posted so it runs after the current callback has
            // returned.
            handler.post {
                currentActivity.finish()
            }
        } else {
            currentActivity.finish()
        }
    }

    private fun finishWhenReady() {
        handler.removeCallbacks(timeoutRunnable)
        // For example, if the ad loads 400 ms after start, completion is posted 600 ms later. The
        // timeout was removed above, so it can't fire in between.
        val elapsed = SystemClock.uptimeMillis() - startTime
        // Keep the splash visible for at least one second
        if (elapsed >= 1000L) {
            completeProgress()
        } else {
            handler.postDelayed({ completeProgress() }, 1000L - elapsed)
        }
    }

    private fun scheduleProgress() {
        // Removing first keeps at most one tick pending.
        handler.removeCallbacks(progressRunnable)
        handler.postDelayed(progressRunnable, progressInterval)
    }

    @SuppressLint("SetTextI18n")
    private fun advanceProgress() {
        if (progress >= 100) {
            return
        }
        // While blocked the bar stops at 80 and the tick chain ends here. Only another
        // scheduleProgress call, such as the one in onReady, starts it again.
        if (ActivityHost.isBlocked && progress >= 80) {
            return
        }
        progress += 1
        (binding as SplashFragmentBinding?)?.loadingPB?.progress = progress
        scheduleProgress()
    }

    override fun onResume() {
        super.onResume()
        // What was deferred while in the background runs once the page is back: the ad manager's
        // start, then the navigation to the main screen.
        if (pendingNavigate && !ActivityHost.isBlocked) {
            pendingNavigate = false
            activity?.let { act -> SplashAdManager.start(act) }
        }
        if (pendingShow) {
            pendingShow = false
            openMainScreen(false)
        }
    }

    override fun onDestroyView() {
        // Unregistering and clearing the handler before super stops callbacks and ticks from
        // reaching a destroyed view.
        SplashAds.splashAd.removeListener(adListener)
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private val adStateCallback = object : SplashAdManager.Callback {
        override fun onReady() {
            // Ignored once the fragment is detached.
            if (!isAdded) {
                return
            }
            SplashAds.splashAd.let {
                // Resets any cached entry for this ad's oid before the listener is attached and
                // loading starts.
                AdCache.find(it.oid)?.reset()
                it.addListener(adListener)
                if (it.isLoaded()) {
                    // An ad that has already loaded restarts the ticks and completes, but only in
                    // the foreground and when not blocked.
                    if (!ActivityHost.isBackground && !ActivityHost.isBlocked) {
                        scheduleProgress()
                        finishWhenReady()
                    }
                } else {
                    activity?.let { act -> it.load(act) }
                }
            }
            // In the background or while blocked, pendingNavigate is set instead of starting the
            // manager, which then starts in onResume.
            if (ActivityHost.isBackground || ActivityHost.isBlocked) {
                pendingNavigate = true
            } else {
                activity?.let { act -> SplashAdManager.start(act) }
            }
        }
    }

    private val adListener = object : AdListener {
        // Set once the ad has shown, so a later load callback doesn't trigger finishWhenReady
        // again.
        private var flagged = false

        override fun onAdRequested(adId: String) {
        }

        override fun onAdShowed(adId: String) {
            flagged = true
            app.AppGlobals.splashAdShown = true
        }

        override fun onAdFailed(adId: String, error: String?) {
            AdListener.reportFailed(adId, error)
            // Failure and close both navigate with showAd true, which is never deferred and posts
            // the activity finish.
            openMainScreen(showAd = true)
        }

        override fun onAdClosed(adId: String) {
            openMainScreen(showAd = true)
        }

        override fun onAdEvent(adId: String?, error: String?) {
            AdListener.reportEvent(adId, error)
        }

        override fun onAdClicked(adId: String) {
        }

        override fun onAdLoaded(adId: String) {
            // Completes the splash only for the first load, in the foreground and when not
            // blocked.
            if (!ActivityHost.isBackground && !ActivityHost.isBlocked && !flagged) {
                finishWhenReady()
            }
        }

        override fun onAdInfo(adInfo: AdInfo?) {
        }
    }

    companion object {
        const val zeroValue = 0

    }

}
