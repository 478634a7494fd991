package app.ui.home

import androidx.viewbinding.ViewBinding
import base.BaseViewBindingFragment

/** Base of the two forms of the home keyboard tab (tab 0 of the main screen). */
abstract class BaseKeyboardFragment<VB : ViewBinding> : BaseViewBindingFragment<VB>() {
    /** Shows the first page; the form with a scrollToTop does it there. */
    open fun scrollToFirstPage() = scrollToTop()
    open fun scrollToTop() {}
}
