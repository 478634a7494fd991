package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Item offsets by position: [top] for the first item, [bottom] for the last, [middle] between. */
class SpaceItemDecoration(private val top: Rect, private val middle: Rect, private val bottom: Rect) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.set(
            when (position) {
                0 -> top
                (parent.adapter?.itemCount ?: 0) - 1 -> bottom
                else -> middle
            }
        )
    }
}
