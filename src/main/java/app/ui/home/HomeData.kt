/*
 * Loads the home keyboard tab's categories from the content server and turns each one into a
 * HomeThemeListFragment page. loadHomeCategories feeds two view models, which expose a load state
 * and the list through LiveData. HomePageCreator packs a category into fragment arguments.
 * HomeThemeListFragment reads those arguments back to fetch its themes, the header for the first
 * page and any text-art groups, then fills a two-column grid. Network and JSON work runs on
 * Dispatchers.IO, and failures become null or empty lists rather than exceptions.
 */
package app.ui.home

import android.content.Intent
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
import britenix.preview.BritenixPreviewFragment
import com.bralerix.data.model.ThemePageItem
import com.bralerix.data.model.ThemeTopItem
import com.bralerix.data.model.TitleItem
import com.bralerix.plugin.manager.App
import com.bralerix.ui.main.home2.data.HomeBannerItem
import com.bralerix.ui.themes.detail.ThemeDetailActivity
import com.bralerix.ui.themes.group.ThemePackActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import content.ContentClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import themes.ThemeListHost

/**
 * One page of the home keyboard tab: a theme category of the content server; [textArt] is the JSON of its
 * recommended text-art groups ([{key, title, thumbUrl}]), if any.
 */
class HomeCategory(val key: String, val title: String, val type: String?, val textArt: String? = null)

/** Reads the home categories, "themes/categories.json" ([{key, title, type, textart}]). */
internal suspend fun loadHomeCategories(): List<HomeCategory>? = withContext(Dispatchers.IO) {
    val app = App.getContext()
    runCatching {
        // Any failure, including a missing key in a single entry, makes the whole result null
        // rather than a partial list.
        val array = ContentClient.fetchJsonArray(app, "themes/categories.json")
        (0 until array.length()).map { array.getJSONObject(it) }
            .map {
                // key is required; an empty or missing type becomes null, and textart is kept as
                // raw JSON text so it can travel in fragment arguments.
                HomeCategory(it.getString("key"), it.optString("title"), it.optString("type").ifEmpty { null },
                    it.optJSONArray("textart")?.toString())
            }
    }.getOrNull()
}

/** Category tabs of KeyboardHomeFragment. */
class HomeViewModel : ViewModel() {
    val loadStatus = MutableLiveData<state.LoadState>()
    val categories = MutableLiveData<List<HomeCategory>>()

    fun loadCategories() {
        // LOADING is set synchronously, before the coroutine starts, so observers see it at once.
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
                // A failed load leaves the previous pages in place; HomeKeyboardActions case 13
                // calls loadPages again.
                loadState.value = app.state.LoadState.FAILED
            } else {
                // The state is set before the list, so an observer reacting to SUCCESS still reads
                // the old pages value at that moment.
                loadState.value = app.state.LoadState.SUCCESS
                pages.value = list
            }
        }
    }
}

/** Builds the page fragment of a home category. */
object HomePageCreator {
    /** [first]: the first home page, which starts with the list header. */
    fun create(category: HomeCategory, first: Boolean = false): Fragment = HomeThemeListFragment().apply {
        // The keys are the companion constants that onViewCreated reads back; a null type or
        // textArt is stored as null.
        arguments = Bundle().apply {
            putString(HomeThemeListFragment.KEY, category.key)
            putString(HomeThemeListFragment.TYPE, category.type)
            // e.g. a category titled Neon gets supertheme_page_Neon, which is passed on as
            // page_name when a pack page opens.
            putString(HomeThemeListFragment.PAGE_NAME, "supertheme_page_${category.title}")
            putString(HomeThemeListFragment.TEXT_ART, category.textArt)
            putBoolean(HomeThemeListFragment.TOP, first)
        }
    }
}

/**
 * The themes of one category ("themes/<key>.json"); a tap opens the theme's detail page, or on a "supertheme"
 * page the theme's pack page. The first page starts with the header ("promotion/home_top.json": banners and two
 * promoted themes); a page with recommended text-art groups lists them after its themes, and a tap shows the
 * group's popup.
 */
class HomeThemeListFragment : Fragment(), ThemeListHost {
    /**
     * Created with the fragment, so it outlives each view; onViewCreated sets host and the click
     * handler again for every new view.
     */
    val adapter = ThemeAdapter()
    /**
     * Kept so that a click can tell a text-art group from a theme by membership in this list.
     */
    private var textArt: List<ThemePageItem> = emptyList()

    /**
     * Null while no view exists.
     */
    override fun lifecycleOwner(): LifecycleOwner? = viewLifecycleOwnerLiveData.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = GridLayoutManager(inflater.context, 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Theme cells take one of the two columns and every other row spans both; e.g.
                    // [header, t1, t2, t3] lays out as the header alone, then t1 and t2, then t3.
                    override fun getSpanSize(position: Int) =
                        if (this@HomeThemeListFragment.adapter.getItem(position) is ThemePageItem) 1 else 2
                }
            }
            adapter = this@HomeThemeListFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter.host = this
        val args = requireArguments()
        adapter.onThemePageClick = {
            val key = it.pageItem.key
            when {
                // Checked first, so a text-art group opens its popup even on a supertheme page.
                it in textArt -> BritenixPreviewFragment.show(this, key, 2)
                // Any other theme on a supertheme page opens its pack page and passes along this
                // page's name.
                args.getString(TYPE) == "supertheme" ->
                    startActivity(Intent(requireContext(), ThemePackActivity::class.java).putExtra(ThemePackActivity.KEY_PACK, key)
                        .putExtra("page_name", args.getString(PAGE_NAME)))
                else -> startActivity(ThemeDetailActivity.newIntent(requireContext(), it.pageItem.toItem(), 0))
            }
        }
        val key = args.getString(KEY)
        val app = requireActivity().application
        fun page(o: JSONObject): ThemePageItem {
            // An empty or missing URL field becomes null; any other value is resolved through
            // ContentClient.url.
            fun url(name: String) = o.optString(name).ifEmpty { null }?.let { ContentClient.url(app, it) }
            return ThemePageItem(ThemePageItem.Page(o.optString("key"), o.optString("name"),
                o.optString("pkgName"), url("thumbUrl"), url("thumbUrlGif")))
        }
        // A null array gives an empty list; the !! is reached only when the length is above zero.
        fun pages(array: JSONArray?) = (0 until (array?.length() ?: 0)).map { page(array!!.getJSONObject(it)) }
        textArt = pages(args.getString(TEXT_ART)?.let { JSONArray(it) })
        // The title row is added only when there is at least one group.
        val recommend = if (textArt.isEmpty()) emptyList() else listOf(TitleItem(getString(R.string.text_art))) + textArt
        // Tied to the view's lifecycle, so the load is cancelled if the view is destroyed before
        // it ends.
        viewLifecycleOwner.lifecycleScope.launch {
            adapter.setLoading(true)
            val items = withContext(Dispatchers.IO) {
                // Only the first page fetches the header; a failed header is dropped and the page
                // still shows its themes.
                val top = if (!args.getBoolean(TOP)) null else runCatching {
                    val o = ContentClient.fetchJsonObject(app, "promotion/home_top.json")
                    val banners = o.optJSONArray("banners")
                    // intervalTime defaults to 3 when absent.
                    ThemeTopItem(pages(o.optJSONArray("themes")), ThemeTopItem.BannerData(o.optInt("intervalTime", 3),
                        (0 until (banners?.length() ?: 0)).map { banners!!.getJSONObject(it) }.map {
                            HomeBannerItem(ContentClient.url(app, it.optString("picUrl")), it.optString("link").ifEmpty { null })
                        }))
                }.getOrNull()
                // A failed theme fetch gives no themes but keeps the header and text-art rows.
                val themes = runCatching { pages(ContentClient.fetchJsonArray(app, "themes/$key.json")) }.getOrNull()
                // Rows go header, themes, title, groups; e.g. the first page with 4 themes and 2
                // groups gets 1 + 4 + 1 + 2 = 8 items.
                listOfNotNull(top) + (themes ?: emptyList()) + recommend
            }
            // Runs back on the main thread once withContext returns.
            adapter.setItems(items)
        }
    }

    companion object {
        const val KEY = "category_key"
        const val TYPE = "category_type"
        const val TEXT_ART = "category_textart"
        const val TOP = "category_top"
        const val PAGE_NAME = "page_name"
    }
}
