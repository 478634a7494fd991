package swipe

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import androidx.core.animation.doOnEnd
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/** Swipe policy of the rows: clearView puts a row's slid view back. */
class SwipeCallback {
    fun clearView(holder: RecyclerView.ViewHolder) {
        (holder as? SwipeItemTouchHelper.SwipeableViewHolder)?.getSlideView()?.translationX = 0f
    }
}

/**
 * Slides a row's slide view left by up to its action width to reveal the actions under it.
 * On release the row settles open or closed: by the fling direction when faster than the escape
 * velocity, else by whether it passed half the width. The caller attaches it to its list.
 */
class SwipeItemTouchHelper(@JvmField val callback: SwipeCallback) : RecyclerView.ItemDecoration(),
    RecyclerView.OnChildAttachStateChangeListener {
    @JvmField var recyclerView: RecyclerView? = null
    @JvmField val recoverAnimations: MutableList<RecoverAnimation> = ArrayList()
    @JvmField var velocityTracker: VelocityTracker? = null
    @JvmField var swipeEscapeVelocity = 0f
    @JvmField var maxSwipeEscapeVelocity = 0f
    @JvmField var slop = 0
    /** 2: rows slide to reveal their actions and stay open; 0: rows do not slide. */
    @JvmField var slideMode = 0

    private var active: RecyclerView.ViewHolder? = null
    private var opened: RecyclerView.ViewHolder? = null
    private var downX = 0f
    private var downY = 0f
    private var startX = 0f
    private var dragging = false

    @JvmField
    val onItemTouchListener = object : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = e.x
                    downY = e.y
                    dragging = false
                    active = rv.findChildViewUnder(e.x, e.y)?.let { rv.getChildViewHolder(it) }
                        ?.takeIf { it is SwipeableViewHolder && slideMode == 2 }
                    if (opened != null && opened !== active) closeOpened()
                    startX = active?.let { slideView(it).translationX } ?: 0f
                    velocityTracker?.recycle()
                    velocityTracker = VelocityTracker.obtain().apply { addMovement(e) }
                }
                MotionEvent.ACTION_MOVE -> {
                    velocityTracker?.addMovement(e)
                    val dx = abs(e.x - downX)
                    if (!dragging && active != null && dx > slop && dx > abs(e.y - downY)) {
                        dragging = true
                        rv.parent?.requestDisallowInterceptTouchEvent(true)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> active = null
            }
            return dragging
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            val holder = active ?: return
            val row = holder as SwipeableViewHolder
            velocityTracker?.addMovement(e)
            when (e.actionMasked) {
                MotionEvent.ACTION_MOVE ->
                    row.getSlideView().translationX = (startX + e.x - downX).coerceIn(-row.getActionWidth(), 0f)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val tracker = velocityTracker
                    tracker?.computeCurrentVelocity(1000, maxSwipeEscapeVelocity)
                    val vx = tracker?.xVelocity ?: 0f
                    val open = if (abs(vx) >= swipeEscapeVelocity) vx < 0
                    else row.getSlideView().translationX < -row.getActionWidth() / 2
                    RecoverAnimation(holder, if (open) -row.getActionWidth() else 0f)
                    opened = if (open) holder else null
                    dragging = false
                    active = null
                }
            }
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }

    private fun slideView(holder: RecyclerView.ViewHolder) = (holder as SwipeableViewHolder).getSlideView()

    /** Closes the row that was left open. */
    fun closeOpened() {
        opened?.let { RecoverAnimation(it, 0f) }
        opened = null
    }

    override fun onChildViewAttachedToWindow(view: View) {}

    override fun onChildViewDetachedFromWindow(view: View) {
        val holder = recyclerView?.getChildViewHolder(view) ?: return
        recoverAnimations.filter { it.viewHolder === holder }.forEach { it.animator.cancel() }
        if (holder === opened) opened = null
        callback.clearView(holder)
    }

    /** Settles a released row at [target]; listed in recoverAnimations while it runs. */
    inner class RecoverAnimation(@JvmField val viewHolder: RecyclerView.ViewHolder, target: Float) {
        val animator: ValueAnimator = ValueAnimator.ofFloat(slideView(viewHolder).translationX, target).apply {
            duration = 200
            addUpdateListener { slideView(viewHolder).translationX = it.animatedValue as Float }
        }

        init {
            recoverAnimations.add(this)
            animator.doOnEnd { recoverAnimations.remove(this) }
            animator.start()
        }
    }

    /** A row that can slide: its slide view, the width of the actions under it, and its content. */
    interface SwipeableViewHolder {
        fun getSlideView(): View
        fun getActionWidth(): Float
        fun getContentView(): View
    }
}

/** Closes the open row when the list starts scrolling. */
class SwipeScrollListener(private val helper: SwipeItemTouchHelper) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) helper.closeOpened()
    }
}

