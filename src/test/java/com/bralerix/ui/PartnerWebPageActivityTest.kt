/*
 * Exercises PartnerWebPageActivity, a WebView page that counts down a reward time, through
 * Robolectric shadows of the WebView and the main looper. open() builds the page with newIntent
 * from a title, the url and a number of seconds, then runs setup. idle() advances fake main-looper
 * time, so the countdown ticks without real waiting. Link routing and load errors are driven by
 * calling the installed WebViewClient directly, and leaving is checked through the ExitDialog
 * fragment and the timeManager's isCounting flag.
 */
package com.bralerix.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import dialog.ExitDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PartnerWebPageActivityTest {
    /**
     * A getter, so each use reads the current application instead of one captured when the test
     * object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val url = "https://partner.example/offer"

    private fun open(seconds: Int) =
        Robolectric.buildActivity(PartnerWebPageActivity::class.java, PartnerWebPageActivity.newIntent(app, "Offer", url, seconds)).setup()

    /**
     * Advances the main looper's fake clock by the given seconds, running the tasks that fall due
     * in that span.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The page loads its URL under its title and counts the reward time down; at the end the reward goes back as the result. */
    @Test
    fun countdownRewardsAtTheEnd() {
        val activity = open(3).get()
        val b = activity.binding
        assertEquals(url, shadowOf(b.webView).lastLoadedUrl)
        assertEquals("Offer", b.name.text.toString())
        idle(1)
        // The pattern accepts either 1 s or 2 s after the first second of a 3 s countdown, so the
        // check does not depend on exactly when the first tick fires; until the end the result
        // stays RESULT_CANCELED.
        assertTrue(b.tvCountDown.text.matches(Regex("[12] s")))
        assertEquals(View.VISIBLE, b.tvCountDown.visibility)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // Another 3 s brings the total to 4 s, past the 3 s countdown, so the finish view replaces
        // the counter and RESULT_OK with appluck_reward_result true is set.
        idle(3)
        assertEquals(View.VISIBLE, b.llAppluckFinish.visibility)
        assertEquals(View.GONE, b.tvCountDown.visibility)
        assertTrue(b.name.width > 0)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("appluck_reward_result", false))
    }

    /** Store links go to the store handler as https Play links, pages stay in the WebView, errors show the asset page. */
    @Test
    fun linksAreRouted() {
        // A zero-second countdown is enough here, since only the WebViewClient is used.
        val activity = open(0).get()
        val web = activity.binding.webView
        val client: WebViewClient = shadowOf(web).webViewClient
        val play = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.x"))
        // Registers an exported handler for the https store intent; without it the converted
        // market link would have nothing to start.
        shadowOf(app.packageManager).addResolveInfoForIntent(play, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.store"; name = "Store"; exported = true }
        })
        // true means the client handled the market link itself by starting the converted intent;
        // false for an ordinary https link leaves loading to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.x"))
        assertEquals(play.data, shadowOf(activity).nextStartedActivity.data)
        assertFalse(client.shouldOverrideUrlLoading(web, "https://partner.example/next"))
        // A failed image leaves the page; a failed page shows the error page.
        val page = shadowOf(web).lastLoadedUrl
        // A subresource error (mainFrame false) must leave lastLoadedUrl at the page, while a
        // main-frame error loads the bundled network_error.html asset.
        for (mainFrame in listOf(false, true)) {
            // Hand-built anonymous WebResourceRequest and WebResourceError objects, with
            // ERROR_HOST_LOOKUP as the error code.
            client.onReceivedError(web, object : WebResourceRequest {
                override fun getUrl() = Uri.parse("https://partner.example/next")
                override fun isForMainFrame() = mainFrame
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }, object : WebResourceError() {
                override fun getErrorCode() = ERROR_HOST_LOOKUP
                override fun getDescription() = "offline"
            })
            assertEquals(if (mainFrame) "file:///android_asset/network_error.html" else page, shadowOf(web).lastLoadedUrl)
        }
    }

    /** Leaving asks first and pauses the countdown; "stay" resumes it, back closes the dialog, "quit" leaves. */
    @Test
    fun leavingAsksWhileCounting() {
        val activity = open(5).get()
        // The timer is captured before leaving so its isCounting flag can be read while the dialog
        // is up.
        val timer = activity.timeManager
        activity.binding.ivBack.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("exit") as ExitDialog
        assertTrue(dialog.isShowing())
        assertFalse(timer.isCounting)
        // BUTTON_NEGATIVE acts as stay and BUTTON_POSITIVE as quit; onKeyDown returning true shows
        // the back key is consumed by the page rather than closing it directly.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(timer.isCounting)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        shadowOf(Looper.getMainLooper()).idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
