package panel

import app.menu.ThemeListPanel

/** 21: the my-themes "add" card opens the app's theme list. */
class MyThemesAddAction(private val owner: Any, private val case: Int) : Runnable {
    override fun run() {
        if (case == 21) MenuActions.openThemes((owner as ThemeListPanel).context)
    }
}
