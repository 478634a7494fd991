/*
 * Lets the user crop an image named by the launching intent's data URI and hands a result URI back
 * to the caller. initViews stores the URI and sets the crop viewport ratio. observeData connects
 * the view model's LiveData to the screen, wires the apply button and starts decoding the image,
 * which then goes to the view model through onReceiveBitmap. A non-null saveImage URI becomes the
 * RESULT_OK data, and a cancel event just closes the page.
 */
package com.bralerix.tortaren.crop

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import base.BindingActivity
import binding.ImageCropBinding
import com.ikeyboard.theme.galaxy.rainbow.R
import com.lyft.android.scissors.CropBorderView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tortaren.crop.ImageCropViewModel

class ImageCropActivity : BindingActivity<ImageCropBinding>() {

    private val viewModel: ImageCropViewModel by viewModels()
    /**
     * Stays Uri.EMPTY until initViews copies the intent data; the decode coroutine reads this
     * field, and opening EMPTY fails into a null bitmap.
     */
    private var uri: Uri = Uri.EMPTY

    override fun createBinding(): ImageCropBinding {
        val view = layoutInflater.inflate(R.layout.activity_image_scissor, null, false)
        // id always holds the last child looked up, so the exception names the first missing view;
        // e.g. with btn_apply present but crop_view absent, the message names crop_view.
        var id = R.id.btn_apply
        val btnApply = ViewBindings.findChildViewById<AppCompatButton>(view, id)
        if (btnApply != null) {
            id = R.id.crop_view
            val cropView = ViewBindings.findChildViewById<CropBorderView>(view, id)
            if (cropView != null) {
                // The layout root must be a FrameLayout or this cast throws.
                return ImageCropBinding(view as FrameLayout, btnApply, cropView)
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun observeData() {
        viewModel.bitmap.observe(this) {
            binding.cropView.setImageBitmap(it)
        }
        viewModel.cancel.observe(this) {
            finish()
        }
        viewModel.saveImage.observe(this) {
            // A null URI is ignored and the page stays open.
            it?.let {
                val data = Intent()
                data.data = it
                setResult(RESULT_OK, data)
                supportFinishAfterTransition()
            }
        }

        // crop() is called at click time, so the view model gets whatever region the viewport
        // shows at that moment.
        binding.btnApply.setOnClickListener { viewModel.onApplyClick(binding.cropView.crop()) }

        // Decoding runs in the view model's scope, so it is tied to the view model's lifetime
        // rather than this activity's, and off the main thread. A missing, unreadable or undecodable
        // image closes the page.
        viewModel.viewModelScope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                // use closes the stream even when decoding throws, and runCatching turns that
                // throw into null.
                runCatching {
                    applicationContext.contentResolver
                        ?.openInputStream(uri)
                        ?.use { input -> BitmapFactory.decodeStream(input) }
                }.getOrNull()
            }
            if (bitmap == null) {
                finish()
                return@launch
            }
            // Runs back on the view model scope's dispatcher after withContext returns, not on the
            // IO thread.
            viewModel.onReceiveBitmap(bitmap)
        }
    }

    override fun initViews() {
        if (intent?.data == null) {
            // finish only schedules closing, so the viewport ratio below is still applied.
            finish()
        } else {
            uri = intent.data ?: Uri.EMPTY
        }
        binding.cropView.setViewportRatio(
            if (intent.hasExtra(CUSTOM_VIEW_PORT_RATIO_EXTRA)) {
                // The default equals the else branch, so a missing or non-float extra gives the
                // same ratio.
                intent.getFloatExtra(CUSTOM_VIEW_PORT_RATIO_EXTRA, 1.3636364f)
            } else {
                1.3636364f
            }
        )
    }

    override fun getPageName(): String {
        return "ImageCrop"
    }

    companion object {
        fun createIntent(context: Context, sourceUri: Uri?): Intent {
            val intent = Intent(context, ImageCropActivity::class.java)
            intent.data = sourceUri
            return intent
        }

        /**
         * createIntent never puts this key, so pages it launches always use the default ratio.
         */
        private const val CUSTOM_VIEW_PORT_RATIO_EXTRA = "ViewportRatio"
    }
}
