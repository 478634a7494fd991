/*
 * Loads one group's JSON on the IO dispatcher and parses it into a BritenixViewItem. It derives a
 * status from the lock flag, a per-key unlock preference and whether the pack file already exists.
 * requestUnlock acts on that status. A locked group loads the rewarded ad, whose reward callback
 * records the unlock, sets status 4 and fires the unlock hook. A downloadable group starts a
 * DownloadTask whose progress and result feed the LiveData. loadBritenix must run first, because
 * it sets resType (and with it group, paths and the analytics type) and the item that later calls
 * read.
 */
package britenix

import ad.PageType
import admanager.AdManager
import analytics.Analytics
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bralerix.plugin.manager.App
import com.bralerix.plugin.track.TrackSpec
import com.bralerix.ui.britenix.list.BritenixViewItem
import content.ContentClient
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import download.DownloadTask
import org.json.JSONObject
import ui.RewardAds

/**
 * One britenix / text-art / quote group (britenix/<group>/<key>.json on the content server): its
 * texts, the unlock by a rewarded ad, and the download of its pack for the keyboard.
 */
open class BritenixDetailViewModel : ViewModel() {
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<Boolean>()
    val britenixItem = MutableLiveData<BritenixViewItem?>()
    /** 0: the group was unlocked and is to be downloaded. */
    val action = MutableLiveData<Int?>()
    /** 1 locked, 2 downloading, 3 ready to apply, 4 to download. */
    val status = MutableLiveData<Int?>()
    val progress = MutableLiveData<Int>()
    val adPermitData = MutableLiveData<Boolean>()
    val adPermit: LiveData<Boolean> = adPermitData

    /** The rewarded ad whose reward unlocks the group. */
    protected open val rewardAd: PageType = RewardAds.Detail
    /**
     * Stays 1 until loadBritenix sets it.
     */
    private var resType = 1
    private val context: Context get() = App.getContext()
    /**
     * One boolean per group key in the britenix_unlocked preferences, fetched again on each
     * access.
     */
    private val unlocked get() = context.getSharedPreferences("britenix_unlocked", Context.MODE_PRIVATE)
    /**
     * For example, resType 3 with key "k" fetches britenix/quote/k.json and stores the pack at
     * filesDir/britenix/quote/k.json.
     */
    val group get() = when (resType) { 2 -> "textart"; 3 -> "quote"; else -> "britenix" }

    private val rewardListener = object : AdManager.Listener {
        override fun onAdRewarded(oid: String) {
            val item = britenixItem.value ?: return
            // Acts only while an item is loaded and still locked (status 1); a reward arriving in
            // any other state changes nothing.
            if (status.value != 1) return
            unlocked.edit().putBoolean(item.key, true).apply()
            status.value = 4
            onUnlocked()
        }
    }

    init {
        // Registered under the ad's oid for the view model's lifetime; onCleared removes the same
        // listener.
        AdManager.addListener(rewardAd.oid, rewardListener)
    }

    protected open fun onUnlocked() {
        action.value = 0
    }

    fun loadBritenix(resKey: String?, resType: Int) {
        this.resType = resType
        // Clears an earlier error and shows loading before the fetch starts.
        error.value = false
        loading.value = true
        viewModelScope.launch {
            val item = withContext(Dispatchers.IO) {
                // Any failure in fetching or parsing becomes null instead of an exception, and
                // null is then reported as error = true.
                runCatching { parse(ContentClient.fetchJsonObject(context, path(resKey))) }.getOrNull()
            }
            // Back on viewModelScope's main dispatcher, so the LiveData values are set directly.
            loading.value = false
            if (item == null) {
                error.value = true
                return@launch
            }
            britenixItem.value = item
            // Order matters: a locked group that was never unlocked is 1 even when its pack file
            // exists. Otherwise an existing file gives 3, and a missing one gives 4.
            status.value = when {
                item.lock && !unlocked.getBoolean(item.key, false) -> 1
                packFile(item).isFile -> 3
                else -> 4
            }
        }
    }

    private fun path(key: String?) = "britenix/$group/$key.json"

    private fun parse(o: JSONObject): BritenixViewItem {
        // A missing content array leaves the texts null, and an empty kbGroupKey becomes null.
        // Without download_url the group's own JSON path is used: key "k" in group britenix gives
        // britenix/britenix/k.json.
        val texts = o.optJSONArray("content")
        val key = o.optString("key")
        return BritenixViewItem(
            key, o.optString("title"),
            texts?.let { a -> (0 until a.length()).map { BritenixViewItem.Entry(a.getString(it)) } },
            o.optString("kbGroupKey").ifEmpty { null }, o.optBoolean("lock"),
            o.optString("download_url").ifEmpty { path(key) }
        )
    }

    private fun packFile(item: BritenixViewItem) = File(context.filesDir, "britenix/$group/${item.key}.json")

    /** Locked: gets the rewarded ad ready (its reward unlocks); unlocked: downloads the group. */
    fun requestUnlock(from: String) {
        report("unlock", from)
        // The report is always sent. Status 2, status 3 or no status yet trigger nothing more.
        when (status.value) {
            1 -> AdManager.load(context, rewardAd.oid)
            4 -> startDownload()
        }
    }

    fun startDownload() {
        val item = britenixItem.value ?: return
        // Status 2 and progress 0 are set before the task starts, so the page shows the download
        // at once.
        status.value = 2
        progress.value = 0
        DownloadTask().apply {
            url = item.downloadUrl
            target = packFile(item)
            // The qualified name targets the view model's progress LiveData, not the task's
            // progress property being assigned here.
            progress = { this@BritenixDetailViewModel.progress.value = it }
            // A failed download returns to 4, where requestUnlock starts it again; success gives
            // 3.
            listener = { _, _, ok -> status.value = if (ok) 3 else 4 }
            start()
        }
    }

    fun reportShow(page: String, source: String?) = report("show", page, source)

    fun reportClick(action: String) = report("click", action)

    /**
     * Every event is logged as britenix_page with the current group as type and the loaded key,
     * which is null before a load succeeds.
     */
    protected fun report(action: String, value: String, source: String? = null) = Analytics.logEvent(
        context, "britenix_page", action,
        mapOf("value" to value, "type" to group, "key" to britenixItem.value?.key, "source" to source)
    )

    /**
     * Title and key stay null until a load has succeeded.
     */
    fun trackSpec() = TrackSpec().apply {
        pageName = "britenix_detail"
        type = group
        title = britenixItem.value?.title
        key = britenixItem.value?.key
    }

    override fun onCleared() = AdManager.removeListener(rewardAd.oid, rewardListener)
}
