package com.bralerix.ui.main

import android.view.View
import com.ikeyboard.theme.galaxy.rainbow.R

/** Click listener of the main screen; case 12: a bottom tab selects its tab. */
class MainTabClickListener(private val owner: Any, private val case: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (case) {
            12 -> {
                val tab = when (v.id) {
                    R.id.wallpaperIV -> 1
                    R.id.themeIV -> 2
                    R.id.myAppIV -> 3
                    else -> 0
                }
                (owner as MainActivity).selectTab(tab, false)
            }
        }
    }
}
