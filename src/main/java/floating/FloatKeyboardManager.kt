package floating

import board.BoardManager
import state.KeyboardState

/** Docks the keyboard or lets it float (narrower, inset from the screen edges). */
class FloatKeyboardManager private constructor() {
    fun setFloating(floating: Boolean) {
        KeyboardState.floatMode = floating
        BoardManager.getInputViewController()?.relayout()
    }

    companion object {
        private val INSTANCE = FloatKeyboardManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
