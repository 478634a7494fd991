/*
 * Robolectric tests of the MAX native ad unit. An unknown style number loads with the default
 * style's layout and reports success. A removed default options entry makes the load fail with a
 * message and leaves no ad view.
 */
package ads.nativead

import adlistener.AdUnitListener
import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kk.adpack.config.AdUnit
import nativestyle.NativeAdStyles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MaxNativeAdUnitTest {
    private val events = ArrayList<String>()
    private val listener = object : AdUnitListener {
        override fun onAdLoaded(oid: String) { events.add("loaded $oid") }
        override fun onAdLoadFailed(oid: String, message: String) { events.add("failed $message") }
    }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** An unknown style falls back to "200"; the request fills a native view with its layout. */
    @Test
    fun unknownStyleLoadsWithTheDefaultLayout() {
        val unit = MaxNativeAdUnit("home_native", AdUnit("unit-1", 999), listener)
        unit.loadAd(activity)
        // Idling the main looper delivers the load callback before events is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("loaded home_native"), events)
        val view = unit.adView as MaxNativeAdView
        assertEquals("Ad", view.findViewById<TextView>(R.id.adTitle).text.toString())
    }

    @Test
    fun missingOptionsFailWithoutARequest() {
        // Removing the "200" options takes away the fallback; !! fails the test at once if the
        // entry was absent.
        val saved = NativeAdStyles.optionsByStyle.remove("200")!!
        try {
            val unit = MaxNativeAdUnit("home_native", AdUnit("unit-1", 999), listener)
            unit.loadAd(activity)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("failed Max: home_native, options must be configured"), events)
            assertNull(unit.adView)
        } finally {
            // Put back in finally because optionsByStyle is shared global state that other tests
            // rely on.
            NativeAdStyles.optionsByStyle["200"] = saved
        }
    }
}
