/*
 * A list item wrapping one sticker-pack resource; its stickers sit two levels deep, in
 * res.stickerContent.stickerConfigs, where either level may be null.
 */
package com.bralerix.ui.list

import com.bralerix.data.model.Item
import com.bralerix.data.model.ResStickerElement

/** One sticker-pack resource row. */
class StickerResViewItem(val res: Res) : Item() {
    class Res(val stickerContent: StickerContent?)
    class StickerContent(val stickerConfigs: List<ResStickerElement>?)
}
