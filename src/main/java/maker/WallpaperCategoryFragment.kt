/*
 * Fragment showing one category in a three-column grid. Its arguments choose the data source and
 * the page name. A coroutine tied to the view loads the rows into the shared adapter. Wallpaper
 * taps open the detail screen and template taps open the puzzle editor.
 */
package maker

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralerix.data.model.Item
import com.bralerix.data.model.WallpaperItem
import com.bralerix.ui.maker.data.InsStoryTemplate
import com.bralerix.ui.puzzle.create.PuzzleWallpaperActivity
import com.bralerix.ui.wallpaper.detail.WallpaperDetailNewActivity
import kotlinx.coroutines.launch
import repository.WallpaperRepository

/** One category page of the wallpaper home: its wallpapers, or the puzzle templates for PUZZLE_WALLPAPER. */
class WallpaperCategoryFragment : Fragment() {
    val adapter = MakerFeedAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).also { rv ->
            rv.layoutManager = GridLayoutManager(inflater.context, 3).apply {
                // The lookup reads adapter.items at the same position the grid is laying out.
                // Wallpaper and template cells take one of the three spans; any other row type
                // spans the full width.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int) =
                        if (adapter.items[position] is WallpaperItem || adapter.items[position] is InsStoryTemplate) 1 else 3
                }
            }
            rv.adapter = adapter
        }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val key = requireArguments().getString("request_api_key").orEmpty()
        val pageName = "wallpaper_page_" + requireArguments().getString("tab_name")
        // The handler captures pageName, so every detail screen opened from this page gets the
        // same label.
        adapter.onItemSelected = { _, wallpaper ->
            startActivity(WallpaperDetailNewActivity.newIntent(requireContext(), wallpaper, 1, pageName))
        }
        adapter.onTemplateClick = {
            startActivity(Intent(requireContext(), PuzzleWallpaperActivity::class.java).putExtra("extra_from_story_template", it))
        }
        // The job is cancelled when the fragment's view is destroyed; launch runs on the main
        // thread, so the adapter is updated there.
        viewLifecycleOwner.lifecycleScope.launch {
            // "PUZZLE_WALLPAPER" uses the templates as rows directly; any other key loads that
            // category's wallpapers, each wrapped as a WallpaperItem.
            val rows: List<Item> = if (key == "PUZZLE_WALLPAPER") WallpaperRepository.getTemplates()
            else WallpaperRepository.getWallpapers(key).map { WallpaperItem(it) }
            // The rows replace the list in one step, then a full refresh redraws the grid and
            // re-runs the span lookup.
            adapter.items.clear()
            adapter.items.addAll(rows)
            adapter.notifyDataSetChanged()
        }
    }
}
