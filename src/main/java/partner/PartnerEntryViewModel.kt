/*
 * ViewModel that fetches the partner entry JSON on the IO dispatcher and publishes it as one Entry
 * through LiveData. entry and mAppLuckEntryLiveData expose the same data, and loadAppLuckEntry
 * runs the same load as loadEntry.
 */
package partner

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bralerix.plugin.manager.App
import content.ContentClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Loads the partner entry (icon creative, link) for the home tabs from the content server. */
open class PartnerEntryViewModel : ViewModel() {
    class Creative(val src: String?)
    class Entry(val creative: Creative?, val link: String?)

    private val data = MutableLiveData<Entry>()
    val entry: LiveData<Entry> get() = data
    val mAppLuckEntryLiveData: LiveData<Entry> get() = data

    fun loadEntry() {
        val context = App.getContext()
        viewModelScope.launch {
            val json = withContext(Dispatchers.IO) {
                // Any fetch failure becomes null and ends the load without posting, so observers
                // keep their previous value.
                runCatching { ContentClient.fetchJsonObject(context, PATH) }.getOrNull()
            } ?: return@launch
            val src = json.optJSONObject("creative")?.optString("src")?.takeIf { it.isNotEmpty() }
            // This runs back on the main thread, so value can be set directly. An empty src or
            // link becomes null; e.g. src "" gives a Creative whose src is null.
            data.value = Entry(Creative(src?.let { ContentClient.url(context, it) }), json.optString("link").ifEmpty { null })
        }
    }

    fun loadAppLuckEntry() = loadEntry()

    companion object {
        const val PATH = "promotion/partner_entry.json"
    }
}
