package com.bralerix.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import binding.PartnerWebPageBinding

/**
 * The AppLuck reward countdown of the partner page: counts appluckTime seconds while the page is
 * resumed and not paused; when it finishes the reward result (true) is published.
 */
class AppluckTimeManager(val mBinding: PartnerWebPageBinding) : LifecycleEventObserver {
    var requestCode = 0
    var remainingMillis = 0L
    var isCounting = false
    val countDownFinished = MutableLiveData<Boolean>()
    val rewardResult: LiveData<Boolean> get() = countDownFinished
    private var timer: Countdown? = null
    private var paused = false
    private var resumed = false

    /** Idempotent: the time is taken once. */
    fun setup(requestCode: Int, appluckTime: Int) {
        this.requestCode = requestCode
        if (remainingMillis == 0L && countDownFinished.value == null) remainingMillis = appluckTime * 1000L
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
        update()
    }

    /** True while a reward countdown is still running or pending. */
    fun shouldConfirmExit() = remainingMillis > 0 && countDownFinished.value != true

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> resumed = true
            Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_DESTROY -> resumed = false
            else -> return
        }
        update()
    }

    private fun update() {
        if (resumed && !paused && remainingMillis > 0) {
            if (!isCounting) {
                isCounting = true
                timer = Countdown(remainingMillis, this, 1000L).also { it.start() }
            }
        } else if (isCounting) {
            timer?.cancel()
            isCounting = false
        }
    }
}
