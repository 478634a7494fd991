package applyad

import ad.PageType

/** Enter ad of the apply/tryout page. */
object ApplyEnterAd : PageType {
    override val oid = "apply_enter"
}

/** Exit ad of the apply/tryout page. */
object ApplyExitAd : PageType {
    override val oid = "apply_exit"
}

/** Ad shown after the keyboard is activated, pop style. */
object ActivatePopStyleAd : PageType {
    override val oid = "activate_pop_style"
}

/** Ad shown after the keyboard is activated, default style. */
object ActivateDefaultAd : PageType {
    override val oid = "activate_default"
}
