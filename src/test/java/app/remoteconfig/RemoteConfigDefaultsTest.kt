/*
 * Checks that remote config reads start from the XML defaults and that a fetch from a local
 * ContentServer overrides them. RemoteConfigDefaults() must be the FirebaseRemoteConfig singleton
 * and have a zero minimum fetch interval. The second test first points the content_server_url pref
 * at a missing path, where the fetch fails and the defaults stay, and then at the real path.
 */
package app.remoteconfig

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import backend.content.ContentServer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import config.RemoteConfig
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigDefaultsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The XML defaults are parsed into the config container and the fetch interval is 0. */
    @Test
    fun defaultsFromXmlAreReadThroughRemoteConfig() {
        val defaults = RemoteConfigDefaults()
        assertSame(FirebaseRemoteConfig.getInstance(), defaults)
        assertEquals(0L, defaults.settings!!.minimumFetchIntervalInSeconds)
        // Two RemoteConfig classes in different packages read the same defaults.
        assertEquals("1", RemoteConfig.getString("home_list_type"))
        assertEquals("1", remoteconfig.RemoteConfig.getString("activate_pop_style"))
        // A key with no default reads as an empty string.
        assertEquals("", RemoteConfig.getString("no_such_key"))
    }

    @Test
    fun fetchedValuesWinOverDefaultsAndAMissingServerKeepsThem() {
        val dir = Files.createTempDirectory("catalog").toFile()
        File(dir, "config").mkdirs()
        File(dir, "config/remote_config.json").writeText("""{"home_list_type":"2"}""")
        val server = ContentServer(dir).start()
        val prefs = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        try {
            // The "missing/" suffix means config/remote_config.json is not found, so fetch returns
            // false.
            prefs.edit().putString("content_server_url", server.url + "missing/").commit()
            assertFalse(RemoteConfig.fetch(app))
            assertEquals("1", RemoteConfig.getString("home_list_type"))
            prefs.edit().putString("content_server_url", server.url).commit()
            assertTrue(RemoteConfig.fetch(app))
            assertEquals("2", RemoteConfig.getString("home_list_type"))
            // A key absent from the served JSON keeps its default value, here "0".
            assertEquals("0", RemoteConfig.getString("app_theme_apply_plan"))
        } finally {
            // The server stops even when an assertion fails.
            server.stop()
        }
    }
}
