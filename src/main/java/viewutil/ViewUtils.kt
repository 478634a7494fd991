/*
 * Static hide and show helpers; hide uses GONE, so no space stays.
 */
package viewutil

import android.view.View

object ViewUtils {
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }
}
