package androidx.appcompat.app

import app.menu.ThemeListPanel
import panel.MenuActions

/** 21: the my-themes "add" card opens the app's theme list. */
class a_2(private val owner: Any, private val case: Int) : Runnable {
    override fun run() {
        if (case == 21) MenuActions.openThemes((owner as ThemeListPanel).context)
    }
}
