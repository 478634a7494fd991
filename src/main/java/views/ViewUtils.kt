/*
 * Static helper that hides a view with GONE, dropping its layout space.
 */
package views

import android.view.View

object ViewUtils {
    fun hide(view: View) {
        view.visibility = View.GONE
    }
}
