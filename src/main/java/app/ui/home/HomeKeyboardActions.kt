package app.ui.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/** Callback of the home pages; case 13: reload the pages of the home keyboard tab. */
class HomeKeyboardActions(private val owner: Any, private val case: Int) : () -> Unit {
    override fun invoke() {
        when (case) {
            13 -> ViewModelProvider(owner as Fragment).get(KeyboardHomeViewModel::class.java).loadPages()
        }
    }
}
