/*
 * Keeps the image to crop in LiveData. On apply, it writes the image out off the main thread and
 * posts the resulting Uri, or a cancel event.
 */
package tortaren.crop

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Holds the image being cropped; apply saves the crop (or the whole image) as a content Uri. */
class ImageCropViewModel(application: Application) : AndroidViewModel(application) {
    val bitmap = MutableLiveData<Bitmap>()
    val cancel = MutableLiveData<Unit>()
    val saveImage = MutableLiveData<Uri?>()

    fun onReceiveBitmap(bitmap: Bitmap) {
        this.bitmap.value = bitmap
    }

    fun onApplyClick(cropped: Bitmap? = null) {
        // A cropped bitmap passed in wins. Without one the received image is saved whole, and with
        // neither the screen gets cancel.
        val image = cropped ?: bitmap.value
        if (image == null) {
            cancel.value = Unit
            return
        }
        viewModelScope.launch {
            saveImage.value = withContext(Dispatchers.IO) { saveBitmap(getApplication(), image) }
        }
    }
}
