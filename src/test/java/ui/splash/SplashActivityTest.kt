package ui.splash

import adcache.AdCache
import android.content.Intent
import android.os.Looper
import com.bralerix.ui.main.MainActivity
import app.AppGlobals
import com.kk.adpack.AdPack
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import privacy.PrivacyDialogHolder

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /** The splash ad shows after the one-second minimum; its close opens main with the launch payload. */
    @Test
    fun splashAdShowsThenMainOpens() {
        AppGlobals.splashAdShown = false
        // Statics outlive a Robolectric test: an earlier test may leave its privacy dialog "up".
        PrivacyDialogHolder.dialog = null
        val launch = Intent().putExtra("data", "push").putExtra("key_target", 2)
        val activity = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(900))
        assertFalse(AppGlobals.splashAdShown)
        looper.idleFor(Duration.ofMillis(100))
        assertTrue("splash ad shown", AppGlobals.splashAdShown)
        looper.idleFor(Duration.ofMillis(AdPack.showMillis))
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals(2, main.getIntExtra("key_target", -1))
        assertTrue(activity.isFinishing)
    }

    /** Loading that ends while the app is away, with no splash ad ready, opens main once the splash is back. */
    @Test
    fun loadEndedInTheBackgroundOpensMainOnReturn() {
        PrivacyDialogHolder.dialog = null
        val controller = Robolectric.buildActivity(SplashActivity::class.java, Intent()).setup().pause().stop()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(10))
        // The ad has expired when the user looks in again, and the user leaves before the next one loads.
        AdCache.find("splash")!!.reset()
        controller.restart().stop()
        looper.idleFor(Duration.ofSeconds(10))
        controller.restart().resume()
        looper.idle()
        assertEquals(MainActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity?.component?.className)
    }
}
