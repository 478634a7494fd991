/*
 * Supplies TabLayoutMediator with a custom view for each DIY tab, inflated from diy_tab_item, with
 * the label taken by position from the diy_tab_names array.
 */
package createtheme

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ikeyboard.theme.galaxy.rainbow.R

/** Gives each DIY tab its custom view (icon, label, indicator); the first tab starts selected. */
class DiyTabMediator(private val context: Context, private val tabLayout: TabLayout) :
    TabLayoutMediator.TabConfigurationStrategy {

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val view = LayoutInflater.from(context).inflate(R.layout.diy_tab_item, tabLayout, false)
        val names = context.resources.getStringArray(R.array.diy_tab_names)
        // A position past the end of the array gets an empty label.
        view.findViewById<TextView>(R.id.tvTabName).text = names.getOrElse(position) { "" }
        // Only the starting look is set here: tab 0 is marked selected and shows its indicator,
        // and nothing in this class changes either when the selection moves.
        view.findViewById<AppCompatImageView>(R.id.ivCompat).isSelected = position == 0
        view.findViewById<android.view.View>(R.id.indicator).visibility =
            if (position == 0) android.view.View.VISIBLE else android.view.View.GONE
        tab.customView = view
    }
}
