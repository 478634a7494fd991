/*
 * Extension helpers for dp conversion, screen height in pixels and throttled clicks.
 */
package util

import android.content.Context
import android.view.View
import throttle.click

fun dp(context: Context, value: Float): Int = dimen.DimenUtils.dp2px(context, value)

fun Context.screenHeight(): Int = resources.displayMetrics.heightPixels

fun View.clickThrottle(action: () -> Unit) = click(action)
