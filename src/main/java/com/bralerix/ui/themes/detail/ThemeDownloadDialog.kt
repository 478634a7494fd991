/*
 * Builds its own view and follows the UnlockViewModel shared with its host activity, reflecting a
 * download started by the page instead of running one itself. Progress drives the bar. unlockState
 * switches between the downloading view and the done view with Apply. downloadFailed closes the
 * dialog, and Apply asks the view model to apply before dismissing.
 */
package com.bralerix.ui.themes.detail

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import com.ikeyboard.theme.galaxy.rainbow.R
import unlock.UnlockViewModel

/**
 * Download popup of the theme detail page: follows the page's unlock view model (progress, state
 * 2 = downloaded) and offers Apply once the theme is downloaded.
 */
class ThemeDownloadDialog : DialogFragment() {
    /**
     * activityViewModels returns the host activity's instance, so the dialog sees the same
     * progress and state as the detail page.
     */
    private val unlockViewModel: UnlockViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // 16dp in pixels: a density of 2.0 gives 32 px of padding.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val title = TextView(context).apply { setText(R.string.keyboards_downloading) }
        // With max 100, progress values act as a percentage; values outside 0–100 are clamped by
        // ProgressBar.
        val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        val apply = Button(context).apply {
            setText(R.string.action_apply_title)
            visibility = View.GONE
            setOnClickListener {
                unlockViewModel.apply()
                dismissAllowingStateLoss()
            }
        }
        // Observers bound to viewLifecycleOwner are removed when the dialog's view is destroyed,
        // so a recreated view does not pile up observers.
        unlockViewModel.progress.observe(viewLifecycleOwner) { bar.progress = it }
        unlockViewModel.unlockState.observe(viewLifecycleOwner) {
            // Any state other than 2, including the initial one, keeps the downloading view.
            val done = it == 2
            title.setText(if (done) R.string.download_theme_success_text else R.string.keyboards_downloading)
            bar.visibility = if (done) View.GONE else View.VISIBLE
            apply.visibility = if (done) View.VISIBLE else View.GONE
        }
        // dismissAllowingStateLoss does not throw if the host has already saved its state.
        unlockViewModel.downloadFailed.observe(viewLifecycleOwner) { if (it) dismissAllowingStateLoss() }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(pad, pad, pad, pad)
            addView(title)
            addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(apply)
        }
    }

    fun isShowing() = dialog?.isShowing == true

    /** show(manager, tag) that does nothing once the manager has saved its state. */
    fun showDialog(manager: FragmentManager, tag: String) {
        // show() commits a fragment transaction, which throws IllegalStateException after the
        // state is saved. Here the call is skipped instead, so callers should check isShowing()
        // rather than assume the dialog appeared.
        if (manager.isStateSaved || manager.isDestroyed) return
        show(manager, tag)
    }

    companion object {
        fun newInstance() = ThemeDownloadDialog()
    }
}
