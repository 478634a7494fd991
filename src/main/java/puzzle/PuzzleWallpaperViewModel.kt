/*
 * Holds the puzzle editor's state. loadTemplate lays out the template's photo slots and puts the
 * frame image under them once it is fetched. A slot tap records that slot and fires a pick event;
 * the picked Uri becomes a crop Intent, and the decoded crop result fills that slot.
 * saveWallpaperToUri writes the rendered canvas and publishes either the Uri or a failure.
 * One-shot events go through EventLiveData, so a page observing them again does not repeat the
 * action.
 */
package puzzle

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.bralerix.plugin.track.TrackSpec
import com.bralerix.tortaren.crop.ImageCropActivity
import com.bralerix.ui.maker.PhotoMakerViewContainer.Layer
import com.bralerix.ui.maker.data.InsStoryTemplate
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tortaren.crop.saveBitmap

/** A LiveData whose value reaches an observer once, so a recreated page does not act again. */
class EventLiveData<T> : MutableLiveData<T>() {
    /**
     * Set by send and cleared on the first delivery. The flag is shared by every observer, so only
     * the first observer to receive a value acts on it.
     */
    private var pending = false

    /**
     * LiveData replays the latest value to a new observer; the pending check drops that replay
     * once the value has been handled, and it also drops values set without send.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) {
            if (pending) {
                pending = false
                observer.onChanged(it)
            }
        }
    }

    /**
     * Pending is set before value so the dispatch that setValue starts sees it; like setValue,
     * this must run on the main thread.
     */
    fun send(event: T) {
        pending = true
        value = event
    }
}

/**
 * Puzzle editor: the template's frame image under its photo slots (stacked in a 9:16 canvas);
 * a tapped slot gets a picked, cropped photo; the rendered canvas is saved to a content Uri.
 */
class PuzzleWallpaperViewModel(application: Application) : AndroidViewModel(application) {
    val loading = MutableLiveData(false)
    val layers = MutableLiveData<List<Layer>>()
    val pickImageEvent = EventLiveData<Layer>()
    val saveFailed = EventLiveData<Unit>()
    val cropImageIntent = EventLiveData<Intent>()
    val savedWallpaperUri = MutableLiveData<Uri?>()
    var pageName: String? = null
    var unlocked = false
    private var template: InsStoryTemplate? = null
    private var editing: Layer? = null

    fun loadTemplate(template: InsStoryTemplate) {
        this.template = template
        // A slot count under 1 is treated as 1. With 2 slots, height = (1 - 0.04 * 3) / 2 = 0.44,
        // so the slots span 0.04 to 0.48 and 0.52 to 0.96 vertically, each 0.06 to 0.94 wide.
        val count = template.slots.coerceAtLeast(1)
        val gap = 0.04f
        val height = (1f - gap * (count + 1)) / count
        layers.value = List(count) { i ->
            val top = gap + i * (height + gap)
            Layer(i, RectF(0.06f, top, 0.94f, top + height), null, true)
        }
        // Without a frame or thumb URL, loadTemplate ends here and the slots stand alone.
        val url = template.frameUrl ?: template.thumbUrl ?: return
        viewModelScope.launch {
            val frame = withContext(Dispatchers.IO) {
                // A failed image load gives null, and the layers are left as they are.
                runCatching { Glide.with(getApplication<Application>()).asBitmap().load(url).submit().get() }.getOrNull()
            } ?: return@launch
            // The frame layer (index -1, not editable) goes first, beneath the slots. slots()
            // keeps any photos already placed in them.
            layers.value = listOf(Layer(-1, RectF(0f, 0f, 1f, 1f), frame, false)) + slots()
        }
    }

    private fun slots() = layers.value.orEmpty().filter { it.editable }

    /**
     * The slot is remembered here because the pick and crop results arrive later without saying
     * which slot they belong to.
     */
    fun onPhotoMakerLayerClick(layer: Layer) {
        editing = layer
        pickImageEvent.send(layer)
    }

    fun onPickImageResult(uri: Uri?) {
        val layer = editing ?: return
        uri ?: return
        // The crop viewport has the slot's shape on the 9:16 canvas.
        val ratio = layer.frame.width() * 0.56f / layer.frame.height()
        // For a slot 0.88 wide and 0.44 tall, the ratio is 0.88 * 0.56 / 0.44 = 1.12; 0.56 (9/16)
        // brings both canvas fractions to one pixel scale.
        cropImageIntent.send(ImageCropActivity.createIntent(getApplication(), uri).putExtra("ViewportRatio", ratio))
    }

    fun onCropImageResult(result: ActivityResult) {
        val layer = editing ?: return
        val uri = result.data?.data
        // A cancelled crop, or a result without data, leaves the slot unchanged.
        if (result.resultCode != Activity.RESULT_OK || uri == null) return
        viewModelScope.launch {
            val photo = withContext(Dispatchers.IO) {
                getApplication<Application>().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            } ?: return@launch
            // The slot is matched by index, so it is still found after the list has been rebuilt
            // since the tap, for example when the frame arrives.
            layers.value = layers.value.orEmpty().map { if (it.index == layer.index) it.copy(bitmap = photo) else it }
        }
    }

    /**
     * A null bitmap is reported as a failure at once, without touching loading.
     */
    fun saveWallpaperToUri(bitmap: Bitmap?) {
        if (bitmap == null) {
            saveFailed.send(Unit)
            return
        }
        loading.value = true
        viewModelScope.launch {
            // saveBitmap returning null counts as a failure, and savedWallpaperUri is left
            // unchanged.
            val uri = withContext(Dispatchers.IO) { saveBitmap(getApplication(), bitmap) }
            loading.value = false
            if (uri == null) saveFailed.send(Unit) else savedWallpaperUri.value = uri
        }
    }

    /**
     * The result uses the unlocked argument, not the unlocked field; pageName and key may be null.
     */
    fun makeResultArgs(unlocked: Boolean): TrackSpec = TrackSpec().apply {
        pageName = this@PuzzleWallpaperViewModel.pageName
        key = template?.key
        type = "puzzle"
        putExtra("unlocked", unlocked.toString())
    }
}
