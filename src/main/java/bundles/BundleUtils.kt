/*
 * Reads extras across API levels: a typed parcelable read plus the tracking page name and source.
 */
package bundles

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

/** API-safe parcelable extras; the tracking page name and source of intents and arguments. */
object BundleUtils {
    /**
     * From Android 13 the typed overload is used. Earlier versions read untyped and cast, which
     * throws ClassCastException when the extra has another type.
     */
    fun <T : Parcelable> getParcelable(intent: Intent, key: String, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(key, clazz)
        else @Suppress("DEPRECATION") clazz.cast(intent.getParcelableExtra<Parcelable>(key))

    /**
     * The TrackSpec page name wins; otherwise the page_name extra is used.
     */
    fun readPageName(intent: Intent): String? =
        com.bralerix.plugin.track.TrackSpec.from(intent)?.pageName ?: intent.getStringExtra("page_name")

    fun readSource(bundle: Bundle): String? = bundle.getString("key_source")
}
