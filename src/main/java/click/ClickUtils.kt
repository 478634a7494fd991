/*
 * Wraps an action as a click listener that delegates to Debounced at the default interval.
 */
package click

import viewutil.ClickUtils.DEFAULT_INTERVAL
import viewutil.ClickUtils.Debounced

object ClickUtils {
    class ClickListenerWrapper(action: () -> Unit) : android.view.View.OnClickListener by Debounced(DEFAULT_INTERVAL.toLong(), action)
}
