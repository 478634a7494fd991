// Stand-in for Lyft Scissors (com.lyft:scissors), which is not available: a pan-and-zoom image view
// with a fixed-ratio viewport and a border, whose crop() returns the part of the image inside it.
package com.lyft.android.scissors

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max
import kotlin.math.roundToInt

class CropBorderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var bitmap: Bitmap? = null
    private var ratio = 1f
    private val viewport = RectF()
    private val transform = Matrix()
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = 2 * resources.displayMetrics.density
    }
    private val shade = Paint().apply { color = 0x99000000.toInt() }
    private var lastX = 0f
    private var lastY = 0f
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Zoom-in has no upper limit here, unlike Scissors' CropView, which caps the scale at
            // its configured maximum scale.
            transform.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            clamp()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setImageBitmap(bm: Bitmap?) {
        bitmap = bm
        super.setImageBitmap(bm)
        reset()
    }

    /** Width / height of the crop viewport. */
    fun setViewportRatio(ratio: Float) {
        this.ratio = ratio
        reset()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        reset()
    }

    /** Fits the viewport into the view and makes the image just cover it, centred. */
    private fun reset() {
        val bm = bitmap ?: return
        if (width == 0 || height == 0) return
        val margin = width * 0.05f
        var w = width - 2 * margin
        var h = w / ratio
        if (h > height - 2 * margin) {
            h = height - 2 * margin
            w = h * ratio
        }
        viewport.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
        val s = max(w / bm.width, h / bm.height)
        transform.setScale(s, s)
        transform.postTranslate(viewport.centerX() - bm.width * s / 2, viewport.centerY() - bm.height * s / 2)
        imageMatrix = transform
        invalidate()
    }

    /** Keeps the image covering the whole viewport. */
    private fun clamp() {
        val bm = bitmap ?: return
        val r = RectF(0f, 0f, bm.width.toFloat(), bm.height.toFloat())
        transform.mapRect(r)
        if (r.width() < viewport.width() || r.height() < viewport.height()) {
            val s = max(viewport.width() / r.width(), viewport.height() / r.height())
            transform.postScale(s, s, viewport.centerX(), viewport.centerY())
            r.set(0f, 0f, bm.width.toFloat(), bm.height.toFloat())
            transform.mapRect(r)
        }
        val dx = when {
            r.left > viewport.left -> viewport.left - r.left
            r.right < viewport.right -> viewport.right - r.right
            else -> 0f
        }
        val dy = when {
            r.top > viewport.top -> viewport.top - r.top
            r.bottom < viewport.bottom -> viewport.bottom - r.bottom
            else -> 0f
        }
        transform.postTranslate(dx, dy)
        imageMatrix = transform
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { lastX = event.x; lastY = event.y }
            MotionEvent.ACTION_MOVE -> if (event.pointerCount == 1 && !scaleDetector.isInProgress) {
                transform.postTranslate(event.x - lastX, event.y - lastY)
                lastX = event.x; lastY = event.y
                clamp()
            }
            MotionEvent.ACTION_UP -> performClick()
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (viewport.isEmpty) return
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawRect(0f, 0f, w, viewport.top, shade)
        canvas.drawRect(0f, viewport.bottom, w, h, shade)
        canvas.drawRect(0f, viewport.top, viewport.left, viewport.bottom, shade)
        canvas.drawRect(viewport.right, viewport.top, w, viewport.bottom, shade)
        canvas.drawRect(viewport, border)
    }

    /** The image inside the viewport, at the image's own resolution; centred by ratio before layout. */
    fun crop(): Bitmap? {
        val bm = bitmap ?: return null
        val r = if (viewport.isEmpty) {
            val w = minOf(bm.width.toFloat(), bm.height * ratio)
            val h = w / ratio
            RectF((bm.width - w) / 2, (bm.height - h) / 2, (bm.width + w) / 2, (bm.height + h) / 2)
        } else {
            val inverse = Matrix()
            transform.invert(inverse)
            RectF(viewport).also { inverse.mapRect(it) }
        }
        val left = r.left.roundToInt().coerceIn(0, bm.width - 1)
        val top = r.top.roundToInt().coerceIn(0, bm.height - 1)
        val right = r.right.roundToInt().coerceIn(left + 1, bm.width)
        val bottom = r.bottom.roundToInt().coerceIn(top + 1, bm.height)
        return Bitmap.createBitmap(bm, left, top, right - left, bottom - top)
    }
}
