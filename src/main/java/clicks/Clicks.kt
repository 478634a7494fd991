package clicks

import android.os.SystemClock
import android.view.View

object ClickUtils {
    /** Runs the block on a click, ignoring clicks within 500 ms of the last one. */
    class ClickListener(private val block: (View) -> Unit) : View.OnClickListener {
        private var last = -500L
        override fun onClick(v: View) {
            val now = SystemClock.elapsedRealtime()
            if (now - last < 500) return
            last = now
            block(v)
        }
    }
}

fun View.bindClick(listener: View.OnClickListener) = setOnClickListener(ClickUtils.ClickListener { listener.onClick(it) })
