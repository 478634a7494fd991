package panel

import android.view.View

/** Base of the keyboard's menu panels: keeps the root view that the host board inflated. */
open class MenuPanel(view: View) {
    @JvmField
    val root: View = view
}
