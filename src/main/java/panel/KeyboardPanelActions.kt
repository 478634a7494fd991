package panel

import app.menu.ClipboardPanel
import app.menu.ThemeListPanel
import state.KeyboardState
import config.ThemeManager

/** Whether the keyboard floats. */
object KeyboardFloat {
    @JvmStatic
    fun isFloating() = KeyboardState.isFloatMode()
}

/** 24: the custom row's "more" card opens the DIY maker, where custom themes are made and listed. */
class CustomThemesMoreAction(private val owner: Any, private val case: Int) : Runnable {
    override fun run() {
        if (case == 24) MenuActions.openDiy((owner as ThemeListPanel).context)
    }
}

/** 22: a bound clipboard row starts closed, its text in the theme's colour; 23: the store card opens the theme list. */
class KeyboardPanelActions(private val owner: Any, private val case: Int) : Runnable {
    override fun run() {
        when (case) {
            22 -> (owner as ClipboardPanel.ClipboardViewHolder).apply {
                itemLayout.translationX = 0f
                contentText.setTextColor(ThemeManager.Holder.INSTANCE.getColor("colorSuggested", contentText.currentTextColor))
            }
            23 -> MenuActions.openThemes((owner as ThemeListPanel).context)
        }
    }
}
