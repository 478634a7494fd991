package throttle

import android.os.SystemClock
import android.view.View

/** Click listener that ignores a second tap within 500 ms. */
fun View.click(action: () -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= 500) {
            last = now
            action()
        }
    }
}
