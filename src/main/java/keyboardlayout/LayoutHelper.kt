package keyboardlayout

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches the page root: when the visible window shrinks by more than a quarter of the screen the
 * soft keyboard is up (onLayoutReady); when it grows back, onLayoutHidden. Registers itself.
 */
class LayoutHelper(val view: View, private val statusBarHeight: Int) : ViewTreeObserver.OnGlobalLayoutListener {
    interface Listener {
        fun onLayoutReady()
        fun onLayoutHidden()
    }

    val listeners: MutableList<Listener> = ArrayList()
    private var shown = false

    init {
        view.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val frame = Rect()
        view.getWindowVisibleDisplayFrame(frame)
        val screen = view.rootView.height
        val covered = screen - (frame.bottom - frame.top) - statusBarHeight
        val nowShown = screen > 0 && covered > screen / 4
        if (nowShown == shown) return
        shown = nowShown
        listeners.toList().forEach { if (nowShown) it.onLayoutReady() else it.onLayoutHidden() }
    }
}
