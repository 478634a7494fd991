/*
 * Builds a static keyboard mock-up from plain views and repaints it from a CustomTheme2. The
 * constructor stacks a background ImageView under four weighted rows of keys and icons. It files
 * each key's TextViews by role and puts every key and icon in keyViews. The setters then walk
 * those lists to recolour text and icons, change the font or replace key backgrounds. The
 * key-press effect is a ButtonEffectDrawable set as the foreground; its own Handler steps the
 * frame count and redraws an expanding, fading ring.
 */
package com.quaberia.diy.theme.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import colors.ColorUtils
import com.bralerix.model.CustomTheme2
import com.quaberia.diy.theme.res.effect.ButtonEffectItem
import java.io.File

/**
 * A drawn mock-up of the keyboard in a DIY theme: background image, key borders, text colour and
 * font, icon tint, and the key-press effect played as frames by [effectHandler] over it.
 */
class KeyboardViewLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val binding = ViewBinding { this }
    private val background = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    /**
     * Every key and icon, whose backgrounds the key-style setters replace.
     */
    private val keyViews = ArrayList<View>()
    val textViews = ArrayList<TextView>()
    val altTextViews = ArrayList<TextView>()
    val dimTextViews = ArrayList<TextView>()
    val dimAltTextViews = ArrayList<TextView>()
    val iconViews = ArrayList<ImageView>()
    /** View id of each icon to its drawable. */
    val iconResources = HashMap<Int, Int>()
    var type = 0
        private set
    private val effect = ButtonEffectDrawable()
    /**
     * Delegated to the foreground drawable, so setting it here changes what the drawable draws.
     */
    var currentEffect by effect::currentEffect
    var effectFrame by effect::effectFrame
    val effectHandler get() = effect.effectHandler

    init {
        addView(background, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Digits become the small alt labels of the top-row letters, 1 over q and so on.
        rows.addView(row("1234567890".toList().zip("qwertyuiop".toList())))
        rows.addView(row("asdfghjkl".map { null to it }))
        // Shift and delete icons flank the third row at weight 1.5 each.
        rows.addView(row("zxcvbnm".map { null to it }, android.R.drawable.arrow_up_float, android.R.drawable.ic_input_delete))
        rows.addView(LinearLayout(context).apply {
            // The bottom row's weights sum to 9, with the space bar taking 4.
            addView(key("?123", dim = true), cell(1.5f))
            addView(key(",", "!", dim = true), cell(1f))
            addView(key(" "), cell(4f))
            addView(key(".", "?", dim = true), cell(1f))
            addView(icon(android.R.drawable.ic_menu_send), cell(1.5f))
        }, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(rows, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Starts with the filled grey keys until a theme's border style is applied.
        setDefaultButtonStyle(null)
        // Drawn as the foreground so the effect ring sits above the keys.
        foreground = effect
    }

    private fun cell(weight: Float) = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight).apply {
        setMargins(4, 6, 4, 6)
    }

    private fun row(keys: List<Pair<Char?, Char>>, left: Int = 0, right: Int = 0) = LinearLayout(context).apply {
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
        if (left != 0) addView(icon(left), cell(1.5f))
        keys.forEach { (alt, text) -> addView(key(text.toString(), alt?.toString()), cell(1f)) }
        if (right != 0) addView(icon(right), cell(1.5f))
    }

    /**
     * Dim keys go to the dim lists so setKbTextColor gives them the lower alpha; alt labels sit
     * small at the top end.
     */
    private fun key(text: String, alt: String? = null, dim: Boolean = false) = FrameLayout(context).apply {
        val main = TextView(context).apply { this.text = text; gravity = Gravity.CENTER; textSize = 16f }
        addView(main, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        (if (dim) dimTextViews else textViews).add(main)
        if (alt != null) {
            val small = TextView(context).apply { this.text = alt; textSize = 8f }
            addView(small, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END))
            (if (dim) dimAltTextViews else altTextViews).add(small)
        }
        keyViews.add(this)
    }

    private fun icon(res: Int) = ImageView(context).apply {
        // A fresh id is generated so iconResources can key each icon's drawable by it.
        id = View.generateViewId()
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        setImageResource(res)
        iconResources[id] = res
        iconViews.add(this)
        keyViews.add(this)
    }

    fun setType(type: Int) {
        this.type = type
    }

    fun setKbBackground(bitmap: Bitmap?) {
        if (bitmap == null) background.setImageDrawable(null) else background.setImageBitmap(bitmap)
        // Without a bitmap the layout shows dark grey behind the empty image.
        setBackgroundColor(if (bitmap == null) Color.DKGRAY else Color.TRANSPARENT)
    }

    fun setKbTextColor(theme: CustomTheme2) {
        val color = ColorUtils.withAlpha(theme.textAlpha, theme.textColor)
        // Dim text gets two fifths of the alpha, in integer maths: 255 gives 102.
        val dim = ColorUtils.withAlpha(theme.textAlpha * 2 / 5, theme.textColor)
        textViews.forEach { it.setTextColor(color) }
        altTextViews.forEach { it.setTextColor(color) }
        dimTextViews.forEach { it.setTextColor(dim) }
        dimAltTextViews.forEach { it.setTextColor(dim) }
        iconViews.forEach { it.setColorFilter(color) }
    }

    /**
     * One typeface for every text, main and alt, dim or not.
     */
    fun setKbTextFont(theme: CustomTheme2) = setKbTextFont(textViews + altTextViews + dimTextViews + dimAltTextViews, theme)

    fun setKeyBorderStyle(theme: CustomTheme2) = setKeyBorderStyle(keyViews, theme)

    /**
     * Filled style in grey at full opacity, so the fill alpha is 255 / 3 = 85.
     */
    fun setDefaultButtonStyle(theme: CustomTheme2?) = applyKeyStyle(keyViews, 1, Color.GRAY, 255)

    fun setCurrentButtonEffect(effect: ButtonEffectItem?) {
        currentEffect = effect
    }

    fun refresh() {
        invalidate()
        requestLayout()
    }

    /** The DIY theme's drawing, shared with the keyboard's keys. */
    companion object {
        /** The theme's font on [views]: its file, else its family, else the default. */
        fun setKbTextFont(views: List<TextView>, theme: CustomTheme2) {
            val path = theme.fontPath
            val typeface = when {
                // A set font path whose file is missing falls through to fontName, then to the
                // default.
                path != null && File(path).exists() -> Typeface.createFromFile(path)
                theme.fontName != null -> Typeface.create(theme.fontName, Typeface.NORMAL)
                else -> Typeface.DEFAULT
            }
            views.forEach { it.typeface = typeface }
        }

        /** Key backgrounds by the theme's border style: 0 flat, 1 filled, 2 outlined; alpha from its opacity. */
        fun setKeyBorderStyle(views: List<View>, theme: CustomTheme2) =
            applyKeyStyle(views, theme.keyBorderStyle, Color.WHITE, theme.keyBorderOpacity)

        private fun applyKeyStyle(views: List<View>, style: Int, color: Int, opacity: Int) {
            views.forEach {
                // Style 0 clears the background, 1 fills it, and any other style draws a 3 px
                // outline.
                it.background = if (style == 0) null else GradientDrawable().apply {
                    cornerRadius = 8f
                    val c = ColorUtils.withAlpha(opacity, color)
                    // A fill uses a third of the opacity, so 255 gives 85, while the outline keeps
                    // the full opacity.
                    if (style == 1) setColor(ColorUtils.withAlpha(opacity / 3, color)) else setStroke(3, c)
                }
            }
        }
    }
}

/** A key-press effect played as frames by [effectHandler]: a ring over its bounds that grows and fades. */
class ButtonEffectDrawable(var currentEffect: ButtonEffectItem? = null) : Drawable() {
    var effectFrame = 0
    private val effectPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 6f }
    val effectHandler: Handler = Handler(Looper.getMainLooper()) {
        val frames = currentEffect?.frames ?: 0
        // Runs frames * 3 steps, so a 6-frame effect plays its ring three times over 18 steps of
        // 200 ms; no effect or type 0 ends at once.
        if (currentEffect?.type != 0 && effectFrame < frames * 3) {
            effectFrame++
            invalidateSelf()
            // Each step queues the next one, 200 ms later.
            effectHandler.sendEmptyMessageDelayed(0, 200L)
        } else {
            effectFrame = 0 // the frames are played: the ring goes
            invalidateSelf()
        }
        true
    }

    /** Plays the effect from its first frame over [view], which holds this drawable in its overlay. */
    fun play(view: View) {
        // The ring is centred on and scaled to the view's current size.
        setBounds(0, 0, view.width, view.height)
        effectFrame = 0
        // Dropping queued steps restarts a running effect instead of running two chains.
        effectHandler.removeCallbacksAndMessages(null)
        effectHandler.sendEmptyMessageDelayed(0, 200L)
    }

    override fun draw(canvas: Canvas) {
        val frames = currentEffect?.frames ?: return
        // Nothing is drawn at frame 0, for type 0 or for non-positive frames; a null effect
        // returns above.
        if (currentEffect?.type == 0 || effectFrame <= 0 || frames <= 0) return
        // step cycles through 1..frames: with 6 frames, effectFrame 7 gives step 1 again.
        val step = (effectFrame - 1) % frames + 1
        effectPaint.color = Color.WHITE
        // Alpha falls as the ring grows: step 1 gives 255, step 6 gives 255 * 1 / 6 = 42.
        effectPaint.alpha = 255 * (frames - step + 1) / frames
        // The radius is a quarter of the height times step / frames: height 400 at step 3 gives
        // 50.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.height() / 4f * step / frames, effectPaint)
    }

    /**
     * Outside alpha is ignored, since draw sets the ring's alpha each frame.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
