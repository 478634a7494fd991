package clicklistener

import android.view.View
import clicks.ClickUtils as Debounced

object ClickUtils {
    /** Debounced click that forwards to the wrapped action. */
    class ClickListenerWrapper(action: View.OnClickListener) :
        View.OnClickListener by Debounced.ClickListener({ action.onClick(it) })
}
