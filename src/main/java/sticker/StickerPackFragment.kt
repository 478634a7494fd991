package sticker

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.evlatra.EvlaTraAdapter
import base.BaseViewBindingFragment
import com.bralerix.data.model.ResStickerElement
import com.bralerix.ui.list.StickerResViewItem
import content.ContentClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import recommend.sticker.StickerRecommendAdapter

/**
 * Child page of the sticker store: the sticker packs of the content server (stickers/packs.json,
 * each {"stickers": [image paths]}), the first ones as top rows and the rest as recommendations.
 * The store has no page of its own for a pack, so a tap opens nothing.
 */
class StickerPackFragment : BaseViewBindingFragment<ViewBinding>() {
    val topAdapter = EvlaTraAdapter {}
    val moreAdapter = StickerRecommendAdapter {}

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        val view = RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ConcatAdapter(topAdapter, moreAdapter)
        }
        return ViewBinding { view }
    }

    override fun observeData() {
        val context = requireContext().applicationContext
        viewLifecycleOwner.lifecycleScope.launch {
            val packs = withContext(Dispatchers.IO) {
                runCatching {
                    val array = ContentClient.fetchJsonArray(context, PATH)
                    (0 until array.length()).map { pack(context, array.getJSONObject(it)) }
                }.getOrNull()
            } ?: return@launch
            topAdapter.setItems(packs.take(TOP_COUNT))
            moreAdapter.setItems(packs.drop(TOP_COUNT))
        }
    }

    private fun pack(context: Context, json: JSONObject): StickerResViewItem {
        val stickers = json.getJSONArray("stickers")
        val elements = (0 until stickers.length()).map { ResStickerElement(ContentClient.url(context, stickers.getString(it))) }
        return StickerResViewItem(StickerResViewItem.Res(StickerResViewItem.StickerContent(elements)))
    }

    companion object {
        private const val PATH = "stickers/packs.json"

        /** As many top rows as EvlaTraAdapter keeps placeholders for while loading. */
        private const val TOP_COUNT = 2
    }
}
