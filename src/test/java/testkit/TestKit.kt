package testkit

import android.os.Looper
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.bralerix.ui.main.MainActivity
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ui.splash.SplashActivity

/**
 * FileProvider caches its roots, and the view-model factory its Application, statically; each Robolectric test has
 * a new Application with a new data folder.
 */
fun resetStaticCaches() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
}

/** Runs the main looper until condition holds (work on Dispatchers.IO finishes off the main thread). */
fun waitUntil(condition: () -> Boolean) {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

/** As a user starts the app: the launcher's intent opens the splash, which runs on to the main screen. */
fun startMain(): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
    return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
}
