package tab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.bralerix.ui.main.MainActivity

/** Replays the activate-icon animation after a pause while the activity is still resumed. */
class ActivateAnimatorListener(private val activity: MainActivity) : AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (cancelled || activity.isFinishing) return
        animation.startDelay = 1500L
        animation.start()
    }
}
