/*
 * Each new instance becomes the companion's current one, which the static helpers use to read
 * orientation and the one-hand flag. Before any instance exists they report false, and
 * setOneHandMode does nothing. The split flag is read and written through an instance.
 */
package settings

import android.content.Context
import android.content.res.Configuration

/** Keyboard settings: the split and one-hand layout flags (kept in preferences) and orientation. */
class SettingService(context: Context) {
    private val appContext = context.applicationContext ?: context
    private val prefs = appContext.getSharedPreferences("keyboard_settings", Context.MODE_PRIVATE)

    init {
        current = this
    }

    fun isSplitMode() = prefs.getBoolean("split_mode", false)

    fun setSplitMode(split: Boolean) = prefs.edit().putBoolean("split_mode", split).apply()

    companion object {
        private var current: SettingService? = null

        @JvmStatic
        fun isLandscape() = current?.appContext?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE

        @JvmStatic
        fun isOneHandMode() = current?.prefs?.getBoolean("one_hand_mode", false) == true

        @JvmStatic
        fun setOneHandMode(oneHand: Boolean) {
            current?.prefs?.edit()?.putBoolean("one_hand_mode", oneHand)?.apply()
        }
    }
}
