/*
 * Starts SplashActivity from the launcher intent and runs the main looper through ten seconds of
 * virtual time. It then checks that the splash started MainActivity. The main activity is built
 * from that same intent and must open on its first tab, with KeyboardHomeFragment visible.
 */
package ui.splash

import android.os.Looper
import android.view.View
import app.ui.home.KeyboardHomeFragment
import com.bralerix.ui.main.MainActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashToMainTest {
    @Test
    fun launcherRunsTheSplashOnToTheMainScreenWithTabZero() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // idleFor moves the looper clock ten seconds ahead, so the splash's delayed steps run
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Drains tasks posted during setup, so fragment transactions finish before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // The intent from the splash names no tab, so the keyboardPreviewIV button is the selected
        // one.
        assertTrue(main.findViewById<View>(R.id.keyboardPreviewIV).isSelected)
        val home = main.supportFragmentManager.findFragmentByTag("KeyboardHomeFragment")
        assertTrue(home is KeyboardHomeFragment && home.isVisible)
    }
}
