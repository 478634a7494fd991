package clickext

import android.view.View

/** Click listener that ignores clicks within [delay] ms of the last handled one. */
fun <T : View> T.clickWithTrigger(delay: Long = 600L, block: (T) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - last >= delay) {
            last = now
            @Suppress("UNCHECKED_CAST")
            block(it as T)
        }
    }
}
