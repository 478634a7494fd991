/*
 * Shows a preview of a DIY keyboard theme taken from PreferenceStore and lets the user save it or
 * leave. inflateViewBinding builds the binding by hand. bindListeners routes all four buttons to
 * one ActivityClickListener and observes the SaveViewModel's LiveData streams. initData loads the
 * theme, fills unlockedTypes from its comma list and styles the preview to match. onResume reads
 * keyboardStyled, which only initData sets, to choose the key style, and then loads ads. Back
 * presses and cancels go through finishActivity, which can broadcast a finish event before
 * closing.
 */
package com.quaberia.diy.theme.complete

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBindings
import ads.AdManager
import ads.AdManager2
import ads.AdPlacementFour
import ads.AdPlacementOne
import ads.AdPlacementTwo
import base.BindingActivity
import colors.ColorUtils
import com.ikeyboard.theme.galaxy.rainbow.R
import com.quaberia.diy.theme.complete.model.DiyCompleteTheme
import com.quaberia.diy.theme.preview.KeyboardViewLayout
import com.bralerix.model.CustomTheme2
import com.bralerix.plugin.ad.AdContainerView
import com.bralerix.plugin.track.TrackSpec
import com.bralerix.widget.RatioCardView
import databinding.ActivityDiyPartSaveBinding
import databinding.ProgressBarBinding
import diysave.ErrorObserver
import diysave.ProgressObserver
import diysave.ResultObserver
import diysave.SaveViewModel
import diysave.StateObserver
import diysave.ThemeObserver
import java.util.HashSet
import store.PreferenceStore
import toast.ToastUtils
import track.TrackUtils
import unlock.SettingsStore
import unlock.TrackCallback
import viewmodel.ActivityContextProvider
import views.ViewUtils

class DiyPartSaveActivity : BindingActivity<ActivityDiyPartSaveBinding>() {

    val viewModel: SaveViewModel by viewModels { ActivityContextProvider.factory(this) }
    var diyTheme: DiyCompleteTheme? = null
    val trackSpec = TrackSpec()
    var customTheme: CustomTheme2? = null
    /**
     * True only when code "1" is in unlockedTypes; onResume uses it to choose between the theme's
     * key border style and the default button style.
     */
    var keyboardStyled: Boolean = false
    /**
     * Holds the unlock codes parsed from the theme, "0" to "4", each switching one part of the
     * preview to the theme's styling. Being a set, repeated codes in the source list count once.
     */
    val unlockedTypes = HashSet<String>()
    val clickListener = ActivityClickListener(this)

    override fun inflateViewBinding(): ActivityDiyPartSaveBinding {
        val view = layoutInflater.inflate(R.layout.activity_diy_part_save, null, false)
        // Each required child is looked up in turn; the id of the first missing one is reported
        var missingId = R.id.adContainer
        val adContainer = ViewBindings.findChildViewById<AdContainerView>(view, R.id.adContainer)
        if (adContainer != null) {
            missingId = R.id.btnAction
            val btnAction = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btnAction)
            if (btnAction != null) {
                missingId = R.id.btnBack
                val btnBack = ViewBindings.findChildViewById<LinearLayout>(view, R.id.btnBack)
                if (btnBack != null) {
                    missingId = R.id.btnSaveNow
                    val btnSaveNow = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.btnSaveNow)
                    if (btnSaveNow != null) {
                        missingId = R.id.cardKeyboard
                        if (ViewBindings.findChildViewById<RatioCardView>(view, R.id.cardKeyboard) != null) {
                            missingId = R.id.flControl
                            val flControl = ViewBindings.findChildViewById<FrameLayout>(view, R.id.flControl)
                            if (flControl != null) {
                                missingId = R.id.ivBack
                                val ivBack = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivBack)
                                if (ivBack != null) {
                                    missingId = R.id.keyboardView
                                    val keyboardView =
                                        ViewBindings.findChildViewById<KeyboardViewLayout>(view, R.id.keyboardView)
                                    if (keyboardView != null) {
                                        missingId = R.id.llBackGroup
                                        val llBackGroup =
                                            ViewBindings.findChildViewById<LinearLayout>(view, R.id.llBackGroup)
                                        if (llBackGroup != null) {
                                            missingId = R.id.progressBar
                                            val progressBar =
                                                ViewBindings.findChildViewById<View>(view, R.id.progressBar)
                                            if (progressBar != null) {
                                                // progressBar is an included layout, so it is
                                                // wrapped in its own binding; initData and
                                                // showSaveError reach its progressText and root
                                                // through that binding.
                                                val progressBinding = ProgressBarBinding.bind(progressBar)
                                                return ActivityDiyPartSaveBinding(
                                                    view as ConstraintLayout,
                                                    adContainer,
                                                    btnAction,
                                                    btnBack,
                                                    btnSaveNow,
                                                    flControl,
                                                    ivBack,
                                                    keyboardView,
                                                    llBackGroup,
                                                    progressBinding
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
        // Reached only when some lookup returned null, and missingId still holds that lookup's id.
        // For example, if keyboardView is absent, the message names R.id.keyboardView's resource.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun bindListeners() {
        binding!!.ivBack.setOnClickListener(clickListener)
        binding!!.btnBack.setOnClickListener(clickListener)
        binding!!.btnSaveNow.setOnClickListener(clickListener)
        binding!!.btnAction.setOnClickListener(clickListener)
        viewModel.themeLiveData.observe(this, Observer(ThemeObserver(this)))
        viewModel.resultLiveData.observe(this, Observer(ResultObserver(this)))
        viewModel.progressLiveData.observe(this, Observer(ProgressObserver(this)))
        viewModel.stateLiveData.observe(this, Observer(StateObserver))
        viewModel.errorLiveData.observe(this, Observer(ErrorObserver(this)))
        // A system back press is treated as a cancel, so it can also trigger the finish broadcast.
        onBackPressedDispatcher.addCallback {
            finishActivity(true)
        }
    }

    override fun initData() {
        // If nothing of this type is stored, diyTheme and customTheme stay null and the whole
        // preview styling block below is skipped.
        diyTheme = PreferenceStore.get("key_save_part") as DiyCompleteTheme?
        customTheme = diyTheme?.theme
        TrackUtils.attachTrack(trackSpec, diyTheme?.track)
        // For example, "0,2" yields {"0","2"}. A theme with no unlockedTypes yields null, and
        // nothing is added.
        val unlockList = diyTheme?.unlockedTypes?.split(",")?.toSet()
        if (unlockList.isNullOrEmpty().not()) {
            unlockedTypes.addAll(unlockList!!)
        }
        // The progress overlay gets its text now but starts hidden; showSaveError hides it again
        // on failure.
        binding!!.progressBar.apply {
            progressText.text = getString(R.string.diy_save_theme_progress_text)
            ViewUtils.hide(root)
        }
        customTheme?.let {
            binding?.keyboardView?.apply {
                setType(1)
                val isStyledBg = unlockedTypes.contains("0")
                keyboardStyled = unlockedTypes.contains("1")
                val isStyledText = unlockedTypes.contains("2")
                val isStyledVoice = unlockedTypes.contains("3")
                val isStyledSuggestion = unlockedTypes.contains("4")
                // With code "0" the adjusted image is preferred and the raw image is the fallback.
                // Without it, the default image is always used, whatever the user picked.
                val bitmap = when {
                    isStyledBg -> {
                        if (diyTheme?.adjustImageBitmap != null) {
                            diyTheme?.adjustImageBitmap
                        } else {
                            diyTheme?.imageBitmap
                        }
                    }

                    else -> {
                        diyTheme?.defaultImageBitmap
                    }
                }
                setKbBackground(bitmap)
                // With code "2" the theme's text colour and font are applied. Otherwise all text
                // and icons are forced to plain white below.
                if (isStyledText) {
                    setKbTextColor(it)
                    setKbTextFont(it)
                } else {
                    // Alpha 255 gives opaque white for the normal labels and icons. Each icon is
                    // looked up in iconResources by its view id and re-tinted.
                    val color = ColorUtils.withAlpha(255, Color.WHITE)
                    textViews.forEach { tv ->
                        tv.setTextColor(color)
                    }
                    altTextViews.forEach { tv ->
                        tv.setTextColor(color)
                    }
                    iconViews.forEach { iv ->
                        val icon = ColorUtils.tintIcon(resources, iconResources[iv.id], color)
                        iv.setImageBitmap(icon)
                    }
                    // Dimmed labels get white at alpha 102 of 255, roughly 40% opacity, so they
                    // stay visibly weaker than the normal keys.
                    val disableColor = ColorUtils.withAlpha(102, Color.WHITE)
                    dimTextViews.forEach { tv ->
                        tv.setTextColor(disableColor)
                    }
                    dimAltTextViews.forEach { tv ->
                        tv.setTextColor(disableColor)
                    }
                    // refresh is called only on this recolouring path, after every view has been
                    // changed.
                    refresh()
                }
            }
        }
        // Reports the whole unlock set with an "unlock_list" extra of "ad" and the current
        // SettingsStore count as "cnt".
        unlockedTypes.let { set ->
            val trackSpec = SettingsStore.createTrackSpec()
            trackSpec.putExtra("unlock_list", "ad")
                .putExtra("cnt", SettingsStore.count.toString())
            SettingsStore.report(trackSpec, set, TrackCallback)
        }
    }

    /**
     * Called when saving fails: it hides the progress overlay and the action button and shows the
     * back group, so leaving is the only way forward.
     */
    fun showSaveError() {
        ToastUtils.show(this, R.string.error_custom_theme_save)
        binding?.apply {
            ViewUtils.hide(progressBar.root)
            ViewUtils.hide(btnAction)
            llBackGroup.visibility = View.VISIBLE
        }
    }

    fun finishActivity(isCancel: Boolean) {
        // Broadcasts only on a cancel, and only once stateLiveData holds a value. The local
        // broadcast reaches receivers in this app that are registered for
        // "action_finish_diy_event"; the activity then finishes either way.
        if (isCancel && viewModel.stateLiveData.value != null) {
            val intent = Intent("action_finish_diy_event")
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // The key style is reapplied on every resume. setKeyBorderStyle runs only when customTheme
        // is non-null, while setDefaultButtonStyle receives customTheme even when it is null.
        if (keyboardStyled) {
            customTheme?.let { binding!!.keyboardView.setKeyBorderStyle(it) }
        } else {
            binding!!.keyboardView.setDefaultButtonStyle(customTheme)
        }
        // The banner is placed into adContainer on each resume, then the banner manager and each
        // other placement start loading their ads.
        val banner = AdManager.instance
        banner.showBanner(binding!!.adContainer, this)
        banner.loadAd(this)
        AdManager2.INSTANCE.loadAd(this)
        AdPlacementTwo.instance.loadAd(this)
        AdPlacementFour.instance.loadAd(this)
        AdPlacementOne.instance.loadAd(this)
    }

    companion object
}
