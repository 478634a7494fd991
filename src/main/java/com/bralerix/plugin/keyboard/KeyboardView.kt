package com.bralerix.plugin.keyboard

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import content.ContentClient
import inputboard.InputBoard
import kotlin.concurrent.thread
import theme.Theme
import config.ThemeManager

/** The key area inside a keyboard preview: the keyboard's own rows in the colours of the previewed theme. */
class KeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val keys = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        addView(keys, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Shows the theme of [id] (null: the keyboard's applied theme). A theme the keyboard does not hold, or holds
     * without colours (a downloaded pack), is looked up in the online keyboard themes and shown once they come back.
     */
    fun show(id: String?) {
        val found = ThemeManager.Holder.INSTANCE.apply { loadThemes(null) }.allThemes().firstOrNull { matches(it, id) }
        paint(found)
        if (id == null || !found?.colors.isNullOrEmpty()) return
        thread {
            val online = runCatching { ContentClient.fetchJsonArray(context, "keyboard/themes.json") }.getOrNull()
                ?: return@thread
            val theme = (0 until online.length()).map { Theme.fromJson(online.getJSONObject(it)) }
                .firstOrNull { matches(it, id) } ?: return@thread
            Handler(Looper.getMainLooper()).post { paint(theme) }
        }
    }

    /** A theme is named by its key, or by a package ending in it (com.theme.galaxy is galaxy). */
    private fun matches(theme: Theme, id: String?) = id != null && (theme.key == id || theme.key == id.substringAfterLast('.'))

    private fun paint(theme: Theme?) {
        val applied = ThemeManager.Holder.INSTANCE
        fun color(name: String) = theme?.colors?.get(name) ?: applied.getColor(name, 0)
        setBackgroundColor(color("colorBackground"))
        InputBoard.fillRows(keys, color("colorKey"), color("colorSuggested"), false, null)
    }
}
