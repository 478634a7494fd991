package sourcelog

import android.content.Context

object SourceLogger {
    private const val KEY = "apply_page_show_count"

    /** How many times the apply page has been shown; each call counts one more showing. */
    fun getCount(context: Context): Int {
        val prefs = context.getSharedPreferences("source_log", Context.MODE_PRIVATE)
        val count = prefs.getInt(KEY, 0) + 1
        prefs.edit().putInt(KEY, count).apply()
        return count
    }
}
