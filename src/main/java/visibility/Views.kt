package visibility

import android.view.View

fun View.gone() {
    visibility = View.GONE
}
