package type17ad

import ad.PageType

/**
 * Enter and exit PageType ad slots as single-constant enums; each oid is a getter.
 */
enum class Type17EnterAd : PageType {
    Instance;

    override val oid get() = "type17_enter"
}

enum class Type17ExitAd : PageType {
    Instance;

    override val oid get() = "type17_exit"
}
