package sound

import android.graphics.drawable.Drawable
import com.bralerix.plugin.manager.App
import config.TTFConfig
import keyboardconfig.KeyboardConfig

/** The applied keyboard theme as the sound pages see it. */
class ThemeManager private constructor() {

    val themeConfig: ThemeConfig?
        get() = config.ThemeManager.Holder.instance.currentTheme?.let { ThemeConfig(it) }

    class ThemeConfig(private val theme: TTFConfig) {
        /** Only an installed theme apk brings its own key sound ("Theme.Sound"). */
        val isSoundOn: Boolean get() = theme is KeyboardConfig

        /** The theme apk's icon; null for other themes. */
        fun getIcon(): Drawable? = if (theme !is KeyboardConfig) null else
            runCatching { App.getContext().packageManager.getApplicationIcon(theme.id ?: "") }.getOrNull()
    }

    companion object {
        private val instance = ThemeManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
