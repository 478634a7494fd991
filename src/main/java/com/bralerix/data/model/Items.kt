package com.bralerix.data.model

import com.bralerix.model.app.Item as AppItem

/** Base type of every feed/list row. */
open class Item

/** Section title row (layout title_item). */
class TitleItem(val title: String = "") : Item()

/** Loading footer row (layout loading_item). */
class LoadingItem : Item()

/** Load-more row with its loading flag. */
class LoadingViewItem(val isLoading: Boolean) : Item()

/** Native-ad row holding the loaded ad; hasShow marks that it was shown once. */
class NativeAdItem(val ad: embeddedad.AdInfo?) : Item() {
    var hasShow = false
}

/** One sticker of a sticker pack. */
class ResStickerElement(val url: String?)

/** One recommended or promoted theme from the content server. */
class ThemePageItem(val pageItem: Page) : Item() {
    class Page(
        val key: String?,
        val name: String?,
        val pkgName: String?,
        val thumbUrl: String?,
        val thumbUrlGif: String? = null
    ) {
        fun toItem() = AppItem().also { it.key = key; it.name = name; it.pkgName = pkgName }
    }
}
