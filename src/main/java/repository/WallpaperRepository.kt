/*
 * Fetches catalog JSON from the content server on the IO dispatcher and maps it to categories,
 * wallpapers, puzzle templates and pack types. Image paths are rewritten to server URLs, and
 * wallpapers whose keys are stored as unlocked are marked as unlocked.
 */
package repository

import android.content.Context
import app.AppHolder
import com.bralerix.data.model.wallpaper.State
import com.bralerix.data.model.wallpaper.Wallpaper
import com.bralerix.ui.maker.data.InsStoryTemplate
import content.ContentClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import org.json.JSONArray
import org.json.JSONObject

/**
 * Wallpaper data from the content server (catalog paths wallpaper/…, puzzle/templates.json);
 * unlocked wallpaper keys are kept in preferences. Failed fetches give empty results.
 */
object WallpaperRepository {

    class Category(val key: String?, val title: String?)

    private const val UNLOCKED = "unlocked_wallpapers"

    private val context get() = AppHolder.getInstance().getContext()
    private val prefs get() = context.getSharedPreferences("wallpaper", Context.MODE_PRIVATE)

    suspend fun getCategories(): List<Category> =
        objects(text("wallpaper/categories.json")).map {
            Category(it.optString("key"), it.optString("title"))
        }

    suspend fun getWallpapers(categoryKey: String): List<Wallpaper> =
        objects(text("wallpaper/category/$categoryKey.json")).map { withUnlock(Wallpaper.from(resolved(it))) }

    /**
     * Gives null when the fetch fails. The text is parsed directly here, so a JSONException from
     * malformed text reaches the caller.
     */
    suspend fun getWallpaper(key: String): Wallpaper? =
        text("wallpaper/detail/$key.json")?.let { withUnlock(Wallpaper.from(resolved(JSONObject(it)))) }

    suspend fun getTemplates(): List<InsStoryTemplate> =
        objects(text("puzzle/templates.json")).map(::resolved).map {
            // A template without slots gets 1.
            InsStoryTemplate(it.optString("key"), it.optString("thumbUrl"), it.optString("frameUrl"), it.optInt("slots", 1))
        }

    /** The kind of a pack's wallpaper ("static", "parallax", "gravity", "video"), or null on failure. */
    suspend fun getPackType(packKey: String): String? =
        text("wallpaper/pack/$packKey.json")?.let { JSONObject(it).optString("type", "static") }

    /** Downloads an image (URL or catalog path) to dest; null on failure. */
    suspend fun download(url: String?, dest: File): File? = withContext(Dispatchers.IO) {
        try {
            // A null url returns null before any request is made. Only IOException is caught;
            // other exceptions reach the caller.
            ContentClient.download(context, url ?: return@withContext null, dest)
        } catch (e: IOException) {
            null
        }
    }

    fun saveUnlockedWallpaper(wallpaper: Wallpaper?) {
        wallpaper ?: return
        // A new set is written with the key added, so the stored set is never changed in place; a
        // key already present leaves the set as it was.
        prefs.edit().putStringSet(UNLOCKED, unlockedKeys() + wallpaper.key).apply()
    }

    fun isUnlocked(key: String?) = key != null && key in unlockedKeys()

    /**
     * The non-null assertion relies on the default being returned when nothing is stored.
     */
    private fun unlockedKeys(): Set<String> = prefs.getStringSet(UNLOCKED, emptySet())!!

    /**
     * Unlocked wallpapers get a copy with State(1); the others keep the catalog's state.
     */
    private fun withUnlock(w: Wallpaper) = if (isUnlocked(w.key)) w.copy(state = State(1)) else w

    /** The catalog's image paths (thumbUrl, imageUrl, frameUrl) as URLs of the content server. */
    private fun resolved(json: JSONObject) = json.apply {
        // Changes and returns the same object; empty or absent fields are skipped, so they are not
        // added.
        for (name in listOf("thumbUrl", "imageUrl", "frameUrl")) {
            optString(name).takeIf { it.isNotEmpty() }?.let { put(name, ContentClient.url(context, it)) }
        }
    }

    private suspend fun text(path: String): String? = withContext(Dispatchers.IO) {
        try {
            ContentClient.fetchText(context, path)
        } catch (e: IOException) {
            null
        }
    }

    private fun objects(text: String?): List<JSONObject> = try {
        // Null text from a failed fetch gives an empty list. Any parse error, including a
        // non-object element, also gives an empty list and drops the whole catalog.
        val array = JSONArray(text ?: return emptyList())
        List(array.length()) { array.getJSONObject(it) }
    } catch (e: Exception) {
        emptyList()
    }
}
