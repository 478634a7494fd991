/*
 * Holds the host state of the theme-pack detail screen. loadPack fetches the pack JSON off the
 * main thread and publishes the parsed item through packLoaded, or null on any failure, while also
 * keeping it in ralveTraItem. startDownload and applyResource both read ralveTraItem, so they do
 * nothing until a load has succeeded. notifyResTypeReady turns a type string into a ResType for
 * resTypeReady observers. isAutoApply reads the autoApply flag.
 */
package com.bralerix.ui.themes.group

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.bralerix.plugin.manager.App
import androidx.lifecycle.viewModelScope
import com.bralerix.data.model.pack.KeyboardDetail
import com.bralerix.data.model.pack.PackItem
import com.bralerix.service.PackThemeDownloadService
import config.ThemeManager
import content.ContentClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bralerix.data.model.pack.ResType
import packageconfig.PackageConfig

/** Host state of the theme-pack detail: the pack (content server pack/<key>.json) and readiness. */
class ThemeDetailViewModel : ViewModel() {
    /**
     * The last loaded pack: null before the first load finishes, and set back to null when a later
     * load fails.
     */
    var ralveTraItem: PackItem? = null
    /** Apply here instead of through the tryout page. */
    var applyDirectly = false
    /** Set once the user unlocked: the keyboard then downloads and applies by itself. */
    var autoApply = false
    val packLoaded = MutableLiveData<PackItem?>()
    private val readyData = MutableLiveData<ResType>()
    val resTypeReady: LiveData<ResType> = readyData

    fun isAutoApply() = autoApply

    fun loadPack(key: String) {
        viewModelScope.launch {
            val item = withContext(Dispatchers.IO) {
                // runCatching turns a network or parse failure into null, so observers get one
                // null emission instead of a crash.
                runCatching {
                    val context = App.getContext()
                    PackItem.from(ContentClient.fetchJsonObject(context, "pack/$key.json")) { ContentClient.url(context, it) }
                }.getOrNull()
            }
            // The item is stored before it is posted, so observers of packLoaded can already read
            // ralveTraItem.
            ralveTraItem = item
            packLoaded.value = item
        }
    }

    fun notifyResTypeReady(type: String) {
        // A string that matches no ResType value is dropped and nothing is emitted.
        ResType.values().firstOrNull { it.value == type }?.let { readyData.value = it }
    }

    fun startDownload() {
        val item = ralveTraItem ?: return
        val detail = KeyboardDetail.from(item) ?: return
        // With an empty download URL there is nothing to fetch, so the service is not started.
        if (detail.downloadUrl.isNotEmpty()) {
            PackThemeDownloadService.start(App.getContext(), item.title ?: "", detail.downloadUrl, detail.packageName)
        }
    }

    fun applyResource(type: ResType) {
        val item = ralveTraItem ?: return
        // Only the keyboard resource is applied here; every other type is ignored.
        if (type == ResType.KEYBOARD) {
            KeyboardDetail.from(item)?.let { ThemeManager.Holder.instance.applyTheme(PackageConfig(it.packageName)) }
        }
    }
}
