package tab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.bralerix.ui.main.MainActivity

/** Leaves the activate-bar icon at rest when its scale/shake/scale animation ends. */
class ActivateAnimatorListener(private val activity: MainActivity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        activity.realBinding?.ivActivateIcon?.apply {
            scaleX = 1f
            scaleY = 1f
            rotation = 0f
        }
    }
}
