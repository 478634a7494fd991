package type13ad

import ad.PageType

/**
 * PageType ad slots for type13 enter and exit, each keyed by its oid.
 */
object Type13EnterAd : PageType {
    override val oid = "type13_enter"
}

object Type13ExitAd : PageType {
    override val oid = "type13_exit"
}
