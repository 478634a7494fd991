/*
 * Offers the user three wallpaper targets. The chosen index maps to WallpaperManager flags, and
 * the image is downloaded into the cache, decoded on the IO dispatcher and set as the wallpaper. A
 * toast reports the outcome, and on success the flags are posted as the "wallpaper_set" fragment
 * result. ExitDialog sends the quit button to the callback's onExit, and both the stay button and
 * a cancel to onStay.
 */
package dialog

import android.app.Dialog
import android.app.WallpaperManager
import android.app.WallpaperManager.FLAG_LOCK
import android.app.WallpaperManager.FLAG_SYSTEM
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Toast
import android.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import base.BaseBindingFragment
import com.bralerix.data.model.wallpaper.Wallpaper
import com.ikeyboard.theme.galaxy.rainbow.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import listeners.ExitDialogCallback
import repository.WallpaperRepository

/**
 * Sets the wallpaper of the args ("wallpaper") as home screen, lock screen or both through
 * WallpaperManager, then posts the fragment result "wallpaper_set" {target}.
 */
class SetAsDialogFragment : BaseBindingFragment<ViewBinding>() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The order must match the flag array below: index 0 is home (FLAG_SYSTEM), 1 is lock
        // (FLAG_LOCK) and 2 is both (value 3).
        val targets = arrayOf(getString(R.string.set_as_home), getString(R.string.set_as_lock), getString(R.string.set_as_both))
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.set_as)
            .setItems(targets) { _, which -> apply(intArrayOf(FLAG_SYSTEM, FLAG_LOCK, FLAG_SYSTEM or FLAG_LOCK)[which]) }
            .create()
    }

    /** flags: WallpaperManager.FLAG_SYSTEM (1), FLAG_LOCK (2) or both. */
    private fun apply(flags: Int) {
        // Without a "wallpaper" argument nothing happens, and no toast is shown.
        val wallpaper = requireArguments().getParcelable<Wallpaper>("wallpaper") ?: return
        // The manager and activity are captured before launch because the dialog closes after the
        // click; the coroutine runs in the activity's scope, so it outlives the dialog.
        val fm = parentFragmentManager
        val activity = requireActivity()
        activity.lifecycleScope.launch {
            val file = WallpaperRepository.download(wallpaper.content.imageUrl, File(activity.cacheDir, "set_as_wallpaper"))
            // done is false when the download returns null, the file cannot be decoded, or
            // setBitmap returns 0, which WallpaperManager returns when it fails.
            val done = file != null && withContext(Dispatchers.IO) {
                val bitmap = BitmapFactory.decodeFile(file.path)
                bitmap != null && WallpaperManager.getInstance(activity).setBitmap(bitmap, null, true, flags) != 0
            }
            if (done) {
                Toast.makeText(activity, R.string.wallpaper_set_success_msg, Toast.LENGTH_SHORT).show()
                // target carries the chosen flags, for example 3 when both screens were set.
                fm.setFragmentResult("wallpaper_set", bundleOf("target" to flags))
            } else {
                Toast.makeText(activity, R.string.wallpaper_set_error_msg, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/** "Leave this page?" over the partner page; the choice goes to exitDialogCallback. */
class ExitDialog : BaseBindingFragment<ViewBinding>() {
    var exitDialogCallback: ExitDialogCallback? = null

    /**
     * This is false while no dialog has been created yet.
     */
    fun isShowing() = dialog?.isShowing == true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.partner_exit_tip)
            .setPositiveButton(R.string.quit) { _, _ -> exitDialogCallback?.onExit() }
            .setNegativeButton(R.string.partner_exit_stay) { _, _ -> exitDialogCallback?.onStay() }
            .create()

    /**
     * Back or a tap outside the dialog is treated the same as choosing to stay.
     */
    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        exitDialogCallback?.onStay()
    }
}
