/*
 * Fragment that lists three text rows in a cool font, followed by one action row, using view
 * models shared with the host activity. Each unlockState change rebuilds the whole list: the font
 * resource is formatted for each sample text, and the state picks the action status. A tap on the
 * action row comes back through FontActionListener and unlocks through ThemePackActivity,
 * downloads the font, or applies it under the current pack key.
 */
package ui.fonts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralerix.ui.themes.group.ThemePackActivity
import coolfont.CoolFontFormatter
import coolfont.CoolFontStatus
import coolfont.CoolFontViewModel
import ralvetra.RalveTraViewModel

/**
 * Cool-font tab of the theme-pack page: the pack's font written out in text rows, and its action row, which
 * follows the font's state (1 locked, 2 unlocking, 3 unlocked, 4 downloading, 6 downloaded).
 */
class CoolFontFragment : Fragment(), FontActionListener {
    /**
     * activityViewModels returns the same instances that the pack activity and the other tabs use.
     */
    private val coolFontViewModel by activityViewModels<CoolFontViewModel>()
    private val themeViewModel by activityViewModels<RalveTraViewModel>()
    private lateinit var adapter: FontPreviewAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Created here, before onViewCreated, so the observer there always has an adapter to fill.
        adapter = FontPreviewAdapter(inflater.context)
        adapter.listener = this
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@CoolFontFragment.adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        coolFontViewModel.unlockState.observe(viewLifecycleOwner) { state ->
            val font = coolFontViewModel.coolFontResource ?: return@observe
            // For example, state 3 (unlocked) shows DOWNLOAD and 6 shows ADD; null and 1 show
            // LOCK, and 2, 4 or any other value shows DOWNLOADING.
            val status = when (state) {
                null, 1 -> CoolFontStatus.LOCK
                3 -> CoolFontStatus.DOWNLOAD
                6 -> CoolFontStatus.ADD
                else -> CoolFontStatus.DOWNLOADING
            }
            val texts = listOf(font.preText, "abcdefghijklm", "nopqrstuvwxyz")
            // The list is replaced whole, so all the previews are reformatted even when only the
            // status changed.
            adapter.setItems(texts.map { PreviewItem(CoolFontFormatter.getInstance().format(it, font)) } + ActionItem(status))
        }
    }

    /**
     * Preview rows do nothing when tapped.
     */
    override fun onPreviewClick(item: PreviewItem?) {}

    override fun onActionClick(status: CoolFontStatus) {
        // With no pack item loaded, action taps do nothing.
        val key = themeViewModel.ralveTraItem?.key ?: return
        when (status) {
            // Unlocks only when the host is ThemePackActivity; in any other activity the tap is
            // ignored.
            CoolFontStatus.LOCK -> (activity as? ThemePackActivity)?.unlockPack()
            CoolFontStatus.DOWNLOAD -> coolFontViewModel.download(requireContext(), key)
            CoolFontStatus.ADD -> coolFontViewModel.apply(requireContext(), key)
            CoolFontStatus.DOWNLOADING -> {}
        }
    }
}
