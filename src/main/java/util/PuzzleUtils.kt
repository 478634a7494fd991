/*
 * Screen and view helpers: the live screen width from system display metrics, a Parcelable extra
 * read that works on every API level, and a click listener that drops repeat taps.
 */
package util

import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Parcelable
import android.os.SystemClock
import android.view.View

object ScreenInfo {
    val widthPixels: Int get() = Resources.getSystem().displayMetrics.widthPixels
}

/**
 * On API 33 and up the typed getter is used; below it, the extra is read untyped and cast to
 * clazz.
 */
fun <T : Parcelable> Intent.getParcelableExtraCompat(name: String, clazz: Class<T>): T? =
    if (Build.VERSION.SDK_INT >= 33) getParcelableExtra(name, clazz)
    else @Suppress("DEPRECATION") clazz.cast(getParcelableExtra<Parcelable>(name))

/** A click listener that ignores taps within 500 ms of the last handled one. */
fun View.setOnSingleClickListener(action: (View) -> Unit) {
    // Each listener captures its own value; 0 means no tap has been handled yet, so the first tap
    // runs.
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= 500) {
            last = now
            action(it)
        }
    }
}
