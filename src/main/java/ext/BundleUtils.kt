/*
 * Reads a typed extra from an intent; a missing key or a value of another class gives null,
 * because isInstance filters before cast.
 */
package ext

import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object BundleUtils {
    fun <T : Serializable> getSerializable(intent: Intent, key: String, clazz: Class<T>): T? =
        clazz.cast(intent.getSerializableExtra(key)?.takeIf { clazz.isInstance(it) })

    fun <T : Parcelable> getParcelable(intent: Intent, key: String, clazz: Class<T>): T? =
        clazz.cast(intent.getParcelableExtra<Parcelable>(key)?.takeIf { clazz.isInstance(it) })
}
