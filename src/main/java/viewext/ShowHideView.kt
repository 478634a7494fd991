/*
 * Hide uses GONE, so no space is kept; show uses VISIBLE.
 */
package viewext

import android.view.View

fun View.hideView() { visibility = View.GONE }

fun View.showView() { visibility = View.VISIBLE }
