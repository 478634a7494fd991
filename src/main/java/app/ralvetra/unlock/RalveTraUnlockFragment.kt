/*
 * Runs a slide-up panel that lists a pack's keyboard, wallpaper and cool font items and switches
 * between a locked view and an unlocked view. The choice depends on whether the shared
 * RalveTraViewModel holds unlock info. getViewBinding wires the layout by hand, setupViews
 * attaches listeners and makes the first animated call to updateUnlockPanel, and observeViewModels
 * calls refreshList whenever any of the three unlock states changes. updateUnlockPanel and
 * hideUnlockPanel share two lazily built animator sets, each blocking the other while running.
 * onDestroyView cancels and drops those sets. A finished hide slide notifies the activity through
 * RalveTraUnlockCallback.
 */
package app.ralvetra.unlock

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import admanager.AdManager
import ads.load
import base.BaseViewBindingFragment
import clicks.bindClick
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.data.model.pack.RalveTraUnlockCoolFont
import com.bralerix.data.model.pack.RalveTraUnlockItem
import com.bralerix.data.model.pack.RalveTraUnlockKeyboard
import com.bralerix.data.model.pack.RalveTraUnlockWallpaper
import com.bralerix.data.model.pack.toCoolFontResource
import com.bralerix.ui.themes.group.keyboard.KeyboardViewModel
import com.bralerix.ui.weiget.CenterTextLayout
import coolfont.CoolFontViewModel
import databinding.ApplyProgressBinding
import databinding.FragmentThemePackUnlockBinding
import databinding.ProgressBarBinding2
import event.Event
import ralvetra.RalveTraUnlockCallback
import ralvetra.RalveTraViewModel
import views.hide
import views.show
import wallpaper.WallpaperDetailViewModel

class RalveTraUnlockFragment : BaseViewBindingFragment<FragmentThemePackUnlockBinding>() {

    /**
     * All four view models are scoped to the host activity, so their state is shared with other
     * screens in that activity and outlives this fragment's view; refreshList reads all of them.
     */
    val themeViewModel by activityViewModels<RalveTraViewModel>()
    val wallpaperViewModel by activityViewModels<WallpaperDetailViewModel>()
    val keyboardViewModel by activityViewModels<KeyboardViewModel>()
    val coolFontViewModel by activityViewModels<CoolFontViewModel>()

    /**
     * 255 dp in pixels, rounded to nearest: at density 2.0 it is 255*2+0.5=510.5, truncated to
     * 510. It uses the system display density, not the fragment's resources, and is the start
     * offset of the show slide and the end offset of the hide slide.
     */
    private val translationDistance =
        (Resources.getSystem().displayMetrics.density * 255 + 0.5f).toInt().toFloat()
    private val animationDuration = 300L

    /**
     * Both sets are built on first use and then reused; a running show set blocks new show and
     * hide calls, and a running hide set blocks new hide calls.
     */
    private var showAnimatorSet: AnimatorSet? = null
    private var hideAnimatorSet: AnimatorSet? = null

    /**
     * Held by the fragment rather than the view, so its items survive a rebuilt view and
     * refreshList then updates them in place instead of building them again.
     */
    private val adapter = RalveTraUnlockAdapter()

    /**
     * Looks up each view by id; a missing id throws a NullPointerException naming the resource, so
     * a layout that no longer matches this code fails when the view is created.
     */
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentThemePackUnlockBinding {
        val view = inflater.inflate(R.layout.fragment_ralvetra_unlock, container, false)

        // Reports a view the layout lacks, naming its resource.
        fun missingView(parent: View, id: Int) =
            NullPointerException("Missing required view with ID: ".plus(parent.resources.getResourceName(id)))

        val adContainer = ViewBindings.findChildViewById<CardView>(view, R.id.adContainer)
            ?: throw missingView(view, R.id.adContainer)
        val applyProgressBarView = ViewBindings.findChildViewById<View>(view, R.id.applyProgressBar)
            ?: throw missingView(view, R.id.applyProgressBar)
        val progressDownload =
            ViewBindings.findChildViewById<ProgressBar>(applyProgressBarView, R.id.progressDownload)
                ?: throw missingView(applyProgressBarView, R.id.progressDownload)
        // Only checked to exist; ApplyProgressBinding receives just the container and
        // progressDownload.
        ViewBindings.findChildViewById<ProgressBar>(applyProgressBarView, R.id.progressIcon)
            ?: throw missingView(applyProgressBarView, R.id.progressIcon)
        ViewBindings.findChildViewById<AppCompatTextView>(applyProgressBarView, R.id.progressText)
            ?: throw missingView(applyProgressBarView, R.id.progressText)
        val applyProgressBar =
            ApplyProgressBinding(applyProgressBarView as ConstraintLayout, progressDownload)
        // Both buttons are only checked to exist and are not passed to the binding.
        ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btnApply)
            ?: throw missingView(view, R.id.btnApply)
        ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btnDownload)
            ?: throw missingView(view, R.id.btnDownload)
        val btnUnlock = ViewBindings.findChildViewById<CenterTextLayout>(view, R.id.btnUnlock)
            ?: throw missingView(view, R.id.btnUnlock)
        val flApply = ViewBindings.findChildViewById<FrameLayout>(view, R.id.flApply)
            ?: throw missingView(view, R.id.flApply)
        val flUnlock = ViewBindings.findChildViewById<FrameLayout>(view, R.id.flUnlock)
            ?: throw missingView(view, R.id.flUnlock)
        val ivArrowDown = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivArrowDown)
            ?: throw missingView(view, R.id.ivArrowDown)
        val ivArrowDownFinish =
            ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivArrowDownFinish)
                ?: throw missingView(view, R.id.ivArrowDownFinish)
        val lockGroup = ViewBindings.findChildViewById<Group>(view, R.id.lockGroup)
            ?: throw missingView(view, R.id.lockGroup)
        val progressBarView = ViewBindings.findChildViewById<View>(view, R.id.progressBar)
            ?: throw missingView(view, R.id.progressBar)
        val progressBar = ProgressBarBinding2.bind(progressBarView)
        val root = view as ConstraintLayout
        val rvPack = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rvPack)
            ?: throw missingView(view, R.id.rvPack)
        val tvApply = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvApply)
            ?: throw missingView(view, R.id.tvApply)
        val tvFindMore = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvFindMore)
            ?: throw missingView(view, R.id.tvFindMore)
        // The two titles are likewise checked but not kept.
        ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvTitle)
            ?: throw missingView(view, R.id.tvTitle)
        ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvTitleFinish)
            ?: throw missingView(view, R.id.tvTitleFinish)
        val unlockGroup = ViewBindings.findChildViewById<Group>(view, R.id.unlockGroup)
            ?: throw missingView(view, R.id.unlockGroup)
        val viewBg = ViewBindings.findChildViewById<View>(view, R.id.viewBg)
            ?: throw missingView(view, R.id.viewBg)
        val viewBgFinish = ViewBindings.findChildViewById<View>(view, R.id.viewBgFinish)
            ?: throw missingView(view, R.id.viewBgFinish)
        val viewDismiss = ViewBindings.findChildViewById<View>(view, R.id.viewDismiss)
            ?: throw missingView(view, R.id.viewDismiss)
        val viewDismissFinish = ViewBindings.findChildViewById<View>(view, R.id.viewDismissFinish)
            ?: throw missingView(view, R.id.viewDismissFinish)
        val viewSpace = ViewBindings.findChildViewById<View>(view, R.id.viewSpace)
            ?: throw missingView(view, R.id.viewSpace)
        // The root layout goes in both the first and the eleventh position, so the binding holds
        // it under two fields.
        return FragmentThemePackUnlockBinding(
            root, adContainer, applyProgressBar, btnUnlock, flApply, flUnlock, ivArrowDown,
            ivArrowDownFinish, lockGroup, progressBar, root, rvPack, tvApply, tvFindMore,
            unlockGroup, viewBg, viewBgFinish, viewDismiss, viewDismissFinish, viewSpace
        )
    }

    override fun setupViews() {
        // Lays the pack items out three to a row.
        viewBinding.rvPack.layoutManager = GridLayoutManager(viewBinding.rvPack.context, 3)
        adapter.onItemClickListener = ItemClickListener(this)
        viewBinding.rvPack.adapter = adapter

        viewBinding.viewDismiss.bindClick(OnDismissClickListener(this))
        viewBinding.viewDismissFinish.bindClick(OnDismissFinishClickListener(this))
        viewBinding.flUnlock.bindClick(OnUnlockClickListener(this))
        viewBinding.tvFindMore.bindClick(OnFindMoreClickListener(this))
        viewBinding.tvApply.bindClick(OnApplyClickListener(this))
        viewBinding.ivArrowDown.bindClick(OnArrowDownClickListener(this))
        viewBinding.ivArrowDownFinish.bindClick(OnArrowDownFinishClickListener(this))

        // The first call is animated, so it slides the panel up and, when there is no unlock info,
        // loads an ad and may post a dismiss event.
        updateUnlockPanel(true)
    }

    override fun observeViewModels() {
        // A change to any one of the three unlock states refreshes the whole list.
        keyboardViewModel.unlockState.observe(viewLifecycleOwner) { refreshList() }
        wallpaperViewModel.unlockState.observe(viewLifecycleOwner) { refreshList() }
        coolFontViewModel.unlockState.observe(viewLifecycleOwner) { refreshList() }

        // Once the panel is hidden, the apply control returns to idle: text shown, progress hidden
        // and reset to 0, so a later showing does not open mid-progress.
        themeViewModel.unlockPanelVisible.observe(viewLifecycleOwner) {
            if (!it) {
                viewBinding.tvApply.show()
                viewBinding.applyProgressBar.root.hide()
                viewBinding.applyProgressBar.progressDownload.progress = 0
            }
        }
        // Each emitted value must be non-null, as it is unwrapped with !!.
        themeViewModel.progress.observe(viewLifecycleOwner) {
            viewBinding.applyProgressBar.progressDownload.progress = it!!
        }
    }

    /**
     * Shows the locked view while unlock info exists, otherwise the unlocked view; with animate
     * false only the groups and the list change, with animate true the panel also slides in.
     */
    fun updateUnlockPanel(animate: Boolean) {
        val unlockInfo = themeViewModel.unlockInfo
        if (unlockInfo != null) {
            viewBinding.unlockGroup.hide()
            viewBinding.lockGroup.show()
            refreshList()
        } else {
            // Visibility is read before lockGroup is hidden below, so this tests whether the
            // locked view was showing until now: an ad loads on that switch or on any animated
            // call.
            if (viewBinding.lockGroup.visibility == View.VISIBLE || animate) {
                activity?.let {
                    AdManager.load(
                        viewBinding.adContainer,
                        it,
                        true
                    )
                }
            }
            // isVisible is false while the fragment is hidden or its view is not attached, so the
            // dismiss event is posted only when the panel can be seen.
            if (isVisible) {
                themeViewModel.dismissEvent.value = Event(true)
            }
            viewBinding.lockGroup.hide()
            viewBinding.unlockGroup.show()
        }
        if (!animate) return
        // A show slide already under way is left to finish rather than restarted from the offset.
        if (showAnimatorSet?.isRunning == true) {
            return
        }
        showAnimatorSet?.cancel()
        // Cancelling a running hide still fires its end listener under Android's Animator rules,
        // so the activity can get onUnlockPanelHidden while the panel is coming back in.
        hideAnimatorSet?.cancel()
        viewBinding.panel.clearAnimation()
        // Built once; later calls replay the same slide from translationDistance down to 0.
        if (showAnimatorSet == null) {
            showAnimatorSet = AnimatorSet()
            val slideAnimator = ObjectAnimator.ofFloat(
                viewBinding.panel,
                "translationY",
                translationDistance,
                0f
            )
            slideAnimator.duration = animationDuration
            showAnimatorSet!!.play(slideAnimator)
        }
        showAnimatorSet!!.start()
    }

    /**
     * Slides the view down by translationDistance and, when the slide ends, tells the activity if
     * it implements RalveTraUnlockCallback. A call made while either slide is running, or after
     * the view is gone, does nothing.
     */
    fun hideUnlockPanel() {
        if (hideAnimatorSet?.isRunning == true) {
            return
        } else if (showAnimatorSet?.isRunning == true) {
            return
        } else if (viewBindingOrNull == null) {
            return
        }
        viewBinding.run {
            showAnimatorSet?.cancel()
            panel.clearAnimation()
            // The listener is attached only when the set is built, so repeated hides do not stack
            // callbacks.
            if (hideAnimatorSet == null) {
                hideAnimatorSet = AnimatorSet()
                // This slide moves root while the show slide moves panel; the set stays tied to
                // the view it was built with until onDestroyView drops it.
                val slideAnimator = ObjectAnimator.ofFloat(
                    root,
                    "translationY",
                    0f,
                    translationDistance
                )
                slideAnimator.duration = animationDuration
                hideAnimatorSet!!.play(slideAnimator)
                hideAnimatorSet!!.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    // activity is read when the slide ends, so a fragment detached by then sends
                    // no callback.
                    override fun onAnimationEnd(animation: Animator) {
                        (activity as? RalveTraUnlockCallback)?.onUnlockPanelHidden()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
            hideAnimatorSet?.start()
        }
    }

    /**
     * Also false once the view is gone.
     */
    fun isUnlockGroupVisible(): Boolean {
        return viewBindingOrNull?.unlockGroup?.visibility == View.VISIBLE
    }

    /**
     * Animators are cancelled before the view goes, so none keeps running on a detached view. This
     * may fire the hide callback. They are dropped too, so a new view builds sets that target it.
     */
    override fun onDestroyView() {
        showAnimatorSet?.cancel()
        hideAnimatorSet?.cancel()
        showAnimatorSet = null
        hideAnimatorSet = null
        viewBindingOrNull?.panel?.clearAnimation()
        super.onDestroyView()
    }

    /**
     * Syncs the adapter with the three view models and toggles the unlock button. Entries are
     * built only while the adapter is empty; once it has any, this method updates them and adds or
     * removes none.
     */
    fun refreshList() {
        if (viewBindingOrNull == null) {
            return
        }
        if (activity == null) {
            return
        }
        val selectedType = themeViewModel.selectedType
        val items = adapter.items
        // Entries follow the order of themeViewModel.unlockStates, and types other than keyboard,
        // wallpaper and cool_font are skipped; if nothing matches, the adapter stays empty and the
        // next call tries to build again.
        if (items.isEmpty()) {
            val newData = ArrayList<RalveTraUnlockItem>()
            for (item in themeViewModel.unlockStates) {
                when (item.type) {
                    "keyboard" -> {
                        val entity = RalveTraUnlockKeyboard(
                            keyboardViewModel.mutableUnlockState.value,
                            keyboardViewModel.mutableThemeDetail.value?.data
                        )
                        entity.select = selectedType == entity.type
                        newData.add(entity)
                    }
                    "wallpaper" -> {
                        val entity = RalveTraUnlockWallpaper(
                            wallpaperViewModel.mutableUnlockState.value,
                            wallpaperViewModel.mutableWallpaperList.value
                        )
                        entity.select = selectedType == entity.type
                        newData.add(entity)
                    }
                    "cool_font" -> {
                        val entity = RalveTraUnlockCoolFont(
                            coolFontViewModel.mutableUnlockState.value,
                            coolFontViewModel.coolFontResource
                        )
                        entity.select = selectedType == entity.type
                        // With no resource in the cool font view model yet, the pack item's font
                        // content is converted instead; both may be null.
                        if (entity.coolFontResource == null) {
                            entity.coolFontResource =
                                themeViewModel.ralveTraItem?.fontContent?.toCoolFontResource()
                        }
                        newData.add(entity)
                    }
                }
            }
            // items is cleared even though it was just seen empty, then the whole list is redrawn.
            adapter.items.clear()
            adapter.items.addAll(newData)
            adapter.notifyDataSetChanged()
        } else {
            for (e in items) {
                when (e) {
                    is RalveTraUnlockKeyboard -> {
                        // The update path reads unlockState and themeDetail, whereas the build
                        // path read the mutable fields. A null state is stored as 1, so an entry
                        // holding 0 whose source turns null becomes 1.
                        if (e.unlockState != keyboardViewModel.unlockState.value) {
                            e.unlockState = keyboardViewModel.unlockState.value ?: 1
                        }
                        e.select = selectedType == e.type
                        e.theme = keyboardViewModel.themeDetail.value?.data
                    }
                    is RalveTraUnlockWallpaper -> {
                        if (e.unlockState != wallpaperViewModel.unlockState.value) {
                            e.unlockState = wallpaperViewModel.unlockState.value ?: 1
                        }
                        e.select = selectedType == e.type
                        e.list = wallpaperViewModel.wallpaperList.value
                    }
                    is RalveTraUnlockCoolFont -> {
                        if (e.unlockState != coolFontViewModel.unlockState.value) {
                            e.unlockState = coolFontViewModel.unlockState.value ?: 1
                        }
                        e.select = selectedType == e.type
                        // Reassigned on every update, with the same fallback used when the entry
                        // was built.
                        e.coolFontResource = coolFontViewModel.coolFontResource
                            ?: themeViewModel.ralveTraItem?.fontContent?.toCoolFontResource()
                    }
                }
            }
            // Any entry may have changed, so every row is redrawn.
            adapter.notifyDataSetChanged()
        }

        // Check unlock status.
        if (keyboardViewModel.hasLockedItems() ||
            wallpaperViewModel.hasLockedItems() ||
            coolFontViewModel.hasLockedItems()
        ) {
            // While any of the three view models reports locked items, the unlock button gives way
            // to the loading indicator; once none do, the button returns and the indicator hides.
            viewBinding.btnUnlock.hide()
            viewBinding.progressBar.progressText.text = getString(R.string.loading)
            viewBinding.progressBar.root.visibility = View.VISIBLE
        } else {
            viewBinding.btnUnlock.visibility = View.VISIBLE
            viewBinding.progressBar.root.hide()
        }
    }
}
