/*
 * Receives the picks made on the DIY resource pages, one callback per page; DiyResPageFragment
 * reaches it by casting its host activity. Only the background callback takes a non-null item.
 */
package createtheme

import com.quaberia.diy.theme.res.bg.model.DiyBgSelectItem
import com.quaberia.diy.theme.res.button.model.DiyButtonItem
import com.quaberia.diy.theme.res.effect.ButtonEffectItem
import com.quaberia.diy.theme.res.font.model.DiyFontInfoItem
import com.quaberia.diy.theme.res.sound.model.DiySoundItem

/** Picks made on the DIY resource pages. */
interface DiyCreateListener {
    fun onBackgroundSelected(item: DiyBgSelectItem)
    fun onButtonSelected(item: DiyButtonItem?)
    fun onFontSelected(item: DiyFontInfoItem?)
    fun onEffectSelected(item: ButtonEffectItem?)
    fun onSoundSelected(item: DiySoundItem?)
}
