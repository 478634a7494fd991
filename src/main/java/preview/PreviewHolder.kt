package preview

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

/**
 * Builds a keyboard preview (letter rows, function keys, space) into the included root, with a
 * switch bar (opacity and blur sliders) and a save button. The switch view toggles the preview;
 * slider changes go to the callback; the save button runs onSave.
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
        val board = LinearLayout(root.context).apply { orientation = LinearLayout.VERTICAL }
        for (letters in listOf("qwertyuiop", "asdfghjkl", "zxcvbnm")) {
            val row = row(board)
            letters.forEachIndexed { i, c ->
                val key = key(row, c.toString(), 1f)
                keys.add(key)
                if (i == 0) leftKeys.add(key)
                if (i == letters.length - 1) rightKeys.add(key)
            }
        }
        val bottom = row(board)
        functionKeys.add(key(bottom, "?123", 1.5f))
        space = key(bottom, "", 5f)
        functionKeys.add(key(bottom, "⏎", 1.5f))
        bottomKeys.addAll(listOf(functionKeys[0], space, functionKeys[1]))
        (root as? ViewGroup)?.apply {
            addView(switchBar.root)
            addView(board)
            addView(saveButton)
        }
        switchView.setOnClickListener {
            root.visibility = if (root.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            callback.onPageSelected(if (root.visibility == View.VISIBLE) 0 else 1)
        }
        callback.onPreviewReady()
    }

    private fun row(board: LinearLayout) = LinearLayout(board.context).also { board.addView(it) }

    private fun key(row: LinearLayout, label: String, weight: Float): View {
        val key = TextView(row.context).apply {
            text = label
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.WHITE)
        }
        val size = (36 * row.resources.displayMetrics.density).toInt()
        row.addView(key, LinearLayout.LayoutParams(0, size, weight).apply { setMargins(2, 2, 2, 2) })
        return key
    }
}
