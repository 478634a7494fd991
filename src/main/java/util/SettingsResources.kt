/*
 * Gives the settings view model drawable and string lookups by resource id, passed through to the
 * modelext loaders.
 */
package util

import android.graphics.drawable.Drawable
import modelext.loadDrawable
import modelext.loadString
import ui.settings.SettingsViewModel

fun SettingsViewModel.drawableOf(id: Int): Drawable? = loadDrawable(id)

fun SettingsViewModel.stringOf(id: Int): String = loadString(id)
