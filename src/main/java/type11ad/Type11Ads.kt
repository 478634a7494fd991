package type11ad

import ad.PageType

/**
 * PageType ad slots for type11 enter and exit, each keyed by its oid.
 */
object Type11EnterAd : PageType {
    override val oid = "type11_enter"
}

object Type11ExitAd : PageType {
    override val oid = "type11_exit"
}
