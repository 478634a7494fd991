package shareit

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import base.BaseViewBindingFragment
import com.ikeyboard.theme.galaxy.rainbow.R

/** Tab 3 of the main screen, the user's downloads. */
class ShareItFragment : BaseViewBindingFragment<ViewBinding>() {
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        val view = TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setText(R.string.tab_my_download)
        }
        return ViewBinding { view }
    }
}
