package keyboard

import java.util.Locale

/** The keyboard's current input language. */
class LanguageState {
    var current: Locale? = Locale.getDefault()

    companion object {
        val instance = LanguageState()
    }
}
