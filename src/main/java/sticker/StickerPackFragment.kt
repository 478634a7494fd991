package sticker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.evlatra.EvlaTraAdapter
import base.BaseViewBindingFragment
import com.bralerix.data.model.ResStickerElement
import com.bralerix.ui.list.StickerResViewItem
import com.bralerix.ui.weiget.StatusPageView
import com.ikeyboard.theme.galaxy.rainbow.R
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

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        inflateListPage(inflater, container, ConcatAdapter(topAdapter, moreAdapter))

    override fun observeData() = loadListPage({ context ->
        val array = ContentClient.fetchJsonArray(context, PATH)
        (0 until array.length()).map { pack(context, array.getJSONObject(it)) }
    }) { packs ->
        topAdapter.setItems(packs.take(TOP_COUNT))
        moreAdapter.setItems(packs.drop(TOP_COUNT))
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

/** The Sounds page's list layout with its status page, the list showing [adapter]. */
internal fun inflateListPage(inflater: LayoutInflater, container: ViewGroup?, adapter: RecyclerView.Adapter<*>): ViewBinding {
    val view = inflater.inflate(R.layout.fragment_sound_list, container, false)
    view.findViewById<RecyclerView>(R.id.recyclerView).apply {
        layoutManager = LinearLayoutManager(context)
        this.adapter = adapter
    }
    return ViewBinding { view }
}

/**
 * Reads [fetch] off the main thread and hands what it read to [show]. As on the Sounds page, a failed fetch hides
 * the list and shows the error, whose Retry reads again.
 */
internal fun <T : Any> BaseViewBindingFragment<ViewBinding>.loadListPage(fetch: (Context) -> T, show: (T) -> Unit) {
    val context = requireContext().applicationContext
    val status = binding.root.findViewById<StatusPageView>(R.id.statusPage).apply { setRetryListener { loadListPage(fetch, show) } }
    viewLifecycleOwner.lifecycleScope.launch {
        val data = withContext(Dispatchers.IO) { runCatching { fetch(context) }.getOrNull() }
        binding.root.findViewById<View>(R.id.recyclerView).isVisible = data != null
        status.setErrorVisible(data == null)
        show(data ?: return@launch)
    }
}
