package testkit

import android.os.Looper
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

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
