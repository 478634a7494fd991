package dictionary

import android.provider.UserDictionary

/** The system user dictionary that the menu's "personal dictionary" row opens. */
object UserDictionaryHelper {
    val state: android.net.Uri get() = UserDictionary.Words.CONTENT_URI
}
