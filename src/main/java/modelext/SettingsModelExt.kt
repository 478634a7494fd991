/*
 * Extensions that let SettingsViewModel resolve drawables and strings through its Application
 * context, with no Activity needed.
 */
package modelext

import android.app.Application
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import ui.settings.SettingsViewModel

fun SettingsViewModel.loadDrawable(@DrawableRes id: Int): Drawable? =
    ContextCompat.getDrawable(getApplication<Application>(), id)

fun SettingsViewModel.loadString(@StringRes id: Int): String = getApplication<Application>().getString(id)
