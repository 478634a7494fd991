package sticker

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import base.BaseViewBindingFragment
import com.ikeyboard.theme.galaxy.rainbow.R

/** Tab 2 of the main screen, the sticker store ("key_source" argument: where it was opened from). */
class StickerStoreFragment : BaseViewBindingFragment<ViewBinding>() {
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        val view = TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setText(R.string.tab_sticker_store)
        }
        return ViewBinding { view }
    }
}
