package preview

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.children
import com.quaberia.diy.theme.preview.KeyboardViewLayout

/**
 * Holds the key groups (letter rows, function keys, space) of the DIY keyboard in the included
 * root, and adds a switch bar (opacity and blur sliders) and a save button. The switch view
 * toggles the preview; slider changes go to the callback; the save button runs onSave.
 */
class PreviewHolder(
    private val root: View,
    switchView: View,
    private val callback: Callback,
    private val onSave: () -> Unit
) {
    interface Callback {
        fun onProgressChanged(progress: Float, fromUser: Boolean)
        fun onPositionChanged(position: Int)
        fun onPageSelected(position: Int)
        fun onPreviewReady()
        fun getTrackName(): String
    }

    /** A slider row that can be hidden. */
    inner class Slider(label: String, private val position: Int) {
        val view = LinearLayout(root.context).apply {
            addView(TextView(context).apply { text = label })
            addView(SeekBar(context).apply {
                max = 100
                setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(s: SeekBar, p: Int, fromUser: Boolean) {
                        callback.onPositionChanged(position)
                        callback.onProgressChanged(p / 100f, fromUser)
                    }
                    override fun onStartTrackingTouch(s: SeekBar) {}
                    override fun onStopTrackingTouch(s: SeekBar) {}
                })
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        fun hide() { view.visibility = View.GONE }
    }

    /** A key background that is redrawn on update(). */
    class KeyBackground(private val views: () -> List<View>, private val color: Int) {
        fun update() = views().forEach { it.setBackgroundColor(color) }
    }

    class SwitchBar(val root: LinearLayout)

    val keys = ArrayList<View>()
    val functionKeys = ArrayList<View>()
    val leftKeys = ArrayList<View>()
    val rightKeys = ArrayList<View>()
    val bottomKeys = ArrayList<View>()
    lateinit var space: View
        private set
    val opacityView = Slider("Opacity", 0)
    val blurView = Slider("Blur", 1)
    val switchBar = SwitchBar(LinearLayout(root.context).apply {
        orientation = LinearLayout.VERTICAL
        addView(opacityView.view)
        addView(blurView.view)
    })
    /** Outside the switch bar, which a fixed preview hides. */
    val saveButton = Button(root.context).apply { text = "Save"; setOnClickListener { onSave() } }
    val longPressBackground = KeyBackground({ keys }, Color.LTGRAY)
    val spaceBackground = KeyBackground({ listOf(space) }, Color.LTGRAY)

    init {
        // The key groups are the rows of the DIY board in root: letter rows, then the bottom row.
        val board = (root as ViewGroup).children.filterIsInstance<KeyboardViewLayout>().first()
        val rows = (board.children.last() as ViewGroup).children.map { (it as ViewGroup).children.toList() }.toList()
        for (row in rows.dropLast(1)) {
            keys.addAll(row)
            leftKeys.add(row.first())
            rightKeys.add(row.last())
        }
        val bottom = rows.last()
        functionKeys.addAll(listOf(bottom.first(), bottom.last()))
        space = bottom[bottom.size / 2]
        bottomKeys.addAll(bottom)
        root.addView(switchBar.root, 0)
        root.addView(saveButton)
        switchView.setOnClickListener {
            root.visibility = if (root.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            callback.onPageSelected(if (root.visibility == View.VISIBLE) 0 else 1)
        }
        callback.onPreviewReady()
    }
}
