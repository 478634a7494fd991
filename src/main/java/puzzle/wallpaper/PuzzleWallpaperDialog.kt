/*
 * Shows a dialog that applies the image Uri from the fragment arguments as the home wallpaper, the
 * lock screen or both. A tap on an option calls SetWallpaperViewModel.setWallpaper, and the view
 * model's applying, setResult and error LiveData then drive the dialog. They swap the options for
 * the progress bar, or dismiss the dialog, show a toast and publish a fragment result naming the
 * target. Click listeners go only on the views already in viewsToHide when initObservers runs, so
 * initViews must fill that list first.
 */
package puzzle.wallpaper

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import base.BaseBindingDialog
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.plugin.ad.AdCoverManager
import compat.BundleUtils
import config.AdPlacements
import databinding.DialogPuzzleWallpaperSetBinding
import runnable.NotifyRunnable

/**
 * Handles clicks on the option rows itself through View.OnClickListener, and pauses AdCoverManager
 * while its view exists.
 */
class PuzzleWallpaperDialog : BaseBindingDialog<DialogPuzzleWallpaperSetBinding>(), View.OnClickListener {

    companion object {
        /**
         * Target codes passed to the view model; a null target is used for "both" and for every
         * option below Android N.
         */
        const val WALLPAPER = 1
        const val LOCK_SCREEN = 2
        /**
         * Fragment result key; listeners read the target string from the bundle under
         * KEY_SET_TARGET.
         */
        const val KEY_WALLPAPER_SET = "puzzle_wallpaper_set"
        const val KEY_SET_TARGET = "puzzle_target"
        const val TARGET_WALLPAPER = "wallpaper"
        const val TARGET_LOCK_SCREEN = "screenlock"
        const val TARGET_BOTH = "both"
    }

    /**
     * Stays null when no arguments were given, and is passed to the view model unchanged either
     * way.
     */
    var wallpaperUri: Uri? = null
    val viewModel by viewModels<SetWallpaperViewModel>()
    /**
     * Option rows that are shown, hidden and clickable together; filled in initViews according to
     * the API level.
     */
    val viewsToHide = ArrayList<View>()

    /**
     * Binds the layout by hand: each required child is looked up in a fixed order, and the first
     * one missing raises a NullPointerException naming its resource.
     */
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogPuzzleWallpaperSetBinding {
        val view = inflater.inflate(R.layout.dialog_puzzle_wallpaper_set, container, false)
        // Remembers which child lookup failed for the error message below
        var id = R.id.adContainer
        val adContainer = ViewBindings.findChildViewById<CardView>(view, R.id.adContainer)
        if (adContainer != null) {
            id = R.id.cardContent
            if (ViewBindings.findChildViewById<CardView>(view, R.id.cardContent) != null) {
                id = R.id.progressBar
                val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBar)
                if (progressBar != null) {
                    id = R.id.setAsBothTV
                    val setAsBothTV = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.setAsBothTV)
                    if (setAsBothTV != null) {
                        id = R.id.setAsLockscreenTV
                        val setAsLockscreenTV =
                            ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.setAsLockscreenTV)
                        if (setAsLockscreenTV != null) {
                            id = R.id.setAsWallpaperTV
                            val setAsWallpaperTV =
                                ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.setAsWallpaperTV)
                            if (setAsWallpaperTV != null) {
                                return DialogPuzzleWallpaperSetBinding(
                                    view as ConstraintLayout,
                                    adContainer,
                                    progressBar,
                                    setAsBothTV,
                                    setAsLockscreenTV,
                                    setAsWallpaperTV
                                )
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun initObservers() {
        wallpaperUri = arguments?.let { BundleUtils.getParcelable(it, Uri::class.java) }
        viewsToHide.forEach { view ->
            view.setOnClickListener(this)
        }
        // While applying is true the options become INVISIBLE, keeping their layout space so the
        // card does not resize, and the progress bar appears; false restores both.
        viewModel.applying.observe(viewLifecycleOwner) {
            viewsToHide.forEach { view ->
                view.visibility = if (it) View.INVISIBLE else View.VISIBLE
            }
            binding.progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.setResult.observe(viewLifecycleOwner) {
            // Dismissing with state loss allowed avoids an IllegalStateException if the result
            // arrives after the host saved its state.
            dismissAllowingStateLoss()
            // The application context still works for the toast after the dialog has been
            // dismissed on the line above.
            requireContext().applicationContext.run {
                Toast.makeText(
                    this,
                    R.string.wallpaper_set_success_msg,
                    Toast.LENGTH_SHORT
                ).show()
            }
            // A value of 1 reports "wallpaper", 2 reports "screenlock", and anything else reports
            // "both".
            val target = when (it) {
                WALLPAPER -> TARGET_WALLPAPER
                LOCK_SCREEN -> TARGET_LOCK_SCREEN
                else -> TARGET_BOTH
            }
            setFragmentResult(
                KEY_WALLPAPER_SET, bundleOf(
                    KEY_SET_TARGET to target
                )
            )
        }
        // A failure keeps the dialog open and shows the options again so the user can retry.
        viewModel.error.observe(viewLifecycleOwner) {
            requireContext().applicationContext.run {
                Toast.makeText(
                    this,
                    R.string.wallpaper_set_error_msg,
                    Toast.LENGTH_SHORT
                ).show()
            }
            viewsToHide.forEach { view ->
                view.visibility = View.VISIBLE
            }
            binding.progressBar.visibility = View.GONE
        }
        // Paired with AdCoverManager.resume in onDestroyView.
        AdCoverManager.pause()
    }

    override fun initViews() {
        // Below Android N only the wallpaper option is made visible and clickable here; the other
        // two keep whatever visibility the layout gives them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewsToHide.add(binding.setAsWallpaperTV)
            viewsToHide.add(binding.setAsLockscreenTV)
            viewsToHide.add(binding.setAsBothTV)
        } else {
            viewsToHide.add(binding.setAsWallpaperTV)
        }
        viewsToHide.forEach { view ->
            view.visibility = View.VISIBLE
        }
        AdPlacements.wallpaperSetAd.show(binding.adContainer, requireActivity())
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.setAsWallpaperTV -> {
                requireContext().applicationContext.run {
                    // Below N the single-target call is not used, so this option sends the same
                    // null target as "both".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        viewModel.setWallpaper(this, wallpaperUri, WALLPAPER)
                    } else {
                        viewModel.setWallpaper(this, wallpaperUri, null)
                    }
                }
            }
            R.id.setAsLockscreenTV -> {
                requireContext().applicationContext.run {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        viewModel.setWallpaper(this, wallpaperUri, LOCK_SCREEN)
                    } else {
                        viewModel.setWallpaper(this, wallpaperUri, null)
                    }
                }
            }
            R.id.setAsBothTV -> {
                requireContext().applicationContext.run {
                    viewModel.setWallpaper(this, wallpaperUri, null)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AdCoverManager.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posting delays the runnable until after the view is attached and laid out.
        view.post(NotifyRunnable(this, view, 19))
    }
}
