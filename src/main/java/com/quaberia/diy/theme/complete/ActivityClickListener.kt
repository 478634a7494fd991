package com.quaberia.diy.theme.complete

import android.view.View
import com.ikeyboard.theme.galaxy.rainbow.R

/** The part-save page's buttons: back cancels, save-now and the action button save the unlocked parts. */
class ActivityClickListener(private val activity: DiyPartSaveActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack, R.id.btnBack -> activity.finishActivity(true)
            R.id.btnSaveNow, R.id.btnAction -> {
                activity.binding.llBackGroup.visibility = View.GONE
                activity.viewModel.save(activity.diyTheme, activity.unlockedTypes)
            }
        }
    }
}
