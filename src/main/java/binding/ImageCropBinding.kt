/*
 * Typed holder for a crop screen: a FrameLayout root with an apply button and a crop border view,
 * exposed to Java as plain fields.
 */
package binding

import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.viewbinding.ViewBinding
import com.lyft.android.scissors.CropBorderView

class ImageCropBinding(
    private val rootView: FrameLayout,
    @JvmField val btnApply: AppCompatButton,
    @JvmField val cropView: CropBorderView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
