package ext

import android.view.View
import clicks.ClickUtils

/** A click listener that ignores repeated taps. */
fun View.setOnSingleClickListener(block: (View) -> Unit) = setOnClickListener(ClickUtils.ClickListener(block))
