package app.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.list.ThemeAdapter
import com.bralerix.data.model.ThemePageItem
import com.bralerix.plugin.manager.App
import com.bralerix.ui.themes.detail.ThemeDetailActivity
import content.ContentClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import themes.ThemeListHost

/** One page of the home keyboard tab: a theme category of the content server. */
class HomeCategory(val key: String, val title: String, val type: String?)

/** Reads the home categories, "themes/categories.json" ([{key, title, type}]). */
internal suspend fun loadHomeCategories(): List<HomeCategory>? = withContext(Dispatchers.IO) {
    val app = App.getContext()
    runCatching {
        val array = ContentClient.fetchJsonArray(app, "themes/categories.json")
        (0 until array.length()).map { array.getJSONObject(it) }
            .map { HomeCategory(it.getString("key"), it.optString("title"), it.optString("type").ifEmpty { null }) }
    }.getOrNull()
}

/** Category tabs of KeyboardHomeFragment. */
class HomeViewModel : ViewModel() {
    val loadStatus = MutableLiveData<state.LoadState>()
    val categories = MutableLiveData<List<HomeCategory>>()

    fun loadCategories() {
        loadStatus.value = state.LoadState.LOADING
        viewModelScope.launch {
            val list = loadHomeCategories()
            if (list == null) {
                loadStatus.value = state.LoadState.ERROR
            } else {
                loadStatus.value = state.LoadState.SUCCESS
                categories.value = list
            }
        }
    }
}

/** Pages of HomeKeyboardFragment. */
class KeyboardHomeViewModel : ViewModel() {
    val loadState = MutableLiveData<app.state.LoadState>()
    val pages = MutableLiveData<List<HomeCategory>>()

    fun loadPages() {
        loadState.value = app.state.LoadState.LOADING
        viewModelScope.launch {
            val list = loadHomeCategories()
            if (list == null) {
                loadState.value = app.state.LoadState.FAILED
            } else {
                loadState.value = app.state.LoadState.SUCCESS
                pages.value = list
            }
        }
    }
}

/** Builds the page fragment of a home category. */
object HomePageCreator {
    fun create(category: HomeCategory): Fragment = HomeThemeListFragment().apply {
        arguments = Bundle().apply { putString(HomeThemeListFragment.KEY, category.key) }
    }
}

/** The themes of one category ("themes/<key>.json"); a tap opens the theme's detail page. */
class HomeThemeListFragment : Fragment(), ThemeListHost {
    val adapter = ThemeAdapter()

    override fun lifecycleOwner(): LifecycleOwner? = viewLifecycleOwnerLiveData.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = GridLayoutManager(inflater.context, 2)
            adapter = this@HomeThemeListFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter.host = this
        adapter.onThemePageClick = {
            startActivity(ThemeDetailActivity.newIntent(requireContext(), it.pageItem.toItem(), 0))
        }
        val key = requireArguments().getString(KEY)
        val app = requireActivity().application
        viewLifecycleOwner.lifecycleScope.launch {
            adapter.setLoading(true)
            val themes = withContext(Dispatchers.IO) {
                runCatching {
                    val array = ContentClient.fetchJsonArray(app, "themes/$key.json")
                    fun url(o: JSONObject, name: String) = o.optString(name).ifEmpty { null }?.let { ContentClient.url(app, it) }
                    (0 until array.length()).map { array.getJSONObject(it) }.map {
                        ThemePageItem(ThemePageItem.Page(it.optString("key"), it.optString("name"),
                            it.optString("pkgName"), url(it, "thumbUrl"), url(it, "thumbUrlGif")))
                    }
                }.getOrNull()
            }
            adapter.setItems(themes ?: emptyList())
        }
    }

    companion object {
        const val KEY = "category_key"
    }
}
