package app.menu

import android.app.Activity
import android.content.Context
import android.inputmethodservice.InputMethodService
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.android.inputmethod.latin.LatinIME
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import state.KeyboardState

/** Runs the keyboard service with its input view, and an editor it types into. */
class KeyboardHost {
    val ime: LatinIME = Robolectric.buildService(LatinIME::class.java).create().get()
    val inputView: View = ime.onCreateInputView()

    init {
        KeyboardState.floatMode = false
        layout()
    }

    fun prefs(name: String) = RuntimeEnvironment.getApplication().getSharedPreferences(name, 0)

    /** Lays the input view out at phone size, so lists bind their rows. */
    fun layout() {
        shadowOf(Looper.getMainLooper()).idle()
        inputView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST))
        inputView.layout(0, 0, 320, inputView.measuredHeight)
    }

    /** Hides the keyboard and shows it again, as a phone does with an input view it keeps. */
    fun showAgain() {
        ime.onFinishInputView(true)
        ime.onStartInputView(EditorInfo(), false)
        layout()
    }

    fun click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        layout()
    }

    /** An editor whose input connection the keyboard writes to. */
    fun editor(): EditText {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val edit = EditText(activity)
        activity.setContentView(edit)
        val field = InputMethodService::class.java.getDeclaredField("mStartedInputConnection")
        field.isAccessible = true
        field.set(ime, edit.onCreateInputConnection(EditorInfo()))
        return edit
    }

    fun stop() = ime.onDestroy()

    companion object {
        fun seed(name: String, vararg pairs: Pair<String, String>) {
            val edit = RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).edit()
            pairs.forEach { edit.putString(it.first, it.second) }
            edit.commit()
        }
    }
}
