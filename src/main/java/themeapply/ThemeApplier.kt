package themeapply

import android.graphics.Bitmap
import com.bralerix.model.CustomTheme2
import config.ThemeManager
import diyconfig.DiyConfig

/** A saved DIY theme: its id, its model ([ownerTheme]) and background; [config] names it to the keyboard. */
class ThemeState(val currentThemeId: String?, val ownerTheme: CustomTheme2, val background: Bitmap? = null) {
    val config get() = DiyConfig(currentThemeId.orEmpty())
}

/** Makes a saved DIY theme the keyboard's current theme. */
class ThemeApplier {
    object Holder {
        fun applyTheme(state: ThemeState) = ThemeManager.Holder.instance.applyTheme(state.config)
    }
}
