package shareit

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import base.BaseViewBindingFragment
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import listadapter.TitleListAdapter
import theme.Theme
import theme.ThemeChangeNotifier
import config.ThemeManager

/** The downloads tab's views: the theme list and the text shown when it is empty. */
class ShareItBinding(
    private val rootView: FrameLayout,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val tvEmpty: TextView,
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}

/**
 * Tab 3 of the main screen, the user's downloads: the custom, saved and downloaded themes of the
 * registry that the keyboard's theme panel reads; a tap opens the theme's tryout page.
 */
class ShareItFragment : BaseViewBindingFragment<ShareItBinding>(), ThemeChangeNotifier.Listener {
    val adapter = TitleListAdapter<Theme>({ it.name.ifEmpty { it.key } }) { theme ->
        startActivity(TryoutKeyboardActivity.createPackageIntent(requireContext(), theme.key, "my_download", null))
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ShareItBinding {
        val context = inflater.context
        val recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ShareItFragment.adapter
        }
        val tvEmpty = TextView(context).apply {
            gravity = Gravity.CENTER
            setText(R.string.my_download_empty)
        }
        val root = FrameLayout(context).apply {
            addView(recyclerView)
            addView(tvEmpty)
        }
        return ShareItBinding(root, recyclerView, tvEmpty)
    }

    override fun setupViews() {
        ThemeManager.Holder.INSTANCE.addListener(this)
    }

    /** Themes may have been downloaded elsewhere meanwhile, so the lists are read again each time. */
    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) ThemeManager.Holder.INSTANCE.loadThemes(null)
    }

    override fun onThemesChanged() {
        val binding = realBinding ?: return
        val manager = ThemeManager.Holder.INSTANCE
        val themes = manager.customThemes + manager.localThemes + manager.getDownloadedThemes()
        adapter.setItems(themes)
        binding.tvEmpty.isVisible = themes.isEmpty()
    }
}
