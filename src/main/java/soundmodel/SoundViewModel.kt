package soundmodel

import admanager.AdManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bralerix.data.model.Item
import com.bralerix.data.model.NativeAdItem
import com.bralerix.plugin.manager.App
import com.kika.kikaguide.moduleBussiness.sound.model.Sound
import content.ContentClient
import embeddedad.AdInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** A sound cell of the sound list. */
class SoundItem(val sound: Sound) : Item()

/**
 * Loads the sound list from the content server, a page at a time (sounds/page_N.json, an array),
 * and asks for a native ad at a reserved slot of the first page.
 */
class SoundViewModel : ViewModel() {
    val loading = MutableLiveData<Boolean>()
    val sounds = MutableLiveData<List<Item>>()
    /** True while the first page failed to load. */
    val failed = MutableLiveData<Boolean>()
    /** List position at which a native ad is wanted. */
    val adRequest = MutableLiveData<Int?>()
    val embeddedAd = MutableLiveData<Pair<Int, AdInfo>>()
    private var page = 0

    fun loadSounds() {
        page = 0
        load(emptyList())
    }

    /** Appends the next page; the list stays as it is when there is none. */
    fun loadMore() = load(sounds.value.orEmpty())

    private fun load(before: List<Item>) {
        loading.value = before.isEmpty()
        failed.value = false
        viewModelScope.launch {
            val next = page + 1
            val fetched = withContext(Dispatchers.IO) {
                runCatching {
                    val array = ContentClient.fetchJsonArray(App.getContext(), "sounds/page_$next.json")
                    (0 until array.length()).map { SoundItem(parse(array.getJSONObject(it))) }
                }.getOrNull()
            }
            val list = before.toMutableList<Item>()
            if (fetched != null) {
                page = next
                list += fetched
                // The first page keeps a hidden slot that a loaded native ad fills.
                if (next == 1 && fetched.size > AD_INDEX) list.add(AD_INDEX, NativeAdItem(null))
            }
            loading.value = false
            failed.value = fetched == null && before.isEmpty()
            sounds.value = list
            if (fetched != null && next == 1 && fetched.size > AD_INDEX) adRequest.value = AD_INDEX
        }
    }

    fun requestAd(activity: FragmentActivity, index: Int) {
        if (AdManager.isLoaded(AD_OID)) return embed(index)
        AdManager.addListener(AD_OID, object : AdManager.Listener {
            override fun onAdLoaded(oid: String) {
                AdManager.removeListener(oid, this)
                embed(index)
            }
        })
        AdManager.load(activity, AD_OID)
    }

    /** Takes the loaded ad into the list; the next request loads a new one. */
    private fun embed(index: Int) {
        AdManager.find(AD_OID)?.reset()
        embeddedAd.value = index to AdInfo(AD_OID)
    }

    private fun parse(o: JSONObject) = Sound(
        o.optString("key"), o.optString("name"), o.optInt("type", 5), o.optString("icon"),
        o.optString("preview").ifEmpty { null }?.let { ContentClient.url(App.getContext(), it) },
        o.optString("download_url"), o.optString("pkgName")
    )

    companion object {
        const val AD_INDEX = 4
        const val AD_OID = "sound_list_native"
    }
}
