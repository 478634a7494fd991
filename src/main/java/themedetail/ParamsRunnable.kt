package themedetail

import com.bralerix.ui.themes.detail.style2.ThemeDetailStyle2Activity

/**
 * Sizes the detail header for the screen's aspect ratio once laid out: the preview spans the
 * width inside the padding, and taller screens give it more height and a larger top offset.
 */
class ParamsRunnable(
    private val heightRatio: Float,
    private val screenHeight: Int,
    private val aspectRatio: Float,
    private val activity: ThemeDetailStyle2Activity,
    private val horizontalPadding: Int,
    private val screenWidth: Int,
    private val ratio: Float
) : Runnable {
    override fun run() {
        if (activity.isActivityDestroyed) return
        val preview = activity.binding.ivPreview
        val params = preview.layoutParams ?: return
        val width = screenWidth - 2 * horizontalPadding
        params.width = width
        params.height = (width * 0.6f + screenHeight * heightRatio / ratio).toInt()
        preview.layoutParams = params
        preview.setPadding(0, (screenHeight * aspectRatio).toInt(), 0, 0)
    }
}
