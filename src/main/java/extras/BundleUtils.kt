/*
 * Reads the "key_source" string from a bundle, which is null when absent.
 */
package extras

import android.os.Bundle

object BundleUtils {
    fun getSource(bundle: Bundle): String? = bundle.getString("key_source")
}
