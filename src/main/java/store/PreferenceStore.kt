package store

/** The same object store as diy.PreferenceStore, read under another name. */
object PreferenceStore {
    fun get(key: String): Any? = diy.PreferenceStore.findValue(key)
}
