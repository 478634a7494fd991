/*
 * Persists DIY keyboard themes in two steps. First, saveTheme writes a theme's settings as JSON
 * and its background as PNG and returns a ThemeState. Then save records the id in a
 * shared-preferences string set per type. load rebuilds a CustomTheme2 from that JSON, and
 * savedThemes lists the recorded ids. save refuses ids whose JSON file is missing, so saveTheme
 * must come first.
 */
package themesave

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bralerix.model.CustomTheme2
import com.quaberia.diy.theme.complete.model.DiyCompleteTheme
import com.quaberia.diy.theme.res.effect.ButtonEffectItem
import org.json.JSONObject
import themeapply.ThemeState
import java.io.File

/** Stores DIY themes under files/diy_themes/<id>/ (theme.json and bg.png) and lists the saved ones. */
object ThemeSaver {
    private const val PREFS = "diy_themes"

    fun themeDir(context: Context, id: String) = File(context.filesDir, "diy_themes/$id")

    /** Writes the theme's files; null when they cannot be written. */
    fun saveTheme(context: Context, complete: DiyCompleteTheme): ThemeState? = try {
        val theme = complete.theme ?: CustomTheme2()
        // A theme without an id gets diy_ plus the current time in milliseconds, and that time is
        // also stored as its timestamp.
        if (theme.id.isEmpty()) {
            theme.timeStamp = System.currentTimeMillis()
            theme.id = "diy_${theme.timeStamp}"
        }
        // The directory is created before anything is written into it. The adjusted bitmap wins
        // over the original, and with neither no bg.png is written.
        val dir = themeDir(context, theme.id).apply { mkdirs() }
        (complete.adjustImageBitmap ?: complete.imageBitmap)?.let { bmp ->
            File(dir, "bg.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val json = JSONObject().put("id", theme.id).put("timeStamp", theme.timeStamp).put("blur", theme.blur)
            .put("opacity", theme.keyBorderOpacity).put("style", theme.keyBorderStyle)
            .put("textColor", theme.textColor).put("textAlpha", theme.textAlpha)
            .put("fontName", theme.fontName).put("fontPath", theme.fontPath).put("sound", theme.sound)
            .put("effect", theme.buttonEffect?.type ?: 0).put("frames", theme.buttonEffect?.frames ?: 0)
        File(dir, "theme.json").writeText(json.toString())
        ThemeState(theme.id, theme)
    } catch (e: Exception) {
        // Any failure here, including a failed write, ends as null instead of an exception.
        null
    }

    /** Reads a theme written by [saveTheme] (its background only [withBackground]); null when there is none. */
    fun load(context: Context, id: String, withBackground: Boolean = true): ThemeState? {
        val file = File(themeDir(context, id), "theme.json")
        if (!file.exists()) return null
        // Unlike saveTheme, a malformed or unreadable file throws from here rather than returning
        // null.
        val json = JSONObject(file.readText())
        val theme = CustomTheme2().apply {
            this.id = id
            timeStamp = json.optLong("timeStamp")
            blur = json.optInt("blur")
            // These defaults apply when a field is absent: opacity and textAlpha 255, style 1 and
            // 6 effect frames. Empty strings become null.
            keyBorderOpacity = json.optInt("opacity", 255)
            setKeyBorderStyle(json.optInt("style", 1), null)
            textColor = json.optInt("textColor")
            textAlpha = json.optInt("textAlpha", 255)
            fontName = json.optString("fontName").ifEmpty { null }
            fontPath = json.optString("fontPath").ifEmpty { null }
            sound = json.optString("sound").ifEmpty { null }
            buttonEffect = ButtonEffectItem(json.optInt("effect"), frames = json.optInt("frames", 6))
        }
        val bg = File(themeDir(context, id), "bg.png")
        return ThemeState(id, theme, if (withBackground && bg.exists()) BitmapFactory.decodeFile(bg.path) else null)
    }

    /** Adds a written theme to the saved DIY themes; false when its files are missing. */
    fun save(context: Context, type: String, themeId: String, timeStamp: String): Boolean {
        if (themeId.isEmpty() || !File(themeDir(context, themeId), "theme.json").exists()) return false
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The plus builds a new set, so the stored set is not edited in place, and adding an id
        // that is already present changes nothing.
        val saved = prefs.getStringSet(type, emptySet())!! + themeId
        prefs.edit().putStringSet(type, saved).putString("$themeId.time", timeStamp).apply()
        return true
    }

    fun savedThemes(context: Context, type: String): Set<String> =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(type, emptySet())!!
}
