package config

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import colors.ColorUtils
import com.bralerix.model.CustomTheme2
import com.bralerix.plugin.manager.App
import content.ContentClient
import diyconfig.DiyConfig
import download.DownloadedTheme
import java.io.File
import java.util.WeakHashMap
import keyboardconfig.KeyboardConfig
import org.json.JSONArray
import packageconfig.PackageConfig
import theme.Theme
import theme.ThemeChangeNotifier
import themeconfig.ThemeConfig
import themesave.ThemeSaver

/** A keyboard theme: built in or online, an installed theme apk, a downloaded pack, or DIY. */
abstract class TTFConfig {
    /** Name or package that identifies the theme. */
    abstract val id: String?
}

/**
 * The keyboard theme registry of the app and the keyboard: installed theme apks, downloaded packs
 * (files/pack_themes), DIY themes (files/diy_themes), asset themes (assets/themes) and the default.
 * The applied theme is kept in preferences. The keyboard sees the themes with their colours: the
 * DIY themes as its custom themes, the themes of assets/keyboard_themes.json as its asset themes,
 * and the local and downloaded (online) themes kept in preferences ("keyboard_themes": JSON lists
 * under "local" and "downloaded").
 */
class ThemeManager private constructor() {
    private val context: Context get() = App.getContext()
    private val prefs get() = context.getSharedPreferences("keyboard_theme", Context.MODE_PRIVATE)
    private val keyboardPrefs get() = context.getSharedPreferences("keyboard_themes", Context.MODE_PRIVATE)

    @JvmField val customThemes = ArrayList<Theme>()
    @JvmField val localThemes = ArrayList<Theme>()
    @JvmField val assetThemes = ArrayList<Theme>()
    private val downloaded = ArrayList<DownloadedTheme>()
    private val listeners = WeakHashMap<ThemeChangeNotifier.Listener, Boolean>()
    private var current: Theme? = null

    val currentTheme: TTFConfig?
        get() {
            val value = prefs.getString(KEY_CURRENT, null) ?: return null
            val name = value.substringAfter(':')
            return when (value.substringBefore(':')) {
                "keyboard" -> KeyboardConfig(name)
                "package" -> PackageConfig(name)
                "diy" -> DiyConfig(name)
                else -> ThemeConfig(name)
            }
        }

    fun getDefaultTheme(context: Context): TTFConfig? = ThemeConfig(DEFAULT)

    fun findInstalledTheme(name: String): TTFConfig? = try {
        context.packageManager.getPackageInfo(name, 0)
        KeyboardConfig(name)
    } catch (e: Exception) {
        null
    }

    fun findDownloadedTheme(name: String): TTFConfig? =
        if (name.isNotEmpty() && downloadFile(name).exists()) PackageConfig(name) else null

    fun findLocalTheme(name: String): TTFConfig? =
        if (name.isNotEmpty() && File(diyDir(), name).exists()) DiyConfig(name) else null

    fun findAssetTheme(name: String): TTFConfig? =
        if (context.assets.list("themes")?.contains(name) == true) ThemeConfig(name) else null

    fun getLocalThemes(): List<DiyConfig> =
        diyDir().list()?.sorted()?.map { DiyConfig(it) } ?: emptyList()

    fun isApplied(name: String) = currentTheme?.id == name

    fun applyTheme(theme: TTFConfig) {
        val type = when (theme) {
            is KeyboardConfig -> "keyboard"
            is PackageConfig -> "package"
            is DiyConfig -> "diy"
            else -> "theme"
        }
        prefs.edit().putString(KEY_CURRENT, "$type:${theme.id}").apply()
        loadThemes(null)
    }

    /** Where the pack of this package is downloaded to. */
    fun downloadFile(packageName: String) = File(context.filesDir, "pack_themes/$packageName.zip")

    fun downloadedPackages(): List<String> =
        File(context.filesDir, "pack_themes").list()?.map { it.removeSuffix(".zip") }?.sorted() ?: emptyList()

    private fun diyDir() = File(context.filesDir, "diy_themes")

    /** The colour [key] of the applied theme (the first asset theme when the keyboard knows none applied). */
    fun getColor(key: String, defaultColor: Int) = colorOf(current, key) ?: defaultColor

    /** The colour [key] of [theme]; the default (first asset) theme's where [theme] has none. */
    fun colorOf(theme: Theme?, key: String) = theme?.colors?.get(key) ?: assetThemes.firstOrNull()?.colors?.get(key)

    /** A theme is named by its key, or by a package ending in it (com.theme.galaxy is galaxy). */
    fun matches(theme: Theme, id: String?) = id != null && (theme.key == id || theme.key == id.substringAfterLast('.'))

    /** The online keyboard theme (keyboard/themes.json) named [id]; null when offline or unlisted. Not on the main thread. */
    fun findOnlineTheme(id: String): Theme? {
        val online = runCatching { ContentClient.fetchJsonArray(context, "keyboard/themes.json") }.getOrNull() ?: return null
        return (0 until online.length()).map { Theme.fromJson(online.getJSONObject(it)) }.firstOrNull { matches(it, id) }
    }

    /** Keeps the pack [pkg], just downloaded, under the name and colours of its online keyboard theme; an unlisted one under [name]. */
    fun addDownloadedPack(pkg: String, name: String) {
        val theme = findOnlineTheme(pkg) ?: Theme(pkg, name.ifEmpty { pkg }, emptyMap())
        val list = JSONArray(keyboardPrefs.getString("downloaded", null) ?: "[]")
        keyboardPrefs.edit().putString("downloaded", list.put(DownloadedTheme(pkg, theme.name, theme.colors, theme.preview).toJson()).toString()).apply()
    }

    /** The background image of the applied DIY theme; null for other themes. */
    fun getBackgroundImage(): Bitmap? =
        (currentTheme as? DiyConfig)?.let { config -> findBackground(config.name)?.let { BitmapFactory.decodeFile(it.path) } }

    /** The applied DIY theme with its font, key style, effect and sound; null for other themes. */
    fun getDiyTheme(): CustomTheme2? = (currentTheme as? DiyConfig)?.let { ThemeSaver.load(context, it.name, false)?.ownerTheme }

    /** The background image file of the DIY theme [id]; null when it has none. */
    fun findBackground(id: String) = File(diyDir(), "$id/bg.png").takeIf { it.exists() }

    /** The keyboard's theme [key], after the lists are read again. */
    fun findTheme(key: String): Theme? {
        loadThemes(null)
        return allThemes().firstOrNull { it.key == key }
    }

    fun getDownloadedThemes(): List<DownloadedTheme> = downloaded

    /** Every theme the keyboard holds: custom, local, asset and downloaded. */
    fun allThemes(): List<Theme> = customThemes + localThemes + assetThemes + downloaded

    /** Panels are held weakly: a closed panel goes away with its board. */
    fun addListener(listener: ThemeChangeNotifier.Listener) {
        listeners[listener] = true
    }

    fun removeListener(listener: ThemeChangeNotifier.Listener) {
        listeners.remove(listener)
    }

    /** Reads the lists again, then runs [done] and tells the listeners. */
    fun loadThemes(done: Runnable?) {
        assetThemes.clear()
        if (context.assets.list("")?.contains(ASSET) == true) {
            read(context.assets.open(ASSET).bufferedReader().use { it.readText() }) { assetThemes.add(Theme.fromJson(it)) }
        }
        customThemes.clear()
        getLocalThemes().forEach { config -> diyTheme(config.name)?.let { customThemes.add(it) } }
        localThemes.clear()
        read(keyboardPrefs.getString("local", null)) { localThemes.add(Theme.fromJson(it)) }
        downloaded.clear()
        read(keyboardPrefs.getString("downloaded", null)) { downloaded.add(DownloadedTheme.fromJson(it)) }
        // Theme packs kept without an entry: by package name, in the default colours.
        downloadedPackages().filter { pkg -> downloaded.none { it.key == pkg } }
            .forEach { downloaded.add(DownloadedTheme(it, it, emptyMap(), null)) }
        val key = currentTheme?.id
        current = allThemes().firstOrNull { it.key == key }
            ?: assetThemes.firstOrNull()
        done?.run()
        // toTypedArray, not toList: a listener may be collected while the weak keys are copied.
        listeners.keys.toTypedArray().forEach { it.onThemesChanged() }
    }

    /** Makes [theme] the applied one; an online theme is kept among the downloaded themes. */
    fun applyTheme(theme: Theme) {
        if (theme in customThemes) return applyTheme(DiyConfig(theme.key))
        val known = localThemes + assetThemes + downloaded
        if (known.none { it.key == theme.key }) {
            downloaded.add(DownloadedTheme(theme.key, theme.name, theme.colors, theme.preview))
            keyboardPrefs.edit().putString("downloaded", JSONArray(downloaded.map { it.toJson() }).toString()).apply()
        }
        applyTheme(ThemeConfig(theme.key))
    }

    /** A saved DIY theme as the keyboard wears it: its key opacity and its text colour. */
    private fun diyTheme(id: String): Theme? = ThemeSaver.load(context, id, false)?.ownerTheme?.let {
        Theme(id, id, mapOf("colorBackground" to Color.DKGRAY, "colorKey" to ColorUtils.withAlpha(it.keyBorderOpacity / 3, Color.WHITE),
            "colorSuggested" to ColorUtils.withAlpha(it.textAlpha, it.textColor)))
    }

    private fun read(json: String?, add: (org.json.JSONObject) -> Unit) {
        val array = JSONArray(json ?: return)
        for (i in 0 until array.length()) add(array.getJSONObject(i))
    }

    object Holder {
        @JvmField
        val INSTANCE = ThemeManager()
        val instance get() = INSTANCE
    }

    companion object {
        private const val KEY_CURRENT = "current_theme"
        private const val ASSET = "keyboard_themes.json"
        const val DEFAULT = "default"
    }
}
