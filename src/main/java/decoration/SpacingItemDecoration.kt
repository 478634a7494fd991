package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing between list items: the first item gets [first], the last [last], every other [middle].
 * The context form gives every item the same spacing (8dp each side, for grids).
 */
class SpacingItemDecoration(private val first: Rect, private val last: Rect, private val middle: Rect) :
    RecyclerView.ItemDecoration() {

    constructor(context: Context) : this(space(context), space(context), space(context))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        outRect.set(
            when {
                position == 0 -> first
                position == count - 1 -> last
                else -> middle
            }
        )
    }

    private companion object {
        fun space(context: Context): Rect {
            val px = (4 * context.resources.displayMetrics.density).toInt()
            return Rect(px, px, px, px)
        }
    }
}
