/*
 * Turns a block into a click listener that delegates to Debounced at the default interval.
 */
package clicklistener

import viewutil.ClickUtils.DEFAULT_INTERVAL
import viewutil.ClickUtils.Debounced

object ClickListeners {
    class FunctionListener(block: () -> Unit) : android.view.View.OnClickListener by Debounced(DEFAULT_INTERVAL.toLong(), block)
}
