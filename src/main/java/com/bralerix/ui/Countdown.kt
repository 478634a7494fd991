/*
 * Drives an AppluckTimeManager's count-down label: every tick records the remaining time in the
 * manager and shows the whole seconds left, and finishing hides the label, shows the finish row,
 * and marks the manager done and no longer counting.
 */
package com.bralerix.ui

import android.os.CountDownTimer
import android.view.View
import com.ikeyboard.theme.galaxy.rainbow.R
import extensions.gone
import extensions.visible

class Countdown(
    millisInFuture: Long,
    private val manager: AppluckTimeManager,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        val context = manager.mBinding.tvCountDown.context
        manager.remainingMillis = millisUntilFinished
        manager.mBinding.tvCountDown.text = String.format(
            context.getString(R.string.appluck_count_down),
            (millisUntilFinished / 1000).toInt()
        )
        if (manager.mBinding.tvCountDown.visibility == View.GONE) {
            manager.mBinding.tvCountDown.visible()
        }
    }

    override fun onFinish() {
        manager.mBinding.tvCountDown.gone()
        manager.mBinding.llAppluckFinish.visible()
        manager.countDownFinished.value = true
        manager.remainingMillis = 0L
        manager.isCounting = false
    }
}
