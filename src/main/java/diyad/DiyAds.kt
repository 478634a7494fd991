/*
 * Declares the placement ids used when entering and leaving the DIY creator.
 */
package diyad

import ad.PageType

object DiyEnterAd : PageType {
    override val oid = "diy_enter"
}

object DiyExitAd : PageType {
    override val oid = "diy_exit"
}
