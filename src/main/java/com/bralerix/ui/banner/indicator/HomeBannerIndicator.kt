/*
 * Draws count dots, each 6dp across, centred horizontally; the selected dot is full white and the
 * rest translucent. BannerView sets count and selection, and each change triggers a redraw.
 */
package com.bralerix.ui.banner.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A row of dots, the selected one opaque. */
class HomeBannerIndicator(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr) {
    var count = 0
        set(value) {
            field = value
            invalidate()
        }
    var selected = 0
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dot = 6 * resources.displayMetrics.density

    fun select(position: Int) {
        selected = position
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width follows the parent's spec; the height is three dot diameters.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (dot * 3).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        // Dots and the gaps between them are each one dot wide, so the row spans (2·count −
        // 1)·dot. Example: width 100 px, dot 6 px and count 3 give start 35 and centres at 38, 50
        // and 62.
        val start = (width - (count * 2 - 1) * dot) / 2
        for (i in 0 until count) {
            paint.color = if (i == selected) Color.WHITE else Color.argb(110, 255, 255, 255)
            canvas.drawCircle(start + i * 2 * dot + dot / 2, height / 2f, dot / 2, paint)
        }
    }
}
