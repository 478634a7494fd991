package com.bralerix.ui.main.home2.data

/** One home banner: its image and the link a tap opens. */
data class HomeBannerItem(val picUrl: String?, val link: String? = null)
