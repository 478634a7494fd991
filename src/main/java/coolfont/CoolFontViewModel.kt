package coolfont

import android.content.Context
import android.preference.PreferenceManager
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ikeyboard.theme.galaxy.rainbow.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Unlock state (1 locked, 2 unlocking, 3 ready to download, 4 downloading, 6 downloaded) and glyphs of a theme
 * pack's cool font.
 */
class CoolFontViewModel : ViewModel() {
    val mutableUnlockState = MutableLiveData<Int?>()
    val unlockState: LiveData<Int?> = mutableUnlockState
    var coolFontResource: CoolFontResource? = null

    /** True while an unlock is under way. */
    fun hasLockedItems() = mutableUnlockState.value == 2

    /** Stores the font with the app's cool fonts (files/coolfont/<key>); it can be applied then. */
    fun download(context: Context, key: String) {
        val font = coolFontResource ?: return
        val file = fontFile(context, key)
        mutableUnlockState.value = 4
        viewModelScope.launch {
            val saved = withContext(Dispatchers.IO) {
                runCatching { file.apply { parentFile!!.mkdirs() }.writeText(font.glyphs.joinToString("")) }.isSuccess
            }
            mutableUnlockState.value = if (saved) 6 else 3
        }
    }

    /** Makes the downloaded font the keyboard's cool font (default preference "cool_font"). */
    fun apply(context: Context, key: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("cool_font", key).apply()
        Toast.makeText(context, R.string.cool_font_applied, Toast.LENGTH_SHORT).show()
    }

    companion object {
        fun fontFile(context: Context, key: String) = File(context.filesDir, "coolfont/$key")
    }
}
