/*
 * Shows the detail screen for one sound taken from the launching intent, with actions to preview,
 * download, apply and share it. The binding is built by hand, and then clicks and LiveData
 * observers are wired to a SoundDetailViewModel. The view model drives what is shown: soundState
 * chooses which of the apply, download and progress views are visible, and downloadProgress moves
 * the bar. loadSoundData fills the view model from the intent's Sound, picking an icon and play
 * visibility by the sound's type. Ads are shown once the data is loaded and reloaded on every
 * resume, and an exit interstitial runs on back or close.
 */
package com.bralerix.sound.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.View.OnClickListener
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBindings
import base.BindingActivity
import binding.SoundDetailBinding
import sound.ThemeManager
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kika.kikaguide.moduleBussiness.sound.model.Sound
import com.bralerix.plugin.ad.AdContainerView
import com.bralerix.plugin.ad.AdCoverManager
import com.bralerix.widget.RoundedRatioImageView
import soundmodel.SoundDetailViewModel
import style.StatusBarHelper
import network.Connectivity
import visibility.hide
import visibility.show
import appcontext.AppEnv
import download.DownloadTask
import tracker.AnalyticsTracker
import com.bumptech.glide.request.RequestOptions
import sound.SoundPrefs
import bundles.BundleUtils
import adplacement.AdRegistry
import adplacement.SoundExitAd
import adplacement.DownloadSoundAd
import adplacement.SoundAd
import sound.SoundDownloader
import soundmodel.SoundState

class SoundDetailActivity : BindingActivity<SoundDetailBinding>() {
    private val viewModel by viewModels<SoundDetailViewModel>()

    /**
     * Inflates the layout with no parent and looks up each required child in turn. id always holds
     * the last ID tried, so when a lookup returns null the run block exits early and the thrown
     * message names that view. The preview background and the scroll container are checked for
     * presence but are not passed to the binding.
     */
    override fun inflateBinding(): SoundDetailBinding {
        val view = layoutInflater.inflate(R.layout.activity_sound_detail, null, false)
        var id: Int
        run {
            id = R.id.adContainer
            val adContainer = ViewBindings.findChildViewById<AdContainerView>(view, id) ?: return@run
            id = R.id.flAction
            val flAction = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            id = R.id.fl_download_mode
            val flDownloadMode = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            id = R.id.ivClose
            val ivClose = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.iv_download_complete
            val ivDownloadComplete = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.ivShare
            val ivShare = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.iv_sound_icon
            val ivSoundIcon = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.ivSoundPlay
            val ivSoundPlay = ViewBindings.findChildViewById<AppCompatImageView>(view, id) ?: return@run
            id = R.id.iv_sound_preview_bg
            ViewBindings.findChildViewById<RoundedRatioImageView>(view, id) ?: return@run
            id = R.id.pbDownloadPercent
            val pbDownloadPercent = ViewBindings.findChildViewById<ProgressBar>(view, id) ?: return@run
            id = R.id.progressIndicator
            val progressIndicator = ViewBindings.findChildViewById<ProgressBar>(view, id) ?: return@run
            id = R.id.sv_content_container
            ViewBindings.findChildViewById<NestedScrollView>(view, id) ?: return@run
            id = R.id.tvApply
            val tvApply = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.tvDownload
            val tvDownload = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            id = R.id.tvDownloadPercent
            val tvDownloadPercent = ViewBindings.findChildViewById<AppCompatTextView>(view, id) ?: return@run
            // The root is cast to ConstraintLayout, so the layout's root must be that type or this
            // throws ClassCastException.
            return SoundDetailBinding(
                view as ConstraintLayout, adContainer, flAction, flDownloadMode, ivClose,
                ivDownloadComplete, ivShare, ivSoundIcon, ivSoundPlay, pbDownloadPercent,
                progressIndicator, tvApply, tvDownload, tvDownloadPercent
            )
        }
        // Reached only when a lookup failed, because on success the return inside run leaves the
        // method.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        binding.apply {
            // All five clickable views share one listener, which picks its action by comparing the
            // clicked view with each binding field.
            listOf(ivClose, ivShare, ivSoundPlay, tvDownload, tvApply).forEach {
                it.setOnClickListener(clickListener)
            }
        }

        // A true error value shows a short toast through the application context, and false shows
        // nothing.
        viewModel.dataError.observe(this) { hasError ->
            if (hasError) {
                Toast.makeText(AppEnv.get().context(), R.string.connection_error_network, Toast.LENGTH_SHORT).show()
            }
        }
        viewModel.drawable.observe(this) { drawable ->
            binding.ivSoundIcon.setImageDrawable(drawable)
        }
        // The preview is loaded with center crop, and the default background colour stands in both
        // while loading and on failure.
        viewModel.previewImage.observe(this) { preview ->
            Glide.with(this).load(preview).error(R.color.item_default_background).placeholder(R.color.item_default_background).apply(RequestOptions().centerCrop()).into(binding.ivSoundIcon)
        }

        // Values outside 0..100 change nothing, so -1 leaves the bar and label as they were, while
        // 40 sets both to 40. Reaching 100 also shows the completion icon, and nothing here hides
        // it again.
        viewModel.downloadProgress.observe(this) {
            if (it in 0..100) {
                binding.pbDownloadPercent.progress = it
                binding.tvDownloadPercent.text = "$it%"
            }
            if (it == 100) {
                binding.ivDownloadComplete.visibility = View.VISIBLE
            }
        }
        // Only a true value changes the play button, so false leaves its visibility as it was.
        viewModel.playEnabled.observe(this) { enabled ->
            if (enabled) binding.ivSoundPlay.visibility = View.VISIBLE
        }
        // SOUND_ON and ANOTHER_SOUND_ON lead to the same views, and any other state leaves the
        // views untouched.
        viewModel.soundState.observe(this) { state ->
            when (state) {
                SoundState.SOUND_ON -> {
                    onSoundOn()
                }
                SoundState.ANOTHER_SOUND_ON -> {
                    onSoundOn()
                }
                SoundState.DOWNLOADED -> {
                    onSoundDownloaded()
                }
                SoundState.DOWNLOADING -> {
                    onSoundDownloading()
                }
                else -> {}
            }
        }
        // A true exit event opens KeyboardSoundTryActivity, reports "apply" with extras built from
        // the launch intent, and closes this screen. False is ignored.
        viewModel.exitEvent.observe(this) {
            if (it) {
                startActivity(Intent(this, KeyboardSoundTryActivity::class.java))
                intent?.let { launchIntent ->
                    AnalyticsTracker.reportEvent("rs_detail_page", "apply", viewModel.buildReportExtra(launchIntent))
                }
                finish()
            }
        }

        // The ad container follows the cover manager and is shown on onAdShow and hidden on
        // onAdHide. It is reached through realBinding with safe calls, so a null binding skips the
        // change.
        AdCoverManager.bind(this, object : AdCoverManager.AdCoverListener {
            override fun onAdShow() {
                realBinding?.adContainer?.show()
            }
            override fun onAdHide() {
                realBinding?.adContainer?.hide()
            }
        })
        // Back presses, including the close button, show the SoundExitAd interstitial
        // before finishing. It is loaded in onResume.
        onBackPressedDispatcher.addCallback {
            SoundExitAd.show(this@SoundDetailActivity)
            finish()
        }
    }

    /**
     * Only when the "key_sound" parcelable is present and the device is online is the view model
     * filled. Otherwise loadError is set. The banner ad, the download ad and the "show" report run
     * in both cases.
     */
    override fun loadSoundData() {

        viewModel.apply {
            sound = intent?.let { BundleUtils.getParcelable(it, "key_sound", Sound::class.java) }
            if (sound != null && Connectivity.isOnline(AppEnv.get().context())) {
                val themeManager = ThemeManager.getInstance()
                val themeConfig = themeManager.themeConfig
                // The stored sound name falls back to "Sound Off" when none is saved.
                soundName = SoundPrefs.getSoundName("Sound Off")

                // If the theme's sound is not on, or there is no theme config, while the stored
                // name is "Theme.Sound", the in-memory name becomes "Sound Off" and the stored
                // name becomes "Default".
                if (themeConfig?.isSoundOn != true && "Theme.Sound" == soundName) {
                    soundName = "Sound Off"
                    SoundPrefs.setSoundName("Default")
                }

                sound?.let {
                    when (it.type) {
                        // Type 4 uses the theme config's icon, and falls back to the app icon when
                        // the config or its icon is null.
                        4 -> {
                            val drawable = themeManager.themeConfig?.getIcon()
                            iconDrawable.value = drawable ?: ContextCompat.getDrawable(AppEnv.get().context(), R.drawable.ic_icon)
                        }
                        // For type 5, a non-blank preview is published and play visibility follows
                        // whether the audio is already downloaded. If it is not, a download starts
                        // right away.
                        5 -> {
                            if (it.preview?.isNotBlank() == true) previewUrl.value = it.preview

                            val isAudioDownloaded = SoundDownloader.instance().isDownloaded(sound)
                            playVisible.value = isAudioDownloaded
                            if (!isAudioDownloaded) {
                                // Copied into a local val so the null and type check smart-casts,
                                // and so the listener keeps the same object.
                                val remoteSound = sound
                                if (remoteSound != null && 5 == remoteSound.type) {
                                    remoteSound.isDownloading = true
                                    DownloadTask().apply {
                                        url = remoteSound.download_url
                                        target = SoundDownloader.instance().getDownloadTarget(remoteSound)
                                        // isDownloading is cleared once the download ends, failed
                                        // or not; play shows once the file is there.
                                        listener = { _, _, isSuccess ->
                                            remoteSound.isDownloading = false
                                            if (isSuccess) {
                                                playVisible.value = true
                                            }
                                        }
                                        start()
                                    }
                                }
                            }
                        }
                        else -> {
                            // Other types resolve a drawable resource ID. Type 3 looks up
                            // "ic_preview" in the sound's own package through a package context.
                            // The rest look up the sound's icon name in this app, and type 2 also
                            // shows play.
                            val context = AppEnv.get().context()
                            val resources = context.resources
                            var iconContext = context
                            var iconId = 0
                            if (it.type == 3) {
                                // The preview icon lives in the sound's own package
                                try {
                                    iconContext = context.createPackageContext(it.pkgName, Context.CONTEXT_IGNORE_SECURITY)
                                    // getIdentifier returns 0 when no such drawable exists, and
                                    // that case is handled by the fallback below.
                                    iconId = iconContext.resources.getIdentifier("ic_preview", "drawable", it.pkgName)
                                } catch (e: PackageManager.NameNotFoundException) {
                                    // A missing package leaves iconId at 0, so the default image
                                    // is used below.
                                    e.printStackTrace()
                                }
                            } else {
                                if (it.type == 2) {
                                    playVisible.value = true
                                }
                                iconId = resources.getIdentifier(it.icon, "drawable", context.packageName)
                            }
                            // Any unresolved ID switches back to this app's context, because the
                            // default image is a resource of this app and not of the sound's
                            // package.
                            if (iconId == 0) {
                                iconContext = context
                                iconId = R.drawable.sound_item_img
                            }
                            try {
                                // Loading can still throw even with a non-zero ID, and the catch
                                // then falls back to the same default image.
                                iconDrawable.value = ContextCompat.getDrawable(iconContext, iconId)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                iconDrawable.value = ContextCompat.getDrawable(context, R.drawable.sound_item_img)
                            }
                        }
                    }
                    // Runs after every type branch, but only when a sound is present.
                    initPreview()
                }
            } else {
                // A missing sound extra or a failed connectivity check marks the load as failed.
                loadError.value = true
            }
        }

        AdRegistry.bannerAd.show(binding.adContainer, this)
        DownloadSoundAd.show(this)
        intent?.let {
            AnalyticsTracker.reportEvent("rs_detail_page", "show", viewModel.buildReportExtra(it))
        }
    }

    /**
     * Apply is shown, download is hidden, and all progress views are hidden.
     */
    private fun onSoundOn() {
        binding.tvApply.visibility = View.VISIBLE
        binding.tvDownload.visibility = View.GONE
        updateDownloadViews(false)
    }

    /**
     * This is the mirror of onSoundOn: download is shown and apply is hidden, with no progress
     * views.
     */
    private fun onSoundDownloaded() {
        binding.tvDownload.visibility = View.VISIBLE
        binding.tvApply.visibility = View.GONE
        updateDownloadViews(false)
    }

    /**
     * While a download runs, both action buttons are hidden so neither can be tapped until the
     * state changes.
     */
    private fun onSoundDownloading() {
        updateDownloadViews(true)
        binding.tvApply.visibility = View.GONE
        binding.tvDownload.visibility = View.GONE
    }

    private val clickListener = OnClickListener { v ->
        when (v) {
            // Close goes through the dispatcher so it takes the same exit-ad callback as the
            // system back press.
            binding.ivClose -> onBackPressedDispatcher.onBackPressed()
            binding.ivSoundPlay -> {
                viewModel.onPlayClicked()
            }
            binding.ivShare -> {
                viewModel.onShareImageClicked()
            }
            binding.tvDownload -> {
                // Download acts only for type 5 sounds, and the view model is switched to
                // downloaded mode before the download starts.
                if (5 == viewModel.sound?.type) {
                    viewModel.setDownloadedMode()
                    viewModel.downloadSound()
                }
            }
            binding.tvApply -> {
                // For type 5, apply does nothing until the audio file is on disk. Every other type
                // applies directly.
                if (5 == viewModel.sound?.type && !SoundDownloader.instance().isDownloaded(viewModel.sound)) {
                    return@OnClickListener
                }
                viewModel.onApplied()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Both ads are reloaded on every resume, so the exit ad is ready for a later back press.
        SoundExitAd.load(this)
        SoundAd.load(this)
    }

    /**
     * A single flag shows or hides the percent bar, its label and the indicator together.
     */
    private fun updateDownloadViews(isDownloading: Boolean) {
        binding.apply {
            pbDownloadPercent.visibility = if (isDownloading) View.VISIBLE else View.GONE
            tvDownloadPercent.visibility = if (isDownloading) View.VISIBLE else View.GONE
            progressIndicator.visibility = if (isDownloading) View.VISIBLE else View.GONE
        }
    }

    override fun applyWindowStyle() {
        // Makes the status bar transparent.
        StatusBarHelper.setTransparent(this)
    }

    companion object
}
