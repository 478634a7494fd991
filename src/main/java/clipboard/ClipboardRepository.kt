/*
 * Loads a JSON list of clip entries from private preferences on attach, then listens to the system
 * clipboard. Each new text either re-stamps an entry with identical text or adds one, after which
 * the list is sorted, trimmed and written back whole. prefs stays null until attach, so saves
 * before it write nothing; detach only stops listening.
 */
package clipboard

import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import com.bralerix.model.app.ClipBoardItem
import org.json.JSONArray
import org.json.JSONObject

/** The keyboard's clipboard history: records what is copied while the keyboard runs, kept in preferences. */
class ClipboardRepository private constructor() : ClipboardManager.OnPrimaryClipChangedListener {
    private val items = ArrayList<ClipBoardItem>()
    private var prefs: SharedPreferences? = null
    private var clipboard: ClipboardManager? = null

    fun attach(context: Context) {
        detach()
        prefs = context.getSharedPreferences("clipboard_history", Context.MODE_PRIVATE)
        items.clear()
        // A missing key reads as an empty array; a malformed entry throws.
        val saved = JSONArray(prefs!!.getString("items", "[]"))
        for (i in 0 until saved.length()) {
            val o = saved.getJSONObject(i)
            items.add(ClipBoardItem(o.getString("content"), o.getLong("time"), o.getBoolean("top")))
        }
        clipboard = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).also {
            it.addPrimaryClipChangedListener(this)
        }
    }

    fun detach() {
        clipboard?.removePrimaryClipChangedListener(this)
        clipboard = null
    }

    override fun onPrimaryClipChanged() {
        val clip = clipboard?.primaryClip ?: return
        if (clip.itemCount == 0) return
        val text = clip.getItemAt(0).text?.toString()
        if (text.isNullOrEmpty()) return
        val same = items.firstOrNull { it.getContent() == text }
        if (same != null) same.setTimestamp(System.currentTimeMillis())
        else items.add(ClipBoardItem(text, System.currentTimeMillis()))
        // Unpinned entries beyond the newest MAX_CLIPS are dropped.
        items.sort()
        // Example: with 2 pinned and 52 unpinned entries, sorting puts unpinned newest first, so
        // the 2 oldest unpinned go; pinned entries are never trimmed.
        items.filter { !it.isTop() }.drop(MAX_CLIPS).forEach { items.remove(it) }
        save()
    }

    fun getItems(): Collection<ClipBoardItem> = items

    fun updateItem(item: ClipBoardItem) {
        // Membership is by identity, since ClipBoardItem keeps the default equals, so mutate an
        // entry taken from getItems and then pass it here. No re-sort happens until the next clip.
        if (item in items) save()
    }

    fun removeItem(item: ClipBoardItem) {
        if (items.remove(item)) save()
    }

    private fun save() {
        val array = JSONArray()
        items.forEach {
            array.put(JSONObject().put("content", it.getContent()).put("time", it.getTimestamp()).put("top", it.isTop()))
        }
        prefs?.edit()?.putString("items", array.toString())?.apply()
    }

    companion object {
        private const val MAX_CLIPS = 50
        private val INSTANCE = ClipboardRepository()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
