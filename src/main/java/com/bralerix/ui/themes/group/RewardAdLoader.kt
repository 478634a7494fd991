package com.bralerix.ui.themes.group

import ad.PageType

/** Rewarded ad of the theme-pack screen. */
object RewardAdLoader : PageType {
    override val oid = "theme_pack_reward"
    override val rewarded get() = true
    fun preload(activity: android.app.Activity) = load(activity)
}
