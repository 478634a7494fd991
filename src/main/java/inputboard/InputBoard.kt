package inputboard

import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.bralerix.model.CustomTheme2
import com.android.inputmethod.latin.LatinIME
import com.quaberia.diy.theme.preview.ButtonEffectDrawable
import com.quaberia.diy.theme.preview.KeyboardViewLayout
import service.ServiceManager
import service.ServiceType
import settings.SettingService
import config.ThemeManager
import coolfont.CoolFontFormatter
import sound.SoundManager

/** The key board: letter rows that type into the editor, full width or one-hand, split when set. */
class InputBoard(private val ime: LatinIME) {
    private val keys = LinearLayout(ime).apply { orientation = LinearLayout.VERTICAL }
    /** The applied DIY theme, whose sound the keys play; null for other themes. */
    private var diy: CustomTheme2? = null
    val view = LinearLayout(ime).apply {
        gravity = Gravity.END
        weightSum = 1f
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(keys, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
    }

    /** Rebuilds the rows for the current theme and split setting and applies the one-hand setting. */
    fun reload() {
        val split = (ServiceManager.getService(ServiceType.SERVICE_SETTING) as? SettingService)?.isSplitMode() == true
        val theme = ThemeManager.Holder.INSTANCE
        fillRows(keys, theme.getColor("colorKey", 0), theme.getColor("colorSuggested", 0), split) { type(it) }
        diy = theme.getDiyTheme()?.also { wear(it) }
        if (SettingService.isOneHandMode()) showOneHand() else showNormal()
    }

    /** A DIY theme's font, key style and key-press effect, drawn as its preview draws them. */
    private fun wear(diy: CustomTheme2) {
        val labels = keys.children.flatMap { (it as ViewGroup).children }.map { it as TextView }.filter { it.text.isNotEmpty() }.toList()
        KeyboardViewLayout.setKbTextFont(labels, diy)
        KeyboardViewLayout.setKeyBorderStyle(labels, diy)
        labels.forEach { key ->
            val effect = ButtonEffectDrawable(diy.buttonEffect).also { key.overlay.add(it) }
            key.setOnTouchListener { _, event -> if (event.action == MotionEvent.ACTION_DOWN) effect.play(key); false }
        }
    }

    private fun type(key: Char) {
        SoundManager.getInstance().playKeySound(diy?.sound)
        when (key) {
            '⌫' -> ime.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL)
            '↵' -> ime.sendKeyChar('\n')
            '␣' -> ime.currentInputConnection?.commitText(" ", 1)
            else -> ime.currentInputConnection?.commitText(CoolFontFormatter.getInstance().formatApplied(ime, key.toString()), 1)
        }
    }

    fun showNormal() = setWidth(1f)

    /** The keys take four fifths of the width, on the right. */
    fun showOneHand() = setWidth(0.8f)

    private fun setWidth(weight: Float) {
        keys.layoutParams = (keys.layoutParams as LinearLayout.LayoutParams).apply { this.weight = weight }
    }

    companion object {
        private val ROWS = listOf("qwertyuiop", "asdfghjkl", "zxcvbnm⌫", ",␣.↵")

        /** Fills [keys] with the letter rows, keys in [keyColor] labelled in [textColor]; a preview types nothing. */
        fun fillRows(keys: LinearLayout, keyColor: Int, textColor: Int, split: Boolean, onKey: ((Char) -> Unit)?) {
            val context = keys.context
            keys.removeAllViews()
            for (row in ROWS) {
                val line = LinearLayout(context)
                row.forEachIndexed { i, label ->
                    if (split && i == row.length / 2) line.addView(TextView(context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f))
                    line.addView(TextView(context).apply {
                        text = label.toString()
                        gravity = Gravity.CENTER
                        setTextColor(textColor)
                        setBackgroundColor(keyColor)
                        if (onKey != null) setOnClickListener { onKey(label) }
                    }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply { setMargins(2, 2, 2, 2) })
                }
                keys.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            }
        }
    }
}
