/*
 * Tracks the keyboard inside a theme pack as a numeric status with LiveData for its detail and
 * download progress. refreshStatus works out the status from the installed themes, the download
 * service and the lock. startDownload starts the download service and moves the status to 4.
 * applyTheme emits an ApplyData for an observer to apply. Each of these needs keyboardDetail and
 * does nothing while it is null. ThemePackActivity mirrors downloadStatus, detailState and
 * downloadProgress into the unlock panel's view models.
 */
package com.bralerix.ui.themes.group.keyboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.bralerix.plugin.manager.App
import com.bralerix.data.model.common.ViewState
import com.bralerix.data.model.pack.KeyboardDetail
import com.bralerix.data.model.pack.PackItem
import com.bralerix.plugin.track.TrackSpec
import com.bralerix.service.PackThemeDownloadService
import config.ThemeManager

/** Apply request of the pack keyboard: key = keyboard package, value = its detail. */
class ApplyData(val key: String?, val value: Any?)

/**
 * State of the keyboard inside a theme pack. Status: 1 locked, 2 loading, 3 unlocked but not
 * downloaded, 4 downloading, 5 failed, 6 downloaded and ready to apply.
 */
class PackKeyboardViewModel : ViewModel() {
    val detailStateData = MutableLiveData<ViewState<KeyboardDetail>>()
    val detailState: LiveData<ViewState<KeyboardDetail>> = detailStateData
    val downloadStatusData = MutableLiveData<Int>()
    val downloadStatus: LiveData<Int> = downloadStatusData
    val downloadProgressData = MutableLiveData<Int>()
    val downloadProgress: LiveData<Int> = downloadProgressData
    private val applyData = MutableLiveData<ApplyData>()
    val applyEvent: LiveData<ApplyData> = applyData

    var ralveTraItem: PackItem? = null
    var keyboardDetail: KeyboardDetail? = null
    var isUnlocked = false
    val trackSource = "theme_pack"

    fun downloadUrl(): String? = keyboardDetail?.downloadUrl

    /**
     * A missing item or lock counts as type 0, so the keyboard is locked only with a non-zero lock
     * type and no recorded unlock.
     */
    fun isLocked() = (ralveTraItem?.lock?.type ?: 0) != 0 && !isUnlocked

    fun refreshStatus(detail: KeyboardDetail) {
        downloadStatusData.value = when {
            // The checks run in order, so a downloaded theme gives 6 even while locked, and a
            // running download gives 4 before the lock is checked.
            ThemeManager.Holder.instance.findDownloadedTheme(detail.packageName) != null -> 6
            PackThemeDownloadService.isDownloading(detail.downloadUrl) -> 4
            isLocked() -> 1
            else -> 3
        }
    }

    fun startDownload() {
        val detail = keyboardDetail ?: return
        // With an empty URL nothing starts and the status stays as it was.
        if (detail.downloadUrl.isEmpty()) return
        PackThemeDownloadService.start(App.getContext(), ralveTraItem?.title ?: "", detail.downloadUrl, detail.packageName)
        downloadStatusData.value = 4
    }

    fun applyTheme() {
        val detail = keyboardDetail ?: return
        // The event carries the package name as key and the detail as value; applying is left to
        // whoever observes applyEvent.
        applyData.value = ApplyData(detail.packageName, detail)
    }

    fun fillTrackSpec(spec: TrackSpec) {
        spec.putExtra("unlocked", isUnlocked.toString())
    }
}
