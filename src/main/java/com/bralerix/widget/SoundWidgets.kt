/*
 * Two measuring image and frame widgets: a frame that passes its width spec as its height, and an
 * image view with a 12 dp rounded outline that falls back to 16:9 when its height is not exact.
 */
package com.bralerix.widget

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView

/** A FrameLayout whose height equals its width. */
class SquareFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    /**
     * Passing the width spec as the height spec makes the height equal the width under the same
     * constraint.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
}

/** An image view with rounded corners, 16:9 when its height is not fixed. */
class RoundedRatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    init {
        // 12 dp in pixels; at density 3 this gives 36 px.
        val radius = 12 * resources.displayMetrics.density
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) =
                outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
        // Drawing is clipped to the rounded outline, so the image corners are cut too.
        clipToOutline = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Integer arithmetic: a width of 1080 gives 1080 * 9 / 16 = 607, with the fraction
            // dropped.
            setMeasuredDimension(measuredWidth, measuredWidth * 9 / 16)
        }
    }
}
