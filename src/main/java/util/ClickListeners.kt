package util

import android.os.SystemClock
import android.view.View

object ClickListeners {
    /** Runs the action, ignoring taps within 500 ms of the last one. */
    class ClickListenerWrapper(private val action: () -> Unit) : View.OnClickListener {
        private var last = -500L

        override fun onClick(v: View) {
            val now = SystemClock.elapsedRealtime()
            if (now - last < 500) return
            last = now
            action()
        }
    }
}
