/*
 * TextView that paints its text through a horizontal LinearGradient spanning the view's width.
 * Colors take effect at the next layout, where the shader is rebuilt.
 */
package ui.splash

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** Text painted with a left-to-right gradient from [startColor] to [endColor]. */
class GradientTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    var startColor = 0
    var endColor = 0

    fun setGradientColors(start: Int, end: Int) {
        startColor = start
        endColor = end
        // requestLayout makes onLayout run, where the shader is made; invalidate alone would
        // redraw with the old gradient.
        requestLayout()
        invalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Built after layout so width is final; CLAMP holds the end colors past the edges.
        paint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, startColor, endColor, Shader.TileMode.CLAMP)
    }
}
