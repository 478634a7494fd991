/*
 * Registers action as the view's click listener through ClickUtils with its default interval.
 */
package app.click

import android.view.View
import viewutil.ClickUtils

fun View.setDebouncingClickListener(action: () -> Unit) =
    ClickUtils.setClickListener(this, ClickUtils.DEFAULT_INTERVAL, action, 0)
