/*
 * A carousel wrapped around a ViewPager2 with an optional dot indicator. A self-reposting Runnable
 * advances one page every loopTime ms and wraps past the last page. start and stop post and remove
 * that Runnable. Page selections are forwarded to the indicator, and a user drag stops the loop
 * when isStopLoopWhenUserScroll is non-zero.
 */
package com.bralerix.ui.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bralerix.ui.banner.indicator.HomeBannerIndicator

/** A swipeable banner carousel that moves to the next page every [loopTime] ms while auto-looping. */
class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    val viewPager = ViewPager2(context)
    var loopTime = 3000L
    var isAutoLoop = true
    var isScrollable: Boolean
        get() = viewPager.isUserInputEnabled
        set(value) {
            viewPager.isUserInputEnabled = value
        }

    /** Non-zero: a user drag stops the auto loop. */
    var isStopLoopWhenUserScroll = 1
    private var indicator: HomeBannerIndicator? = null
    private val loop = object : Runnable {
        override fun run() {
            val count = viewPager.adapter?.itemCount ?: 0
            // With 4 pages, the loop moves from page 3 to (3 + 1) % 4 = 0. With 0 or 1 page,
            // nothing moves.
            if (count > 1) viewPager.currentItem = (viewPager.currentItem + 1) % count
            // The loop reposts itself even when nothing moved, so it keeps running until stop()
            // removes it.
            postDelayed(this, loopTime)
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                indicator?.select(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                // A drag only stops the loop; it resumes at the next start() call.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING && isStopLoopWhenUserScroll != 0) stop()
            }
        })
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        viewPager.adapter = adapter
        // The indicator count is read once, here; later changes in the adapter's item count do not
        // reach the indicator.
        indicator?.count = adapter.itemCount
    }

    fun setPageChangeListener(listener: ViewPager2.OnPageChangeCallback) = viewPager.registerOnPageChangeCallback(listener)

    fun setIndicator(view: HomeBannerIndicator) {
        indicator?.let { removeView(it) }
        indicator = view
        view.count = viewPager.adapter?.itemCount ?: 0
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM))
    }

    fun start() {
        // Removing first means repeated start calls never queue two loops, which would advance two
        // pages per interval.
        stop()
        if (isAutoLoop) postDelayed(loop, loopTime)
    }

    fun stop() {
        removeCallbacks(loop)
    }
}
