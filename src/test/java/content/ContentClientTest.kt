/*
 * Tests ContentClient against a ContentServer rooted at a new temporary directory: fetching JSON,
 * resolving URLs, downloading with progress, and failing on missing files or on paths outside the
 * root. start writes a 20000-byte file and a JSON array with two entries, then stores the server
 * URL under ContentClient.PREF_SERVER_URL before any call is made.
 */
package content

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import backend.content.ContentServer
import java.io.File
import java.io.IOException
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentClientTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new test instance for each test, so each test gets a directory of its own.
     */
    private val dir = Files.createTempDirectory("catalog").toFile()
    private lateinit var server: ContentServer

    @Before
    fun start() {
        File(dir, "files").mkdirs()
        // Each byte is its index truncated to a byte, so the values repeat every 256 bytes.
        File(dir, "files/data.bin").writeBytes(ByteArray(20000) { it.toByte() })
        File(dir, "themes.json").writeText("""[{"key":"a"},{"key":"b"}]""")
        server = ContentServer(dir).start()
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString(ContentClient.PREF_SERVER_URL, server.url).commit()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun fetchesFromTheConfiguredServerAndKeepsAbsoluteUrls() {
        assertEquals(2, ContentClient.fetchJsonArray(app, "themes.json").length())
        // An absolute URL comes back unchanged, while a path with a leading slash is joined to
        // server.url, which this assertion shows ends in a slash.
        assertEquals("https://x.example/a.png", ContentClient.url(app, "https://x.example/a.png"))
        assertEquals(server.url + "files/a.png", ContentClient.url(app, "/files/a.png"))
    }

    @Test
    fun downloadWritesTheWholeFileWithProgress() {
        val progress = ArrayList<Int>()
        val dest = File(app.cacheDir, "dl/data.bin")
        // The callback gets a percentage; the file must arrive at its full 20000 bytes, the last
        // report must be 100, and the reports must never go down.
        ContentClient.download(app, "files/data.bin", dest) { progress.add(it) }
        assertEquals(20000, dest.length())
        assertEquals(100, progress.last())
        assertTrue(progress.zipWithNext().all { (a, b) -> a <= b })
    }

    @Test
    fun missingFileFailsAndLeavesNoPartialFile() {
        val dest = File(app.cacheDir, "dl/none.bin")
        try {
            ContentClient.download(app, "files/none.bin", dest)
            fail("expected IOException")
        } catch (e: IOException) {
            assertFalse(dest.exists())
            // A failed download must leave neither the destination file nor its .part file behind.
            assertFalse(File(dest.path + ".part").exists())
        }
        // A file beside the catalog folder is not served.
        val outside = File(dir.parentFile, dir.name + "-outside.json").apply { writeText("[]") }
        try {
            ContentClient.fetchText(app, "../" + outside.name)
            fail("expected IOException")
        } catch (e: IOException) {
        }
    }
}
