package tip

import android.view.View

/** The keyboard's on-screen tip; dismissing hides the one shown, if any. */
class TipManager private constructor() {
    private var tip: View? = null

    fun dismissTip() {
        tip?.visibility = View.GONE
        tip = null
    }

    companion object {
        private val INSTANCE = TipManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
