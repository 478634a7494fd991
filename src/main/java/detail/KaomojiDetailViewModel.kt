package detail

import ad.PageType
import androidx.lifecycle.LiveData
import britenix.BritenixDetailViewModel
import com.bralerix.ui.britenix.list.BritenixViewItem
import ui.RewardAds

/** The britenix group as the preview popup sees it: the same model under the popup's names. */
class KaomojiDetailViewModel : BritenixDetailViewModel() {
    override val rewardAd: PageType get() = RewardAds.Unlock
    val isLoading: LiveData<Boolean> get() = loading
    val isError: LiveData<Boolean> get() = error
    val currentItem: LiveData<BritenixViewItem?> get() = britenixItem
    val unlockStatus: LiveData<Int?> get() = status

    /** Unlocked in the popup: the download starts at once. */
    override fun onUnlocked() = startDownload()

    fun loadContent(resKey: String?, resType: Int) = loadBritenix(resKey, resType)
    fun trackPage(page: String, source: String?) = reportShow(page, source)
    fun unlockState(): Int = status.value ?: 0
    fun logClick(action: String) = reportClick(action)
    fun logShow(action: String) = report("show", action)
    fun requestUnlock() = requestUnlock("popup")
}
