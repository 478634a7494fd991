package g1

import android.view.View

fun View.gone() {
    visibility = View.GONE
}
