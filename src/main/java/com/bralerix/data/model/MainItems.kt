package com.bralerix.data.model

import com.bralerix.ui.main.home2.data.HomeBannerItem

/** The "more" row of a recommendation list. */
class MoreViewItem : Item()

/** Header row of the theme list: two promoted themes and the banner carousel. */
class ThemeTopItem(val themeList: List<ThemePageItem>, val bannerData: BannerData) : Item() {
    /** Banners, moved on every [intervalTime] seconds. */
    class BannerData(val intervalTime: Int, val bannerList: List<HomeBannerItem>?)
}
