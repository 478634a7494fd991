/*
 * Hosts the preview page of a wallpaper detail screen: it builds its view binding by hand, loads
 * the wallpaper named in its arguments, and renders it through the preview image and a
 * WallpaperLayout. Data flows from the arguments into detailViewModel, whose LiveData drive the
 * loading, error, image, content and button states, while previewViewModel drives the guide
 * overlay and the slide-in "find more" link. Unlock and apply events come from an activity-scoped
 * UnlockViewModel and are acted on only when they refer to this page's wallpaper. The
 * resultPending flag links the set-as dialog's result to onResume, which opens the result page and
 * finishes the host activity.
 */
package app.wallpaper.preview

import android.animation.ObjectAnimator
import android.content.Intent
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBindings
import anim.AnimatedPreview
import base.BaseViewBindingFragment
import com.bumptech.glide.Glide
import config.AppConfig
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kk.wallpaper.pack.view.WallpaperLayout
import com.bralerix.data.model.wallpaper.State
import com.bralerix.data.model.wallpaper.Wallpaper
import com.bralerix.data.model.wallpaper.set
import com.bralerix.ui.result.WallpaperResultActivity
import com.bralerix.ui.wallpaper.detail.WallpaperDetailNewActivity
import com.bralerix.ui.wallpaper.detail.WallpaperPreviewContainer
import com.bralerix.ui.weiget.StatusPageView
import databinding.FragmentWallpaperPreviewBinding
import dialog.SetAsDialogFragment
import display.DisplayHelper
import kotlinx.coroutines.launch
import repository.WallpaperRepository
import unlock.UnlockViewModel
import util.Event
import util.EventObserver

class WallpaperPreviewFragment :
    BaseViewBindingFragment<FragmentWallpaperPreviewBinding>() {

    /**
     * Scoped to this fragment; it holds the loaded wallpaper, its preview copy and the loading,
     * error and entry-type state that the observers render.
     */
    val detailViewModel by viewModels<WallpaperPreviewViewModel>()
    var orientationListener: OrientationEventListener? = null
    /**
     * Shared with the host activity and any other fragment in it, so its events are compared
     * against detailViewModel.wallpaper before acting.
     */
    val unlockViewModel by activityViewModels<UnlockViewModel>()
    val previewViewModel by viewModels<PreviewViewModel>()

    /**
     * Set when the set-as dialog posts the "wallpaper_set" result; onResume reads and clears it so
     * the result page opens once.
     */
    var resultPending: Boolean = false

    companion object

    /**
     * Throws a NullPointerException when the binding is null, so callers must only run while the
     * view exists.
     */
    private fun requireBinding(): FragmentWallpaperPreviewBinding = binding!!

    /**
     * Looks up each required child in a fixed order and returns the binding only if all are
     * present. Otherwise missingId still holds the id of the first view not found, which goes into
     * the exception message.
     */
    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentWallpaperPreviewBinding {
        val view = inflater.inflate(R.layout.fragment_wallpaper_detail_preivew, container, false)
        // Id of the first required view that is missing, for the error message
        var missingId = R.id.ivPreview
        val ivPreview = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivPreview)
        if (ivPreview != null) {
            missingId = R.id.ivSetup
            val ivSetup = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivSetup)
            if (ivSetup != null) {
                missingId = R.id.ivUnlock
                val ivUnlock = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivUnlock)
                if (ivUnlock != null) {
                    missingId = R.id.layoutPreviewGuid
                    val layoutPreviewGuid =
                        ViewBindings.findChildViewById<FrameLayout>(view, R.id.layoutPreviewGuid)
                    if (layoutPreviewGuid != null) {
                        missingId = R.id.layoutWallpaperContainer
                        // Only its presence is checked; this container is not passed to the
                        // binding.
                        if (ViewBindings.findChildViewById<RelativeLayout>(
                                view,
                                R.id.layoutWallpaperContainer
                            ) != null
                        ) {
                            missingId = R.id.loadingBar
                            val loadingBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.loadingBar)
                            if (loadingBar != null) {
                                missingId = R.id.loadingView
                                val loadingView = ViewBindings.findChildViewById<View>(view, R.id.loadingView)
                                if (loadingView != null) {
                                    missingId = R.id.previewContainer
                                    if (ViewBindings.findChildViewById<WallpaperPreviewContainer>(
                                            view,
                                            R.id.previewContainer
                                        ) != null
                                    ) {
                                        missingId = R.id.statusView
                                        val statusView =
                                            ViewBindings.findChildViewById<StatusPageView>(view, R.id.statusView)
                                        if (statusView != null) {
                                            missingId = R.id.tvFindMore
                                            val tvFindMore =
                                                ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvFindMore)
                                            if (tvFindMore != null) {
                                                missingId = R.id.wallpaperLayout
                                                val wallpaperLayout =
                                                    ViewBindings.findChildViewById<WallpaperLayout>(
                                                        view,
                                                        R.id.wallpaperLayout
                                                    )
                                                if (wallpaperLayout != null) {
                                                    // The root is cast to ConstraintLayout, so the
                                                    // layout's root must be of that type or this throws
                                                    // ClassCastException.
                                                    return FragmentWallpaperPreviewBinding(
                                                        view as ConstraintLayout,
                                                        ivPreview,
                                                        ivSetup,
                                                        ivUnlock,
                                                        layoutPreviewGuid,
                                                        loadingBar,
                                                        loadingView,
                                                        statusView,
                                                        tvFindMore,
                                                        wallpaperLayout
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup above returned null; getResourceName turns the id into its
        // full resource name for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun initView() {
        // Records the click as "apply_click" here, and showSetAsDialog records it again as an
        // action.
        requireBinding().ivSetup.setOnClickListener {
            showSetAsDialog()
            detailViewModel.trackClick(arguments, "apply_click")
        }
        requireBinding().ivUnlock.setOnClickListener {
            // Records which wallpaper the unlock flow is for (the unlock events below compare
            // against it); the host then runs the unlock.
            unlockViewModel.wallpaper = detailViewModel.wallpaper
            (activity as? WallpaperDetailNewActivity)?.unlock()
        }
        requireBinding().tvFindMore.setOnClickListener {
            openResultPage()
        }
        // Attaching a listener makes the guide overlay clickable, so taps on it are consumed
        // rather than reaching the views beneath.
        requireBinding().layoutPreviewGuid.setOnClickListener {
        }
        // Kept in a field so onDestroyView can disable it; enable() starts sensor callbacks right
        // away.
        orientationListener = object : OrientationEventListener(context) {
            override fun onOrientationChanged(orientation: Int) {
                // Device turned away from the upright position
                if (previewViewModel.pendingOrientationCheck && orientation < 331 && orientation >= 30) {
                    // With a reading of 45 the check passes, while readings from 331 through 29
                    // count as upright and are ignored. ORIENTATION_UNKNOWN (-1) fails the lower
                    // bound. Clearing the flag stops later readings from firing until
                    // pendingOrientationCheck is set true again.
                    previewViewModel.pendingOrientationCheck = false
                    previewViewModel.orientationEvent.value = Event(false)
                    previewViewModel.handleOrientation()
                }
            }
        }.apply { enable() }
    }

    override fun observeViewModels() {
        // Both the dimming view and the spinner follow the same flag.
        detailViewModel.loadingLiveData.observe(viewLifecycleOwner) { loading ->
            requireBinding().loadingView.isVisible = loading
            requireBinding().loadingBar.isVisible = loading
        }
        // The retry listener reruns the argument-based load, which refetches non-internal
        // wallpapers.
        detailViewModel.errorLiveData.observe(viewLifecycleOwner) { error ->
            requireBinding().statusView.setErrorVisible(error)
            requireBinding().statusView.setRetryListener { loadWallpaperFromArguments() }
        }

        // Internal wallpapers show the app's bundled default image. Others load the full image,
        // with thumbUrl shown as a thumbnail request until the full image arrives.
        detailViewModel.previewWallpaper.observe(viewLifecycleOwner) {
            if (it.isInternalWallpaper) {
                Glide.with(requireBinding().ivPreview)
                    .load(AppConfig.defaultWallpaper(resources))
                    .into(requireBinding().ivPreview)
            } else {
                Glide.with(requireBinding().ivPreview)
                    .load(it.content.imageUrl)
                    .thumbnail(Glide.with(requireBinding().ivPreview).load(it.thumbUrl))
                    .centerCrop()
                    .into(requireBinding().ivPreview)
            }
        }
        detailViewModel.contentLiveData.observe(viewLifecycleOwner) {
            // This is -1 when the host intent lacks the extra, and null when the fragment has no
            // activity.
            val entryFrom =
                activity?.intent?.getIntExtra("extra_entry_from", -1)

            val wallpaper = detailViewModel.wallpaper
            previewViewModel.entryFrom = entryFrom
            if (wallpaper != null) {
                previewViewModel.wallpaper = wallpaper
                // The preview state load runs on previewViewModel's own scope, so it outlives this
                // observer call but not that view model.
                previewViewModel.viewModelScope.launch {
                    previewViewModel.loadPreviewState(wallpaper)
                }
            }
            val wallpaperLayout = requireBinding().wallpaperLayout
            // Scales the layout to the screen; a 540-pixel-wide layout on a 1080-pixel-wide screen
            // gives a scale of 0.5.
            wallpaperLayout.setViewScale(
                wallpaperLayout.width.toFloat() / DisplayHelper.screenWidth(requireBinding().wallpaperLayout.context)
            )
            requireBinding().wallpaperLayout.setData(it)
            // Shows the guide overlay 300 ms after the content is set.
            requireBinding().ivPreview.postDelayed(
                {
                    previewViewModel.guideVisible.value = true
                }, 300
            )
        }
        // Both buttons are hidden first, then types 1 and 4 show the set button and type 2 shows
        // the unlock button; any other type leaves both hidden.
        detailViewModel.entryTypeLiveData.observe(viewLifecycleOwner) { type ->
            requireBinding().ivSetup.isVisible = false
            requireBinding().ivUnlock.isVisible = false
            when (type) {
                1 -> requireBinding().ivSetup.isVisible = true
                2 -> requireBinding().ivUnlock.isVisible = true
                4 -> requireBinding().ivSetup.isVisible = true
            }
        }
        // These three observers use the fragment as their lifecycle owner rather than
        // viewLifecycleOwner.
        unlockViewModel.unlockEvent.observe(this@WallpaperPreviewFragment) {
            if (unlockViewModel.wallpaper == detailViewModel.wallpaper) {
                showSetAsDialog()
                detailViewModel.trackClick(arguments, "apply_click")
            }
        }
        unlockViewModel.applyEvent.observe(this@WallpaperPreviewFragment) {
            if (unlockViewModel.wallpaper == detailViewModel.wallpaper) {
                if (detailViewModel.wallpaper != null) {
                    // Marks the preview copy with State(1) and saves the wallpaper as unlocked
                    // unless it is a pack.
                    detailViewModel.previewWallpaperData.value?.state?.set(State(1))
                    val current = detailViewModel.wallpaper
                    if (!(current != null && current.isPack)) {
                        WallpaperRepository.saveUnlockedWallpaper(detailViewModel.wallpaper)
                    }
                    // Switching to entry type 4 makes the entryType observer swap the unlock
                    // button for the set button.
                    detailViewModel.entryTypeData.value = 4
                }
                detailViewModel.trackAction(arguments, "unlock")
            }
        }
        unlockViewModel.unlockClickEvent.observe(this@WallpaperPreviewFragment) {
            if (unlockViewModel.wallpaper == detailViewModel.wallpaper) {
                detailViewModel.trackClick(arguments, "unlock_click")
            }
        }
        previewViewModel.guideVisible.observe(viewLifecycleOwner) { visible ->
            requireBinding().layoutPreviewGuid.isVisible = visible
        }
        // The tilt check's event carries the guide's new visibility.
        previewViewModel.orientationEvent.observe(viewLifecycleOwner, EventObserver { previewViewModel.guideVisible.value = it })
        // The link appears only when neither an "unlock" nor a "set_as" fragment is in the parent
        // fragment manager, and the safe call skips it if the view is already gone.
        previewViewModel.slideInEvent.observe(viewLifecycleOwner) {
            val unlockFragment = parentFragmentManager.findFragmentByTag("unlock")
            val setAsFragment = parentFragmentManager.findFragmentByTag("set_as")
            if (unlockFragment == null && setAsFragment == null) {
                binding?.tvFindMore?.let {
                    it.isVisible = true
                    // Slides the link in from the right by its own width; a 200-pixel-wide view
                    // starts at translationX 200 and ends at 0.
                    ObjectAnimator.ofFloat(it, "translationX", it.width.toFloat(), 0f).start()
                    detailViewModel.trackShow(arguments, "show")
                }
            }
        }
    }

    /**
     * Starts the result page for the current wallpaper, then closes the detail activity without
     * passing a pending result on to it.
     */
    fun openResultPage() {
        activity?.let {
            WallpaperResultActivity.start(it, detailViewModel.wallpaper)
            closeDetailActivity(false)
        }
    }

    fun loadWallpaperFromArguments() {
        // Returns quietly when there are no arguments or no wallpaper under the key.
        val wallpaper = arguments?.getParcelable<Wallpaper>("extra_preview_wallpaper") ?: return
        detailViewModel.previewWallpaperData.value = wallpaper
        // Internal wallpapers are taken as they are and their content is loaded directly. Others
        // are fetched in a coroutine on detailViewModel's scope, so the result arrives later
        // through its LiveData.
        if (wallpaper.isInternalWallpaper) {
            detailViewModel.wallpaper = wallpaper
            detailViewModel.loadContent()
        } else {
            detailViewModel.viewModelScope.launch {
                detailViewModel.fetchWallpaper(wallpaper)
            }
        }
    }

    fun showSetAsDialog() {
        // Registered before the null check below, so it is in place even if no dialog is shown.
        // Registering again under the same key replaces the earlier listener.
        setFragmentResultListener("wallpaper_set") { _, _ ->
            resultPending = true
        }
        val wallpaper = detailViewModel.wallpaper ?: return
        val pageName = arguments?.getString("page_name")
        // The dialog goes to parentFragmentManager under the tag "set_as", which the slide-in
        // observer checks for.
        SetAsDialogFragment()
            .apply {
                arguments = bundleOf(
                    "wallpaper" to wallpaper,
                    "page_name" to pageName,
                    "extra_hide_nav_bar" to false
                )
            }
            .showDialog(parentFragmentManager, "set_as")
        detailViewModel.trackAction(arguments, "apply_click")
    }

    fun closeDetailActivity(pendingResult: Boolean) {
        // Does nothing unless the host is WallpaperDetailNewActivity; otherwise it broadcasts a
        // local close intent, hands pendingResult to the host and finishes it.
        val detailActivity = activity as? WallpaperDetailNewActivity ?: return
        LocalBroadcastManager.getInstance(detailActivity.applicationContext).sendBroadcast(
            Intent("action_close_download_activity")
        )
        detailActivity.resultPending = pendingResult
        detailActivity.finish()
    }

    override fun onDestroyView() {
        // Releases the wallpaper layout and stops the orientation sensor callbacks while the
        // binding is still reachable, before the base class tears down the view.
        requireBinding().wallpaperLayout.release()
        orientationListener?.disable()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        val layout = requireBinding().wallpaperLayout
        // Clears isPlaying so onResume knows to restart; only AnimatedPreview content has an
        // animation to stop.
        layout.isPlaying = false
        val content = layout.contentView
        if (content is AnimatedPreview) {
            content.stop()
        }
    }

    override fun onResume() {
        super.onResume()
        // A null wallpaper means no load has finished yet, so the page loads from its arguments
        // and records a "show" action.
        if (detailViewModel.wallpaper == null) {
            loadWallpaperFromArguments()
            detailViewModel.trackAction(arguments, "show")
        }
        val layout = requireBinding().wallpaperLayout
        // The isPlaying guard keeps an already playing animation from being started a second time.
        if (!layout.isPlaying) {
            layout.isPlaying = true
            val content = layout.contentView
            if (content is AnimatedPreview) {
                content.start()
            }
        }
        // Set by the set-as dialog's result while this fragment was paused; it is cleared before
        // openResultPage, which finishes the activity.
        if (resultPending) {
            resultPending = false
            openResultPage()
        }
    }
}
