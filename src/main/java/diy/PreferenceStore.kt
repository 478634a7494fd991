package diy

/** In-memory store of objects handed between the DIY screens ("key_custom_theme", "key_save_part"). */
object PreferenceStore {
    private val values = HashMap<String, Any?>()

    fun findValue(key: String): Any? = values[key]

    fun put(key: String, value: Any?) {
        values[key] = value
    }
}
