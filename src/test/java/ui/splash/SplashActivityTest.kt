package ui.splash

import android.content.Intent
import android.os.Looper
import android.widget.ProgressBar
import com.bralerix.ui.main.MainActivity
import com.facebook.appevents.j_2
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kk.adpack.AdPack
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    /** J2: the splash ad loads, shows after the one-second minimum, and its close opens the main screen. */
    @Test
    fun splashAdShowsThenMainOpens() {
        j_2.f = false
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        looper.idleFor(Duration.ofMillis(900))
        assertFalse("the ad waits for the minimum display time", j_2.f)
        looper.idleFor(Duration.ofMillis(100))
        assertTrue("splash ad shown", j_2.f)
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.loadingPB).progress)
        assertNull(shadowOf(activity).nextStartedActivity)
        looper.idleFor(Duration.ofMillis(AdPack.showMillis))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    /** A launch payload ("data" and its extras) goes on to the main screen. */
    @Test
    fun launchDataIsHandedToMain() {
        val launch = Intent().putExtra("data", "push").putExtra("key_target", 2)
        val activity = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        looper.idleFor(Duration.ofMillis(1000 + AdPack.showMillis))
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals(2, main.getIntExtra("key_target", -1))
    }
}
