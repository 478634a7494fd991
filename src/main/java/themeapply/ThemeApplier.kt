package themeapply

import android.graphics.Bitmap
import com.bralerix.model.CustomTheme2
import com.bralerix.plugin.manager.App

/** A saved DIY theme: its id, its model ([ownerTheme]) and background. */
class ThemeState(val currentThemeId: String?, val ownerTheme: CustomTheme2, val background: Bitmap? = null)

/** Makes a saved DIY theme the keyboard's current theme (preference "current_theme" = "diy:<id>"). */
class ThemeApplier {
    object Holder {
        fun applyTheme(state: ThemeState) {
            App.getContext().getSharedPreferences(PREFS, 0).edit()
                .putString("current_theme", "diy:${state.currentThemeId}").apply()
        }
    }

    companion object {
        const val PREFS = "theme_apply"
    }
}
