/*
 * Hides the view so that it also takes no layout space.
 */
package app.extension

import android.view.View

fun View.gone() {
    visibility = View.GONE
}
