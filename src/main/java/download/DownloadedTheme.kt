package download

import org.json.JSONObject
import theme.Theme

/** A keyboard theme taken from the online list and kept on the device. */
class DownloadedTheme(key: String, name: String, colors: Map<String, Int>, preview: String?) :
    Theme(key, name, colors, preview) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = Theme.fromJson(json).let { DownloadedTheme(it.key, it.name, it.colors, it.preview) }
    }
}
