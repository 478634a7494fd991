/*
 * Shows one dialog at a time over the detail page. showDialog dismisses any dialog still
 * referenced, then builds a new one for the mode. Mode 0 builds a message and an unlock button
 * that shows the detail rewarded ad and closes. Any other mode builds a downloading message with a
 * horizontal bar that the caller drives through onDownloadStart, onDownloadProgress and
 * onDownloadComplete.
 */
package britenix

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ikeyboard.theme.galaxy.rainbow.R
import java.lang.ref.WeakReference
import ui.RewardAds

/** The unlock (mode 0) and download (mode 1) dialogs of the britenix detail page. */
class BritenixUnlockDialogHelper(private val activity: Activity) {
    /**
     * Held weakly; once the dialog has been collected, showDialog finds nothing to dismiss.
     */
    var dialogRef: WeakReference<UnlockDialog>? = null

    fun showDialog(mode: Int) {
        dialogRef?.get()?.dismiss()
        val dialog = UnlockDialog(activity, mode)
        dialogRef = WeakReference(dialog)
        dialog.show()
    }

    /** Unlock: a button that shows the rewarded ad. Download: progress until complete. */
    class UnlockDialog(private val activity: Activity, mode: Int) : Dialog(activity) {
        /**
         * With max 100 the progress values act as percents: 50 fills half the bar.
         */
        private val bar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        val message = TextView(activity)

        init {
            // 16 dp converted to pixels: at density 2.75 this gives 44 px on each side.
            val padding = (16 * activity.resources.displayMetrics.density).toInt()
            setContentView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(padding, padding, padding, padding)
                addView(message)
                if (mode == 0) {
                    message.setText(R.string.keyboards_unlock_title)
                    addView(Button(activity).apply {
                        setText(R.string.unlock)
                        setOnClickListener { RewardAds.Detail.show(activity); dismiss() }
                    })
                } else {
                    message.setText(R.string.keyboards_downloading)
                    addView(bar)
                }
            })
        }

        fun onDownloadStart() {
            bar.progress = 0
        }

        fun onDownloadProgress(progress: Int) {
            bar.progress = progress
        }

        fun onDownloadComplete() {
            if (!activity.isFinishing) dismiss()
        }
    }
}
