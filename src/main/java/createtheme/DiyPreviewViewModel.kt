package createtheme

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bralerix.model.CustomTheme2
import com.kika.kikaguide.moduleBussiness.Lock
import com.quaberia.diy.theme.complete.DiyThemeCompleteActivity
import com.quaberia.diy.theme.complete.model.DiyCompleteTheme
import com.quaberia.diy.theme.res.effect.ButtonEffectItem
import com.quaberia.diy.theme.res.font.model.DiyFontInfoItem
import content.ContentClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** The lock of each part of the DIY theme; codes as in DiyCompleteTheme.unlockedTypes. */
class LockGroup {
    var backgroundLock: Lock? = null
    var buttonLock: Lock = Lock(0)
    var fontLock: Lock? = null
    var soundLock: Lock? = null
    var effectLock: Lock = Lock(0)

    fun unlockedTypes() = listOf(backgroundLock, buttonLock, fontLock, soundLock, effectLock)
        .mapIndexedNotNull { code, lock -> if (lock == null || lock.type == 0) code.toString() else null }
        .joinToString(",")
}

/**
 * The DIY theme being built, shared by the creator and its preview panel: the theme model, the
 * record handed to the save pages, each part's lock and the preview's change flags.
 */
class DiyPreviewViewModel(private val context: Context) : ViewModel() {
    val customTheme = CustomTheme2()
    val theme: CustomTheme2 get() = customTheme
    /** A locked background is saved as the default one: the plain grey the preview shows without an image. */
    val completeTheme = DiyCompleteTheme(customTheme).apply {
        defaultImageBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
    }
    val lockGroup = LockGroup()
    var tab = 0
    /** The preview's option panel follows the tab: 0 blur, 1 opacity, 2 text colour, 3 none, 4 sound. */
    val editType: Int get() = tab
    var hasChanged = false

    val saveEvent = MutableLiveData<Boolean>()
    val effectChanged = MutableLiveData<Boolean>()
    val buttonChanged = MutableLiveData<Boolean>()
    val backgroundBitmap = MutableLiveData<Bitmap?>()
    val borderStyle = MutableLiveData<Int>()
    val textColorFlag = MutableLiveData<Int>()
    val textColorFlag2 = MutableLiveData<Int>()
    val keyBorderTheme = MutableLiveData<Int>()
    val fontTheme = MutableLiveData<String?>()
    val buttonEffect = MutableLiveData<ButtonEffectItem?>()

    /** Hands the theme's state to the preview. */
    fun updateTheme() {
        borderStyle.value = customTheme.keyBorderStyle
        keyBorderTheme.value = customTheme.keyBorderOpacity
        textColorFlag.value = customTheme.textColor
        textColorFlag2.value = customTheme.textAlpha
        if (fontTheme.value != customTheme.fontName) fontTheme.value = customTheme.fontName
        if (buttonEffect.value !== customTheme.buttonEffect) buttonEffect.value = customTheme.buttonEffect
    }

    /** A preview panel changed the theme; returns true when the change is refused. */
    fun layout_change(): Boolean {
        hasChanged = true
        updateTheme()
        return false
    }

    /** Blur needs a background image to work on. */
    fun requestOverBlur() = completeTheme.imageBitmap == null

    fun blurChange(blur: Float) {
        customTheme.blur = blur.toInt()
        hasChanged = true
        val image = completeTheme.imageBitmap ?: return
        viewModelScope.launch {
            completeTheme.adjustImageBitmap = withContext(Dispatchers.Default) { blurred(image, customTheme.blur) }
            backgroundBitmap.value = completeTheme.adjustImageBitmap
        }
    }

    fun setBackground(uri: String?, downloadUrl: String?, changed: Boolean, hasPreview: Boolean, lock: Lock?) {
        lockGroup.backgroundLock = lock
        if (changed) hasChanged = true
        viewModelScope.launch {
            val image = withContext(Dispatchers.IO) { loadImage(uri, downloadUrl) }
            completeTheme.imageBitmap = image
            completeTheme.adjustImageBitmap = image?.let { withContext(Dispatchers.Default) { blurred(it, customTheme.blur) } }
            if (hasPreview) backgroundBitmap.value = completeTheme.adjustImageBitmap
        }
    }

    fun setFont(item: DiyFontInfoItem?, changed: Boolean) {
        customTheme.fontName = item?.info?.name
        customTheme.fontPath = item?.info?.font?.path
        if (changed) hasChanged = true
        fontTheme.value = customTheme.fontName
    }

    /**
     * Hands the theme to the save pages (object store keys "key_custom_theme" and "key_save_part")
     * and opens the unlock-and-save page; with nothing changed it asks the creator to close.
     */
    fun save(activity: Activity) {
        if (!hasChanged) {
            saveEvent.value = true
            return
        }
        customTheme.isSaved = false
        completeTheme.unlockedTypes = lockGroup.unlockedTypes()
        diy.PreferenceStore.put("key_custom_theme", completeTheme)
        diy.PreferenceStore.put("key_save_part", completeTheme)
        activity.startActivity(Intent(activity, DiyThemeCompleteActivity::class.java))
    }

    private fun loadImage(uri: String?, downloadUrl: String?): Bitmap? = try {
        when {
            uri != null && uri.contains("://") ->
                context.contentResolver.openInputStream(Uri.parse(uri))?.use { BitmapFactory.decodeStream(it) }
            uri != null -> BitmapFactory.decodeFile(uri)
            downloadUrl != null -> {
                val file = File(context.cacheDir, "diy_bg/" + downloadUrl.hashCode() + ".img")
                if (!file.exists()) ContentClient.download(context, downloadUrl, file)
                BitmapFactory.decodeFile(file.path)
            }
            else -> null
        }
    } catch (e: Exception) {
        null
    }

    companion object {
        /** A cheap blur: scale down by the radius and back up with filtering. */
        fun blurred(image: Bitmap, radius: Int): Bitmap {
            if (radius <= 0) return image
            val w = (image.width / (radius + 1)).coerceAtLeast(1)
            val h = (image.height / (radius + 1)).coerceAtLeast(1)
            return Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(image, w, h, true), image.width, image.height, true)
        }
    }
}
