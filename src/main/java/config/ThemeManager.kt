package config

import android.content.Context
import com.bralerix.plugin.manager.App
import diyconfig.DiyConfig
import java.io.File
import keyboardconfig.KeyboardConfig
import packageconfig.PackageConfig
import themeconfig.ThemeConfig

/** A keyboard theme: built in or online, an installed theme apk, a downloaded pack, or DIY. */
abstract class TTFConfig {
    /** Name or package that identifies the theme. */
    abstract val id: String?
}

/**
 * The keyboard theme registry: installed theme apks, downloaded packs (files/pack_themes),
 * DIY themes (files/diy_themes), asset themes (assets/themes) and the default. The applied theme
 * is kept in preferences.
 */
class ThemeManager private constructor() {
    private val context: Context get() = App.getContext()
    private val prefs get() = context.getSharedPreferences("keyboard_theme", Context.MODE_PRIVATE)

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
    }

    /** Where the pack of this package is downloaded to. */
    fun downloadFile(packageName: String) = File(context.filesDir, "pack_themes/$packageName.zip")

    fun downloadedPackages(): List<String> =
        File(context.filesDir, "pack_themes").list()?.map { it.removeSuffix(".zip") }?.sorted() ?: emptyList()

    private fun diyDir() = File(context.filesDir, "diy_themes")

    object Holder {
        val instance = ThemeManager()
    }

    companion object {
        private const val KEY_CURRENT = "current_theme"
        const val DEFAULT = "default"
    }
}
