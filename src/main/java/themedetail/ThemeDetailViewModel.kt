/*
 * Loads one theme's detail JSON from the content server on a background thread, then publishes the
 * theme, its recommendation feed and a download status through LiveData fields the page observes.
 * loadData must run after themeKey or themePackageName is set. It fills themePackageName,
 * downloadUrl and the lock flag, which refreshDownloadStatus then reads. Once the feed is posted,
 * loadAdEvent asks the page to fetch an ad, which insertNativeAd places into the list.
 */
package themedetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.bralerix.plugin.manager.App
import androidx.lifecycle.viewModelScope
import com.bralerix.data.model.Item
import com.bralerix.data.model.NativeAdItem
import com.bralerix.data.model.ThemePageItem
import com.bralerix.service.PackThemeDownloadService
import com.kika.kikaguide.moduleBussiness.theme.model.Theme
import config.ThemeManager
import content.ContentClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unlock.DownloadState

/**
 * Theme detail: loads the theme and its recommendations from the content server
 * (theme/<key or package>.json) and follows the download of its package.
 */
class ThemeDetailViewModel : ViewModel() {
    var isUnlocking = false
    var isUnlocked = false
    var themeKey = ""
    var themePackageName = ""
    var source = ""
    var isForVip = false
    var downloadUrl: String? = null
        private set
    private var locked = false

    val theme = MutableLiveData<Theme>()
    val loading = MutableLiveData<Boolean>()
    val dataError = MutableLiveData<Boolean>()
    val mutableFeedList = MutableLiveData<List<Item>>()
    val feedList: LiveData<List<Item>> = mutableFeedList
    val loadAdEvent = MutableLiveData<Unit>()

    /** Written when the page asks for a download; the page reacts through downloadStarted. */
    val downloadRequested = MutableLiveData<Boolean>()
    val downloadStarted: LiveData<Boolean> = downloadRequested
    val mutableDownloadProgress = MutableLiveData<Int>()
    val downloadProgress: LiveData<Int> = mutableDownloadProgress
    val mutableDownloadFailed = MutableLiveData<Boolean>()
    val downloadFailed: LiveData<Boolean> = mutableDownloadFailed
    val downloadStatus = MutableLiveData<DownloadState>()

    fun loadData() {
        // The key wins over the package name; with both empty the request path becomes
        // theme/.json.
        val id = themeKey.ifEmpty { themePackageName }
        loading.value = true
        dataError.value = false
        viewModelScope.launch {
            val json = withContext(Dispatchers.IO) {
                // Any failure of the fetch yields null, which is then reported through dataError
                // rather than thrown.
                runCatching { ContentClient.fetchJsonObject(App.getContext(), "theme/$id.json") }.getOrNull()
            }
            loading.value = false
            if (json == null) {
                dataError.value = true
                return@launch
            }
            val t = Theme(json.optString("key"), json.optString("pkg_name"), json.optString("name"),
                ContentClient.url(App.getContext(), json.optString("preview")))
            // Fills the package name only when the caller gave none, so a package passed in keeps
            // priority over the server's.
            if (themePackageName.isEmpty()) themePackageName = t.pkg_name ?: ""
            downloadUrl = json.optString("download_url").ifEmpty { null }
            // Any nonzero lock value marks the theme locked, and a missing field reads as 0.
            locked = json.optInt("lock") != 0
            theme.value = t
            val feed = ArrayList<Item>()
            val list = json.optJSONArray("recommend")
            // A missing recommend array gives an empty feed, because the loop then runs zero
            // times.
            for (i in 0 until (list?.length() ?: 0)) {
                val o = list!!.getJSONObject(i)
                feed.add(ThemePageItem(ThemePageItem.Page(o.optString("key"), o.optString("name"),
                    o.optString("pkg_name"), ContentClient.url(App.getContext(), o.optString("thumb")))))
            }
            mutableFeedList.value = feed
            refreshDownloadStatus()
            loadAdEvent.value = Unit
        }
    }

    /** Puts the native ad after the first row of recommendations. */
    fun insertNativeAd(list: ArrayList<Item>, ad: embeddedad.AdInfo) {
        // The index is capped at the list size: with five items the ad goes to index 2, and with
        // one item it is appended at index 1.
        list.add(minOf(2, list.size), NativeAdItem(ad))
    }

    fun onDownloadFinished(success: Boolean) {
        if (success) mutableDownloadProgress.value = 100
    }

    fun refreshDownloadStatus() {
        val manager = ThemeManager.Holder.instance
        // Cases are checked in order, so an applied theme reports APPLIED even while a download of
        // it is running.
        downloadStatus.value = when {
            manager.isApplied(themePackageName) -> DownloadState.APPLIED
            manager.findDownloadedTheme(themePackageName) != null -> DownloadState.SUCCESS
            PackThemeDownloadService.isDownloading(downloadUrl) -> DownloadState.DOWNLOADING
            // A locked theme shows the unlock hint and button.
            locked && !isUnlocked -> DownloadState.FAILED
            else -> DownloadState.PENDING
        }
    }
}
