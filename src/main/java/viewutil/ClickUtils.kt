package viewutil

import android.os.SystemClock
import android.view.View

object ClickUtils {
    const val DEFAULT_INTERVAL = 500

    /** A tap runs [action] unless the previous one on this listener was under [interval] ms ago. */
    fun setClickListener(view: View, interval: Int, action: () -> Unit, mode: Int) {
        view.setOnClickListener(Debounced(interval.toLong(), action))
    }

    class Debounced(private val interval: Long, private val action: () -> Unit) : View.OnClickListener {
        private var last = -interval
        override fun onClick(v: View?) {
            val now = SystemClock.elapsedRealtime()
            if (now - last < interval) return
            last = now
            action()
        }
    }
}
