/*
 * Holds the settings menu rows as LiveData, shown with SettingsViewHolder. SettingsItemsFetcher
 * builds the list once, at construction, and is given this view model; consentItem is exposed as
 * extraItem.
 */
package ui.settings

import android.app.Application
import android.graphics.drawable.Drawable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import binding.ItemAppSettingsBinding
import androidx.recyclerview.widget.RecyclerView

data class SettingsItem(val id: Int, val icon: Drawable?, val title: String)

class SettingsViewHolder(val binding: ItemAppSettingsBinding) : RecyclerView.ViewHolder(binding.root)

/** Builds the app menu from SettingsItemsFetcher; the consent row, once set, is its extra item. */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    var consentItem: SettingsItem? = null
    val extraItem: SettingsItem? get() = consentItem

    val mutableItems = MutableLiveData<List<SettingsItem>>()
    val items: LiveData<List<SettingsItem>> get() = mutableItems

    init {
        // Initializers run in declaration order, so consentItem is still null here and the fetcher
        // sees extraItem as null.
        mutableItems.value = SettingsItemsFetcher(this).fetchItems()
    }
}
