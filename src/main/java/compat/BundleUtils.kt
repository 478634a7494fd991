package compat

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

/** Parcelable readers that work across API levels. */
object BundleUtils {
    fun <T : Parcelable> getParcelableExtra(intent: Intent, key: String, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= 33) intent.getParcelableExtra(key, clazz)
        else @Suppress("DEPRECATION") clazz.cast(intent.getParcelableExtra<Parcelable>(key))

    /** The first value of the bundle that is a clazz, whatever its key. */
    @Suppress("DEPRECATION")
    fun <T : Parcelable> getParcelable(bundle: Bundle, clazz: Class<T>): T? =
        bundle.keySet().asSequence().map { bundle.get(it) }.filterIsInstance(clazz).firstOrNull()
}
