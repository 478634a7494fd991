/*
 * Keeps one lazily made instance whose package-name set is mirrored to preferences. load must run
 * before addRecord; otherwise the write replaces the stored names with only those added since.
 */
package record

import android.content.Context
import com.bralerix.plugin.manager.App

/** Persisted record of the theme packages the user downloaded. */
class ThemeRecordManager private constructor() {
    private val records = LinkedHashSet<String>()

    private fun prefs() = App.getContext().getSharedPreferences("theme_record", Context.MODE_PRIVATE)

    fun load() {
        records.clear()
        records.addAll(prefs().getStringSet("records", emptySet())!!)
    }

    fun addRecord(packageName: String) {
        // Writes a copy, because the set passed to putStringSet must not be changed afterwards.
        if (records.add(packageName)) prefs().edit().putStringSet("records", HashSet(records)).apply()
    }

    companion object {
        private val shared by lazy { ThemeRecordManager() }

        @JvmStatic
        fun getInstance() = shared
    }
}
