package app.effect

import com.google.android.material.tabs.TabLayout

object EffectValueExt {
    /** Scale of the selected home tab. */
    val tabScale = lazy { 1.15f }
}

/** Enlarges the selected tab by [scale]. */
class TabEffectListener(tabLayout: TabLayout, private val scale: Float) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) = setScale(tab, scale)
    override fun onTabUnselected(tab: TabLayout.Tab) = setScale(tab, 1f)
    override fun onTabReselected(tab: TabLayout.Tab) {}

    private fun setScale(tab: TabLayout.Tab, value: Float) {
        tab.view.scaleX = value
        tab.view.scaleY = value
    }
}
