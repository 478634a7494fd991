package theme

import android.graphics.Color
import org.json.JSONObject

/** A keyboard theme: its key, name, optional preview image and its colours by name. */
open class Theme(
    @JvmField val key: String,
    @JvmField val name: String,
    @JvmField val colors: Map<String, Int>,
    @JvmField val preview: String? = null
) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        colors.forEach { (name, color) -> json.put(name, String.format("#%08X", color)) }
        return JSONObject().put("key", key).put("name", name).put("preview", preview).put("colors", json)
    }

    companion object {
        /** Reads {key, name, preview, colors: {name: "#RRGGBB"}}. */
        fun parse(json: JSONObject): Map<String, Int> {
            val colors = HashMap<String, Int>()
            val obj = json.optJSONObject("colors") ?: return colors
            obj.keys().forEach { colors[it] = Color.parseColor(obj.getString(it)) }
            return colors
        }

        @JvmStatic
        fun fromJson(json: JSONObject) =
            Theme(json.getString("key"), json.optString("name"), parse(json), json.optString("preview").ifEmpty { null })
    }
}

/** Notifies of changes of the theme lists. */
interface ThemeChangeNotifier {
    interface Listener {
        fun onThemesChanged()
    }
}
