package ui.fonts

import android.view.View
import com.bralerix.data.model.ThemePageItem
import com.bralerix.ui.themes.detail.ThemeDetailActivity
import themes.ThemeTopViewHolder

/** Tap on the first promoted theme of the theme-list header: opens its detail page. */
open class PreviewClickListener(
    private val holder: ThemeTopViewHolder,
    private val item: ThemePageItem,
    private val slot: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = holder.itemView.context
        context.startActivity(
            ThemeDetailActivity.newIntent(context, item.pageItem.toItem(), 0).putExtra("key_source", "home_top_$slot")
        )
    }
}

/** Tap on the second promoted theme of the header. */
class ThemeClickListener(holder: ThemeTopViewHolder, item: ThemePageItem, slot: Int) :
    PreviewClickListener(holder, item, slot)
