package com.quaberia.diy.theme.preview.layout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.bralerix.model.CustomTheme2
import createtheme.DiyPreviewViewModel
import factory.createViewModelFactory

/** The theme being built: the creator's view model, which the panel's activity holds, keeps it. */
internal val View.diyTheme: CustomTheme2
    get() = (context as ComponentActivity).let { ViewModelProvider(it, createViewModelFactory(it))[DiyPreviewViewModel::class.java] }.customTheme

/**
 * A labelled slider panel of the DIY preview; [onValue] hears the user's moves. A value moved
 * after [bind] is put into the theme by [store] before the callback hears of it.
 */
open class DiySliderLayout(
    context: Context, attrs: AttributeSet?, label: String, max: Int,
    private val store: CustomTheme2.(Int) -> Unit = {}
) : LinearLayout(context, attrs) {
    val seekBar = SeekBar(context).apply { this.max = max }
    protected var onValue: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        addView(TextView(context).apply { text = label; setTextColor(Color.WHITE) })
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) onValue?.invoke(progress)
            }
            override fun onStartTrackingTouch(bar: SeekBar?) {}
            override fun onStopTrackingTouch(bar: SeekBar?) {}
        })
    }

    fun bind(value: Int, onChange: (Int?) -> Unit) {
        seekBar.progress = value
        onValue = { diyTheme.store(it); onChange(it) }
    }
}

/** Key-border opacity (0..255). */
class DiyButtonAlphaLayout(context: Context, attrs: AttributeSet? = null) :
    DiySliderLayout(context, attrs, "Opacity", 255, { keyBorderOpacity = it }) {
    fun setAlphaValue(value: Int) {
        seekBar.progress = value
    }
}

/** Key-text opacity (0..255). */
class DiyFontAlphaLayout(context: Context, attrs: AttributeSet? = null) :
    DiySliderLayout(context, attrs, "Text", 255, { textAlpha = it })

/** Background blur (0..25); the delegate may change or refuse a value. */
class DiyBgBlurLayout(context: Context, attrs: AttributeSet? = null) :
    DiySliderLayout(context, attrs, "Blur", 25) {
    interface OnBgBlurLayoutDelegate {
        fun onBlurChanged(blur: Int): Int
        fun onBlurStateChanged(uiLayout: DiyBgBlurLayout?, blur: CustomTheme2?)
    }

    var delegate: OnBgBlurLayoutDelegate? = null

    init {
        onValue = { seekBar.progress = delegate?.onBlurChanged(it) ?: it }
    }

    fun setBlur(value: Int) {
        seekBar.progress = value
    }

    /** Enables the slider, or with [busy] holds it while a blur is applied. */
    fun refreshState(busy: Boolean) {
        seekBar.isEnabled = !busy
        delegate?.onBlurStateChanged(this, null)
    }
}

/** Key-text colour swatches. */
class DiyFontColorLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val colors = intArrayOf(Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA)
    init {
        colors.forEach { color ->
            addView(View(context).apply {
                setBackgroundColor(color)
                setOnClickListener { select(color) }
            }, LayoutParams(0, 64, 1f).apply { setMargins(6, 6, 6, 6) })
        }
    }

    private var onChange: ((Int?) -> Unit)? = null

    private fun select(color: Int) {
        val onChange = onChange ?: return
        diyTheme.textColor = color
        onChange(color)
    }

    fun bind(value: Int, onChange: (Int?) -> Unit) {
        this.onChange = onChange
    }
}

/** Key-sound panel: tells which sound the keys play. */
class DiySoundLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        addView(TextView(context).apply { text = "Tap keys to hear the sound"; setTextColor(Color.WHITE) })
    }
}
