/*
 * Resizes a tab's text as TabLayout reports selection changes: the selected tab takes textSizes[0]
 * sp and an unselected one textSizes[1], so the array needs two entries.
 */
package tab

import android.util.TypedValue
import android.widget.TextView
import com.google.android.material.tabs.TabLayout

/** Gives the selected home tab the larger text size of [textSizes] (selected, unselected). */
class TabScaleListener(tabLayout: TabLayout, private val textSizes: FloatArray) :
    TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) = size(tab, textSizes[0])
    override fun onTabUnselected(tab: TabLayout.Tab) = size(tab, textSizes[1])
    override fun onTabReselected(tab: TabLayout.Tab) {}

    private fun size(tab: TabLayout.Tab, sp: Float) {
        val view = tab.view
        // Every TextView child of the tab view is resized, and other children are skipped.
        for (i in 0 until view.childCount) {
            (view.getChildAt(i) as? TextView)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
        }
    }
}
