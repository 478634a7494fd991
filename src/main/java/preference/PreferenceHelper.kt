/*
 * Gives the private preferences file named after the package name plus the "_preferences" suffix.
 */
package preference

import android.content.Context
import android.content.SharedPreferences

object PreferenceHelper {
    /** The app's default preferences file. */
    fun getDefault(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
}
