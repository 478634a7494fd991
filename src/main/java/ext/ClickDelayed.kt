package ext

import android.os.SystemClock
import android.view.View

/** Click listener that ignores taps within 500 ms of the last handled one. */
fun View.clickDelayed(action: () -> Unit) {
    var last = -500L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= 500) {
            last = now
            action()
        }
    }
}
