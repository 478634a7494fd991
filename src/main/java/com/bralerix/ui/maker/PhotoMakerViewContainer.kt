package com.bralerix.ui.maker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * The maker canvas of a puzzle wallpaper: a frame image under photo slots. Each layer's frame is
 * given as fractions of the canvas; a tap on an editable slot goes to onLayerClick.
 */
class PhotoMakerViewContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    data class Layer(val index: Int, val frame: RectF, val bitmap: Bitmap?, val editable: Boolean)

    var onLayerClick: ((Layer) -> Unit)? = null
    private var layers: List<Layer> = emptyList()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val emptyPaint = Paint().apply { color = Color.LTGRAY }

    init {
        setWillNotDraw(false)
    }

    fun setLayers(list: List<Layer>) {
        layers = list
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawLayers(canvas, width, height)
    }

    /** Renders the layers at the given size; null when there is nothing to render. */
    fun getCanvasBitmap(size: Size): Bitmap? {
        if (layers.isEmpty() || size.width <= 0 || size.height <= 0) return null
        val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        drawLayers(Canvas(bitmap), size.width, size.height)
        return bitmap
    }

    private fun drawLayers(canvas: Canvas, w: Int, h: Int) {
        for (layer in layers) {
            val dst = RectF(layer.frame.left * w, layer.frame.top * h, layer.frame.right * w, layer.frame.bottom * h)
            val bm = layer.bitmap
            if (bm == null) {
                canvas.drawRect(dst, emptyPaint)
                continue
            }
            // Centre crop of the image into the slot.
            val scale = maxOf(dst.width() / bm.width, dst.height() / bm.height)
            val sw = (dst.width() / scale).toInt()
            val sh = (dst.height() / scale).toInt()
            val sx = (bm.width - sw) / 2
            val sy = (bm.height - sh) / 2
            canvas.drawBitmap(bm, Rect(sx, sy, sx + sw, sy + sh), dst, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val x = event.x / width
            val y = event.y / height
            layers.lastOrNull { it.editable && it.frame.contains(x, y) }?.let {
                performClick()
                onLayerClick?.invoke(it)
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
