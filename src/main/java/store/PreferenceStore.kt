package store

/** The same object store as pj.PreferenceStore, read under another name. */
object PreferenceStore {
    fun get(key: String): Any? = pj.PreferenceStore.findValue(key)
}
