package panel

import app.menu.ThemeListPanel

/** 22: the my-themes "more" card opens the app's theme list. */
class MyThemesMoreAction(private val owner: Any, private val case: Int) : Runnable {
    override fun run() {
        if (case == 22) MenuActions.openThemes((owner as ThemeListPanel).context)
    }
}

/** 26: the customize card opens the DIY maker. */
class CustomizeCardAction(private val owner: Any, private val case: Int) : Runnable {
    override fun run() {
        if (case == 26) MenuActions.openDiy((owner as ThemeListPanel).context)
    }
}
