package theme

import android.content.Context
import android.content.SharedPreferences
import download.DownloadedTheme
import java.util.WeakHashMap
import org.json.JSONArray

/**
 * The keyboard's themes and the colours of the one applied. Asset themes ship in
 * assets/keyboard_themes.json; custom, local and downloaded themes are kept in preferences
 * ("keyboard_themes": JSON lists under "custom", "local", "downloaded"; the applied key under "current").
 */
class ThemeManager private constructor() {
    object Holder {
        @JvmField
        val INSTANCE = ThemeManager()
    }

    @JvmField val customThemes = ArrayList<Theme>()
    @JvmField val localThemes = ArrayList<Theme>()
    @JvmField val assetThemes = ArrayList<Theme>()
    private val downloaded = ArrayList<DownloadedTheme>()
    private val listeners = WeakHashMap<ThemeChangeNotifier.Listener, Boolean>()
    private var context: Context? = null
    private var current: Theme? = null

    private val prefs: SharedPreferences?
        get() = context?.getSharedPreferences("keyboard_themes", Context.MODE_PRIVATE)

    fun attach(context: Context) {
        this.context = context.applicationContext ?: context
        loadThemes(null)
    }

    /** The colour [key] of the applied theme (the first asset theme when none was chosen). */
    fun getColor(key: String, defaultColor: Int) = current?.colors?.get(key) ?: defaultColor

    fun getDownloadedThemes(): List<DownloadedTheme> = downloaded

    /** Panels are held weakly: a closed panel goes away with its board. */
    fun addListener(listener: ThemeChangeNotifier.Listener) {
        listeners[listener] = true
    }

    /** Reads the lists again, then runs [done] and tells the listeners. */
    fun loadThemes(done: Runnable?) {
        val context = context ?: return
        val prefs = prefs!!
        assetThemes.clear()
        if (context.assets.list("")?.contains(ASSET) == true) {
            read(context.assets.open(ASSET).bufferedReader().use { it.readText() }) { assetThemes.add(Theme.fromJson(it)) }
        }
        customThemes.clear()
        read(prefs.getString("custom", null)) { customThemes.add(Theme.fromJson(it)) }
        localThemes.clear()
        read(prefs.getString("local", null)) { localThemes.add(Theme.fromJson(it)) }
        downloaded.clear()
        read(prefs.getString("downloaded", null)) { downloaded.add(DownloadedTheme.fromJson(it)) }
        // Theme packs downloaded on the theme detail page are kept by the app's registry, by package name.
        config.ThemeManager.Holder.instance.downloadedPackages().filter { pkg -> downloaded.none { it.key == pkg } }
            .forEach { downloaded.add(DownloadedTheme(it, it, emptyMap(), null)) }
        val key = prefs.getString("current", null)
        current = (customThemes + localThemes + assetThemes + downloaded).firstOrNull { it.key == key }
            ?: assetThemes.firstOrNull()
        done?.run()
        // toTypedArray, not toList: a listener may be collected while the weak keys are copied.
        listeners.keys.toTypedArray().forEach { it.onThemesChanged() }
    }

    /** Makes [theme] the applied one; an online theme is kept among the downloaded themes. */
    fun applyTheme(theme: Theme) {
        val prefs = prefs ?: return
        val edit = prefs.edit().putString("current", theme.key)
        val known = customThemes + localThemes + assetThemes + downloaded
        if (known.none { it.key == theme.key }) {
            downloaded.add(DownloadedTheme(theme.key, theme.name, theme.colors, theme.preview))
            edit.putString("downloaded", JSONArray(downloaded.map { it.toJson() }).toString())
        }
        edit.apply()
        current = theme
        listeners.keys.toTypedArray().forEach { it.onThemesChanged() }
    }

    private fun read(json: String?, add: (org.json.JSONObject) -> Unit) {
        val array = JSONArray(json ?: return)
        for (i in 0 until array.length()) add(array.getJSONObject(i))
    }

    private companion object {
        const val ASSET = "keyboard_themes.json"
    }
}
