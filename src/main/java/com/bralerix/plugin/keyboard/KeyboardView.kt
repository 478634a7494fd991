package com.bralerix.plugin.keyboard

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import inputboard.InputBoard
import kotlin.concurrent.thread
import theme.Theme
import theme.ThemeChangeNotifier
import config.ThemeManager

/** The key area inside a keyboard preview: the keyboard's own rows in the colours of the previewed theme. */
class KeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), ThemeChangeNotifier.Listener {
    private var id: String? = null
    private val keys = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        addView(keys, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        ThemeManager.Holder.INSTANCE.addListener(this)
    }

    /**
     * Shows the theme of [id] (null: the keyboard's applied theme, painted again when another is applied). A theme
     * the keyboard does not hold is looked up in the online keyboard themes and shown once they come back.
     */
    fun show(id: String?) {
        this.id = id
        val registry = ThemeManager.Holder.INSTANCE.apply { loadThemes(null) }
        val found = registry.allThemes().firstOrNull { registry.matches(it, id) }
        paint(found)
        if (id == null || found != null) return
        thread {
            val theme = registry.findOnlineTheme(id) ?: return@thread
            Handler(Looper.getMainLooper()).post { paint(theme) }
        }
    }

    override fun onThemesChanged() {
        if (id == null) paint(null)
    }

    private fun paint(theme: Theme?) {
        val applied = ThemeManager.Holder.INSTANCE
        fun color(name: String) = theme?.let { applied.colorOf(it, name) } ?: applied.getColor(name, 0)
        setBackgroundColor(color("colorBackground"))
        InputBoard.fillRows(keys, color("colorKey"), color("colorSuggested"), false, null)
    }
}
