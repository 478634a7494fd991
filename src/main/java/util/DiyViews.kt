package util

import android.view.View

fun View.gone() {
    visibility = View.GONE
}

/** Shows this view; callers hide its sibling panels themselves. */
fun View.showOnly() {
    visibility = View.VISIBLE
}
