/*
 * Forwards to utils.ViewUtils.runOnBinding with the same binding and block.
 */
package app.util

import androidx.viewbinding.ViewBinding

object ViewUtils {
    fun runWithBinding(binding: ViewBinding, block: () -> Unit) = utils.ViewUtils.runOnBinding(binding, block)
}
