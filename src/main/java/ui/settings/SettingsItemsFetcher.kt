/*
 * Builds the settings menu as a fixed, ordered list of six entries, each with an id, an icon and a
 * title loaded through the view model. The view model's optional extra entry is added at the end.
 */
package ui.settings

import com.ikeyboard.theme.galaxy.rainbow.R
import modelext.loadDrawable
import modelext.loadString

class SettingsItemsFetcher(private val viewModel: SettingsViewModel) {
    fun fetchItems(): ArrayList<SettingsItem> {
        // The 5 is only an initial capacity; the list grows to hold six or seven entries.
        val items = ArrayList<SettingsItem>(5)
        // The ids 1, 3, 5, 6, 9 and 11 are not consecutive; each entry keeps its number as
        // written.
        items.add(
            SettingsItem(
                1,
                viewModel.loadDrawable(R.drawable.menu_mine_personal),
                viewModel.loadString(R.string.edit_personal_dictionary)
            )
        )
        items.add(
            SettingsItem(
                3,
                viewModel.loadDrawable(R.drawable.menu_mine_language),
                viewModel.loadString(R.string.subtype_locale)
            )
        )
        items.add(
            SettingsItem(
                5,
                viewModel.loadDrawable(R.drawable.menu_mine_preferences),
                viewModel.loadString(R.string.title_preferences)
            )
        )
        items.add(
            SettingsItem(
                6,
                viewModel.loadDrawable(R.drawable.menu_mine_feedback),
                viewModel.loadString(R.string.title_feedback)
            )
        )
        items.add(
            SettingsItem(
                9,
                viewModel.loadDrawable(R.drawable.menu_mine_about),
                viewModel.loadString(R.string.title_about)
            )
        )
        items.add(
            SettingsItem(
                11,
                viewModel.loadDrawable(R.drawable.menu_mine_share),
                viewModel.loadString(R.string.text_share)
            )
        )
        // The extra entry is added only when it is non-null, and it always comes last.
        viewModel.extraItem?.let { items.add(it) }
        return items
    }
}
