/*
 * A FrameLayout overlay with a centred spinner and a centred error block holding a message and a
 * retry button. Each setter changes the visibility of one part, and updateSelf then shows the
 * overlay while either part is visible and hides it otherwise. The retry button calls whatever
 * listener setRetryListener last stored.
 */
package com.bralerix.ui.weiget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ikeyboard.theme.galaxy.rainbow.R

/** Overlay that shows a loading spinner, or an error with a retry button that calls the retry listener. */
class StatusPageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val loadingView = ProgressBar(context)
    val retryButton = Button(context).apply { text = context.getString(R.string.status_retry) }
    val errorView = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        addView(TextView(context).apply {
            text = context.getString(R.string.status_error)
            setTextColor(Color.DKGRAY)
        })
        addView(retryButton)
    }
    private var retryListener: (() -> Unit)? = null

    init {
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(errorView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // The listener is looked up at click time, so a click before setRetryListener does
        // nothing.
        retryButton.setOnClickListener { retryListener?.invoke() }
        // Both parts start hidden, and through updateSelf the whole overlay starts hidden as well.
        setLoadingVisible(false)
        setErrorVisible(false)
    }

    fun setLoadingVisible(visible: Boolean) {
        loadingView.visibility = if (visible) VISIBLE else GONE
        updateSelf()
    }

    fun setErrorVisible(visible: Boolean) {
        errorView.visibility = if (visible) VISIBLE else GONE
        updateSelf()
    }

    fun setRetryListener(listener: () -> Unit) {
        retryListener = listener
    }

    private fun updateSelf() {
        // The two setters are independent, so loading and error can show together; the overlay
        // hides only when both are gone.
        visibility = if (loadingView.visibility == VISIBLE || errorView.visibility == VISIBLE) VISIBLE else GONE
    }
}
