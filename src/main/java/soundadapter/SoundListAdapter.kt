/*
 * The adapter keeps the full list in items and derives shown from it on each call, so a change to
 * items or filter appears only after the owner notifies. One footer position follows shown, and
 * view types are layout ids, which lets onCreateViewHolder inflate the plain cells straight from
 * viewType.
 */
package soundadapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralerix.data.model.Item
import com.bralerix.data.model.NativeAdItem
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kika.kikaguide.moduleBussiness.sound.model.Sound
import soundmodel.SoundItem
import viewholder.LoadingViewHolder
import viewholder.NativeAdViewHolder

/**
 * The 2-column sound grid: sound cells, native-ad rows and a footer that shows loading or, when
 * idle, "more". Sounds whose name does not contain filter are left out.
 */
@SuppressLint("NotifyDataSetChanged")
class SoundListAdapter(val context: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = mutableListOf<Item>()
    var filter = ""
    var onItemClick: ((Sound) -> Unit)? = null
    var onMoreClick: (() -> Unit)? = null
    private var loading = false

    /**
     * Native-ad rows always pass; the match ignores case, and an empty filter keeps every sound.
     */
    private val shown: List<Item>
        get() = items.filter { it !is SoundItem || it.sound.name.orEmpty().contains(filter, true) }

    fun setLoadingState(loading: Boolean) {
        this.loading = loading
        notifyDataSetChanged()
    }

    /**
     * An empty list shows no footer either; for example, 6 shown items give 7 positions, position
     * 6 being the footer.
     */
    override fun getItemCount() = shown.size.let { if (it == 0) 0 else it + 1 }

    /**
     * getOrNull gives null only at the footer position, whose layout follows the loading flag.
     */
    override fun getItemViewType(position: Int) = when (shown.getOrNull(position)) {
        null -> if (loading) R.layout.loading_item else R.layout.item_sound_more
        is NativeAdItem -> R.layout.native_ad_item
        else -> R.layout.item_sound
    }

    /**
     * The default branch inflates item_sound or item_sound_more, the layout id passed in as
     * viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        R.layout.native_ad_item -> NativeAdViewHolder.create(parent)
        R.layout.loading_item -> LoadingViewHolder.create(parent)
        else -> object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = shown.getOrNull(position)) {
            is NativeAdItem -> (holder as NativeAdViewHolder).bind(item)
            is SoundItem -> {
                holder.itemView.findViewById<TextView>(R.id.tvSoundName).text = item.sound.name
                Glide.with(context).load(item.sound.preview).placeholder(R.drawable.sound_item_img)
                    .into(holder.itemView.findViewById<ImageView>(R.id.ivSoundIcon))
                holder.itemView.setOnClickListener { onItemClick?.invoke(item.sound) }
            }
            // On the footer, the loading holder is set loading and the idle "more" row gets
            // onMoreClick.
            null -> if (holder is LoadingViewHolder) holder.setLoading(true)
            else holder.itemView.setOnClickListener { onMoreClick?.invoke() }
        }
    }
}
