package app.soundlist

import androidx.recyclerview.widget.GridLayoutManager
import com.ikeyboard.theme.galaxy.rainbow.R

class AdSpanSizeLookup(val fragment: SoundListFragment) : GridLayoutManager.SpanSizeLookup() {

    // Native ad items take the full row of the two-column grid
    override fun getSpanSize(position: Int): Int {
        // With a null adapter, or any view type other than the ad layout, each item takes one
        // column.
        return when (fragment.adapter?.getItemViewType(position)) {
            R.layout.native_ad_item -> 2
            else -> 1
        }
    }
}
