/*
 * DiyPageAdapter makes one DiyResPageFragment per page and passes its tab in the arguments. Each
 * fragment fills a grid with local choices, then appends any that the content server lists. A tap
 * hands the chosen item to the host activity as a DiyCreateListener. Server fonts are downloaded
 * before they are reported.
 */
package createtheme

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.kika.kikaguide.moduleBussiness.Lock
import com.quaberia.diy.theme.res.bg.model.DiyBgSelectItem
import com.quaberia.diy.theme.res.button.model.ButtonInfo
import com.quaberia.diy.theme.res.button.model.DiyButtonItem
import com.quaberia.diy.theme.res.effect.ButtonEffectItem
import com.quaberia.diy.theme.res.font.model.DiyFont
import com.quaberia.diy.theme.res.font.model.DiyFontInfo
import com.quaberia.diy.theme.res.font.model.DiyFontInfoItem
import com.quaberia.diy.theme.res.sound.model.DiySoundItem
import content.ContentClient
import diy.font.DiyFontAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.io.File

/** The DIY creator's pages: background, button, font, effect (when [hasEffectPage]) and sound. */
class DiyPageAdapter(activity: FragmentActivity, listener: DiyCreateListener) : FragmentStateAdapter(activity) {
    /**
     * Fixed at true, so there are five pages and each tab equals its position.
     */
    val hasEffectPage = true
    /** Offered first on the background page (the current keyboard theme's background). */
    var bgSelectItem: DiyBgSelectItem? = null

    override fun getItemCount() = if (hasEffectPage) 5 else 4

    override fun createFragment(position: Int) = DiyResPageFragment().apply {
        // With four pages, position 3 would map to tab 4, the sound page, so the effect page (tab
        // 3) is skipped.
        arguments = Bundle().apply { putInt("tab", if (position == 3 && !hasEffectPage) 4 else position) }
        // Set on the instance, not in the arguments, so only fragments built here carry it.
        initialBackground = bgSelectItem
    }
}

/** One DIY resource page: a grid of choices; a pick goes to the creator (a DiyCreateListener). */
class DiyResPageFragment : Fragment() {
    var initialBackground: DiyBgSelectItem? = null
    private val rows = ArrayList<Pair<String, () -> Unit>>()
    private lateinit var list: RecyclerView
    /**
     * Throws ClassCastException at pick time unless the host activity implements
     * DiyCreateListener.
     */
    private val listener get() = requireActivity() as DiyCreateListener
    /**
     * Registered in a field initializer, before the fragment is created, as the Activity Result
     * API requires; a null uri reports nothing.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) listener.onBackgroundSelected(DiyBgSelectItem(uri = uri.toString(), hasCustomBackground = true))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        list = RecyclerView(inflater.context).apply { layoutManager = GridLayoutManager(context, 3) }
        // requireArguments throws if there are no arguments; any tab outside 0..3 falls through to
        // the sound page.
        when (requireArguments().getInt("tab")) {
            0 -> backgrounds()
            1 -> {
                row("Flat") { listener.onButtonSelected(DiyButtonItem(ButtonInfo.getFlat())) }
                row("Normal") { listener.onButtonSelected(DiyButtonItem(ButtonInfo.getNormal())) }
                row("Outline") { listener.onButtonSelected(DiyButtonItem(ButtonInfo(2, isOldStyle = true), lock = Lock.VIDEO)) }
            }
            2 -> fonts()
            3 -> {
                row("None") { listener.onEffectSelected(ButtonEffectItem(0)) }
                row("Ring") { listener.onEffectSelected(ButtonEffectItem(1)) }
                row("Wave") { listener.onEffectSelected(ButtonEffectItem(2, Lock.VIDEO, 10)) }
            }
            else -> {
                row("Off") { listener.onSoundSelected(DiySoundItem("sound_off")) }
                row("Click") { listener.onSoundSelected(DiySoundItem("sound_standard")) }
                row("Space") { listener.onSoundSelected(DiySoundItem("sound_space", Lock.VIDEO)) }
            }
        }
        // fonts() has already set DiyFontAdapter, so RowAdapter serves only the other tabs.
        if (list.adapter == null) list.adapter = RowAdapter()
        return list
    }

    private fun row(text: String, pick: () -> Unit) = rows.add(text to pick)

    private fun backgrounds() {
        // The order is the current background when one was supplied, then Album, then the server
        // entries once they are fetched.
        initialBackground?.let { bg -> row("Current") { listener.onBackgroundSelected(bg) } }
        row("Album") { pickImage.launch("image/*") }
        serverList("diy/backgrounds.json") { arr ->
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                // The url is read only when the row is tapped; a missing name gives a 1-based
                // label, so index 0 shows Bg 1.
                row(o.optString("name", "Bg ${i + 1}")) {
                    // An absent lock field gives optInt's 0, so the lock is Lock(0).
                    listener.onBackgroundSelected(DiyBgSelectItem(downloadUrl = o.getString("url"), lock = Lock(o.optInt("lock"))))
                }
            }
            list.adapter?.notifyDataSetChanged()
        }
    }

    private fun fonts() {
        val context = requireContext()
        val adapter = DiyFontAdapter(context)
        listOf("sans-serif", "serif", "monospace", "cursive").forEach { adapter.fonts.add(DiyFontInfoItem(DiyFontInfo(it))) }
        // A font with a file URL but no local path is downloaded first; any other font is selected
        // and reported at once.
        adapter.onFontClickListener = { item, position ->
            val font = item.info.font
            val fileUrl = font?.fileUrl
            if (font != null && fileUrl != null && font.path == null) {
                item.isLoading = true
                adapter.notifyItemChanged(position)
                // Tied to the view's lifecycle, so the follow-up is cancelled when the view is
                // destroyed.
                viewLifecycleOwner.lifecycleScope.launch {
                    val file = File(context.filesDir, "diy_fonts/${item.info.name}.ttf")
                    font.path = withContext(Dispatchers.IO) {
                        // A failure leaves path null; the font is still reported, and the next tap
                        // tries the download again.
                        runCatching { ContentClient.download(context, fileUrl, file).path }.getOrNull()
                    }
                    adapter.selectFont(position)
                    listener.onFontSelected(item)
                }
            } else {
                adapter.selectFont(position)
                listener.onFontSelected(item)
            }
        }
        list.adapter = adapter
        serverList("diy/fonts.json") { arr ->
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                // An empty preview becomes null rather than the server's base address; relative
                // paths resolve against the server, and absolute URLs stay as they are.
                val preview = o.optString("preview").ifEmpty { null }?.let { ContentClient.url(context, it) }
                // A missing name throws here; serverList's runCatching wraps only the fetch, not
                // this callback.
                adapter.fonts.add(DiyFontInfoItem(DiyFontInfo(o.getString("name"), DiyFont(preview, o.optString("url")))))
            }
            adapter.notifyDataSetChanged()
        }
    }

    /** Adds the choices listed on the content server; none when it cannot be reached. */
    private fun serverList(path: String, add: (JSONArray) -> Unit) = lifecycleScope.launch {
        // Any failure, such as an unreachable server or a reply that is not a JSON array, leaves
        // only the local rows.
        val arr = withContext(Dispatchers.IO) { runCatching { ContentClient.fetchJsonArray(requireContext(), path) }.getOrNull() }
        if (arr != null) add(arr)
    }

    private inner class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            TextView(parent.context).apply {
                setPadding(24, 48, 24, 48)
                setTextColor(Color.BLACK)
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = rows[position].first
            // Reads the position at tap time rather than capturing it at bind time, so the action
            // follows the row's current slot.
            holder.itemView.setOnClickListener { rows[holder.bindingAdapterPosition].second() }
        }

        override fun getItemCount() = rows.size
    }
}
