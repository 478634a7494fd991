package panel

import app.menu.ThemeListPanel
import com.bralerix.menu.model.KeyboardThemeItem
import com.kika.modulesystem.workman.Callback
import theme.Theme

/** 18: puts the fetched online themes after the store card of the panel's online row. */
class OnlineThemesCallback(private val owner: Any, private val case: Int) : Callback {
    override fun onResult(result: Any?) {
        if (case != 18) return
        val panel = owner as ThemeListPanel
        (result as? List<*>)?.filterIsInstance<Theme>()?.forEach { panel.onlineThemes.add(KeyboardThemeItem(it)) }
        panel.onlineAdapter.notifyDataSetChanged()
    }
}
