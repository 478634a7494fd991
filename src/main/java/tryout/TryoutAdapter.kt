/*
 * RecyclerView adapter that shows each Multiple in items as a centered TextView row. Callers fill
 * items and set isSuper and onItemClick directly. Nothing here notifies the adapter, so a caller
 * that changes items must do so. Binding picks the text by item type and the color by isSuper.
 */
package tryout

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralerix.data.model.Multiple
import com.bralerix.data.model.keyboard.TryoutDiyKeyboard
import com.bralerix.data.model.keyboard.TryoutKeyboardTitle
import com.ikeyboard.theme.galaxy.rainbow.R

/** Rows of the tryout page: the clock title and the "create a DIY theme" entry. */
class TryoutAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = ArrayList<Multiple>()
    var onItemClick: ((Multiple) -> Unit)? = null
    /** Super (wallpaper pack) pages show their rows in white over the wallpaper. */
    var isSuper = false

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 12 dp in pixels: at density 3.0 that is 36 px on each side.
        val pad = (12 * parent.resources.displayMetrics.density).toInt()
        val view = TextView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
        }
        // One anonymous holder type serves every row, since each row is a plain TextView.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView as TextView
        // Set on every bind, so a recycled row never keeps an old color.
        view.setTextColor(if (isSuper) 0xFFFFFFFF.toInt() else 0xFF212121.toInt())
        view.text = when (item) {
            is TryoutKeyboardTitle -> item.time
            is TryoutDiyKeyboard -> view.context.getString(R.string.diy)
            else -> ""
        }
        // onItemClick is read at tap time, so setting it after binding still takes effect.
        view.setOnClickListener { onItemClick?.invoke(item) }
    }
}
