/*
 * Writes a set of JSON catalog files and one generated PNG into a temporary directory, serves that
 * directory with ContentServer, and stores the server's URL under ContentClient.PREF_SERVER_URL in
 * the app's default preferences. The files map links the category list, the detail files and the
 * packs to the two wallpaper records W1 and W2, and all of them use one image path. waitUntil
 * polls a condition while draining the Robolectric main looper, so that work finishing on other
 * threads can post its results.
 */
package maker

import android.content.Context
import android.os.Looper
import backend.content.ContentServer
import content.ContentClient
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The wallpaper tests' catalog on the content-server stand-in, and a wait on the main looper. */
object WallpaperCatalog {
    /**
     * W1 and W2 appear inside the hot category list and again as their own detail files, so a list
     * entry and its detail carry the same fields; only W2 is locked and only W1 has an author.
     */
    private const val W1 = """{"key":"w1","title":"Blue","thumbUrl":"files/w.png","imageUrl":"files/w.png","author":"Ann"}"""
    private const val W2 = """{"key":"w2","title":"Night","thumbUrl":"files/w.png","imageUrl":"files/w.png","locked":true}"""
    /**
     * Keys are paths relative to the served directory; every image URL here names files/w.png,
     * which serve writes itself.
     */
    val files = mapOf(
        "wallpaper/categories.json" to """[{"key":"hot","title":"Hot"},{"key":"live","title":"Live"}]""",
        "wallpaper/category/hot.json" to "[$W1,$W2]",
        "wallpaper/detail/w1.json" to W1,
        "wallpaper/detail/w2.json" to W2,
        "wallpaper/pack/p1.json" to """{"type":"parallax"}""",
        "pack/p1.json" to """{"key":"p1","title":"Pack","lock":{"type":2},"wallContent":{"imageUrl":"files/w.png"}}""",
        "puzzle/templates.json" to """[{"key":"t1","thumbUrl":"files/w.png","frameUrl":"files/w.png","slots":2}]""",
        "promotion/partner_entry.json" to """{"creative":{"src":"files/w.png"},"link":"https://partner.example/offer"}"""
    )

    /**
     * A caller may pass another map, but files/w.png is written after the map's files, so a map
     * entry at that path is replaced by the image.
     */
    fun serve(files: Map<String, String> = this.files): ContentServer {
        val dir = Files.createTempDirectory("catalog").toFile()
        // Paths such as wallpaper/category/hot.json need their parent folders made before
        // writeText can create the file.
        for ((path, text) in files) File(dir, path).apply { parentFile?.mkdirs() }.writeText(text)
        // Writes a real 4 by 8 PNG, so code that loads images receives decodable bytes.
        ImageIO.write(BufferedImage(4, 8, BufferedImage.TYPE_INT_RGB), "png", File(dir, "files/w.png").apply { parentFile?.mkdirs() })
        val server = ContentServer(dir).start()
        val app = RuntimeEnvironment.getApplication()
        // The name packageName + "_preferences" is the file that PreferenceManager's default
        // preferences use; commit writes synchronously, so the URL is stored before serve returns.
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString(ContentClient.PREF_SERVER_URL, server.url).commit()
        return server
    }

    fun waitUntil(what: String, condition: () -> Boolean) {
        // The deadline is five seconds of wall-clock time, not looper time.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            // idle runs every main-looper task posted so far, including results posted back from
            // background threads, before the condition is read.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The condition is tested before the deadline, so a condition that turns true right at
            // the deadline still passes; on timeout, check throws IllegalStateException naming
            // what.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }
}
