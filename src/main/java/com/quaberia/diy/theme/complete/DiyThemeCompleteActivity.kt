/*
 * Shows a finished DIY keyboard theme preview and lets the user unlock and save it, tying that
 * flow to rewarded ads and a local finish broadcast. loadThemeData reads the stored theme, paints
 * the keyboard preview and asks the shared view model to load unlock items. The action button
 * opens a dialog and starts the save job. The ad listener either shows a loaded ad in place of
 * that job or cancels the pending unlock, and on close writes the unlock result into the view
 * model. Closing copies the collected unlock ids into SettingsStore and, when a theme state
 * exists, broadcasts "action_finish_diy_event".
 */
package com.quaberia.diy.theme.complete

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import base.BindingActivity
import diycomplete.SettingsStore
import diycomplete.ObserveCloseAction
import diycomplete.ObserveDialogAction
import diycomplete.ObserveErrorAction
import diycomplete.ObserveImageAction
import diycomplete.ObserveLoadingAction
import diycomplete.ObserveProgressAction
import diycomplete.ObserveSaveAction
import diycomplete.ObserveThemeAction
import diycomplete.ObserveUnlockAction
import diycomplete.SaveViewModel
import binding.ActivityDiyCompleteBinding
import com.ikeyboard.theme.galaxy.rainbow.R
import com.quaberia.diy.theme.complete.model.DiyCompleteTheme
import com.quaberia.diy.theme.receiver.DiyFinishReceiver
import com.bralerix.model.CustomTheme2
import com.bralerix.plugin.track.TrackSpec
import viewext.gone
import analytics.AdErrorReporter
import diycomplete.ToastUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import locktrack.TrackUtils
import diycomplete.Analytics
import diy.PreferenceStore
import adlistener.AdStateListener
import diyads.AdManager
import diyads.AdManager2
import diyads.AdPlacementFour
import diyads.AdPlacementOne
import diyads.AdPlacementTwo
import diyads.BannerAdManager
import diycomplete.Event
import diycomplete.AppViewModelFactory
import diycomplete.ObserverAdapter

class DiyThemeCompleteActivity : BindingActivity<ActivityDiyCompleteBinding>() {

    /**
     * saveViewModel is built through AppViewModelFactory, while sharedViewModel uses the default
     * factory.
     */
    private val saveViewModel: SaveViewModel by viewModels(factoryProducer = { AppViewModelFactory.create(this) })
    private val sharedViewModel: DiyThemeCompleteViewModel by viewModels()
    private val trackSpec = TrackSpec()
    private var completeTheme: DiyCompleteTheme? = null
    private var customTheme: CustomTheme2? = null
    private var downloadDialog: DownloadDialog? = null
    /**
     * Holds the job returned by saveTheme so the ad callbacks can cancel it when an ad is about to
     * show or fails to load.
     */
    private var saveJob: Job? = null

    private val adListener: AdStateListener = object : AdStateListener() {
        // The pending unlock and the save job are cancelled only while a close is pending. The
        // pending flag is cleared on every failure, so a later load does not show an ad.
        override fun onLoadFailed(oid: String, errorMsg: String) {
            AdErrorReporter.report(oid, errorMsg)
            if (sharedViewModel.isPendingProcessingClose) {
                sharedViewModel.cancelPendingUnlock()
                saveJob?.cancel()
            }
            sharedViewModel.isPendingProcessingClose = false
        }

        override fun onAdClosed(oid: String) {
            super.onAdClosed(oid)
            // Passes the listener's isRewarded flag to updateThemeAdUnlock, which also clears the
            // pending flag.
            updateThemeAdUnlock(isRewarded)
        }

        override fun onAdLoaded(oid: String) {
            // An ad is shown only while the activity is alive and waiting for one, and the save
            // job is cancelled first so the ad takes its place.
            if (!isFinishing && sharedViewModel.isPendingProcessingClose) {
                saveJob?.cancel()
                AdManager2.showAd(this@DiyThemeCompleteActivity)
            }
        }
    }

    private val finishReceiver: DiyFinishReceiver = object : DiyFinishReceiver() {
        override fun onFinishEvent() {
            if (!isFinishing) {
                finish()
            }
        }
    }

    public override fun createBinding(): ActivityDiyCompleteBinding {
        return ActivityDiyCompleteBinding.inflate(layoutInflater)
    }

    /**
     * Each listener and receiver registered here is removed in onDestroy, so the two methods must
     * stay paired.
     */
    public override fun setupObservers() {
        AdManager2.addListener(adListener)
        LocalBroadcastManager.getInstance(this).registerReceiver(
            finishReceiver, IntentFilter(
                "action_finish_diy_event"
            )
        )
        binding.ivBack.setOnClickListener(clickListener)
        binding.btnAction.setOnClickListener(clickListener)
        saveViewModel.themeEvent.observe(this, Observer(ObserveThemeAction(this)))
        saveViewModel.imageEvent.observe(this, Observer(ObserveImageAction(this)))
        saveViewModel.unlockEvent.observe(this, Observer(ObserveUnlockAction(this)))
        saveViewModel.themeState.observe(this, Observer(ObserveCloseAction))
        saveViewModel.loadingEvent.observe(this, Observer(ObserveLoadingAction(this)))
        sharedViewModel.errorEvent.observe(this, Observer(ObserveErrorAction(this)))
        sharedViewModel.dialogEvent.observe(this, ObserverAdapter(ObserveDialogAction(this), 1))
        sharedViewModel.progressEvent.observe(this, Observer(ObserveProgressAction(this)))
        sharedViewModel.saveEvent.observe(this, ObserverAdapter(ObserveSaveAction(this), 1))
        // Back presses go through closeDiy, so unlock ids are stored exactly as when the back icon
        // is tapped.
        onBackPressedDispatcher.addCallback {
            closeDiy()
        }
        // Runs in lifecycleScope, so collection stops when the activity is destroyed.
        lifecycleScope.launch { collectSaveEvents() }
    }

    private val clickListener = View.OnClickListener { v: View ->
        when (v.id) {
            R.id.ivBack -> closeDiy()
            R.id.btnAction -> showUnlockProgress(true)
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. Only RESULT_OK finishes this screen.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            if (!isFinishing) {
                finish()
            }
        }
    }

    override fun loadThemeData() {
        // The stored value is cast to DiyCompleteTheme?, so a value of another type would throw
        // ClassCastException.
        completeTheme = PreferenceStore.findValue("key_custom_theme") as DiyCompleteTheme?
        customTheme = if (completeTheme != null) completeTheme!!.theme else null
        TrackUtils.applyTrack(trackSpec, if (completeTheme != null) completeTheme!!.track else null)
        BannerAdManager.showAd(this)
        val ct = customTheme
        if (ct != null) {
            // The adjusted bitmap wins over the original one, and if both are null the keyboard
            // gets a null background.
            val backgroundBitmap: Bitmap? = if (completeTheme?.adjustImageBitmap != null) {
                completeTheme?.adjustImageBitmap
            } else {
                completeTheme?.imageBitmap

            }
            binding.keyboardView.setType(1)
            binding.keyboardView.setKbBackground(backgroundBitmap)
            binding.keyboardView.setKbTextColor(ct)
            binding.keyboardView.setKbTextFont(ct)
        }
        val progressBinding = binding.progressBar
        progressBinding.tvContent.text = getString(R.string.diy_save_theme_progress_text)
        // The progress view starts hidden, and showUnlockProgress makes it visible.
        progressBinding.root.gone()
        val viewModel = sharedViewModel
        val context = applicationContext
        val diyTheme = completeTheme
        viewModel.completeTheme = diyTheme
        // Both missing-theme cases publish an empty list, so observers of unlockItems still
        // receive a value.
        if (diyTheme == null) {
            viewModel.unlockItems.value = emptyList()
        } else {
            val theme = diyTheme.theme
            if (theme == null) {
                viewModel.unlockItems.value = emptyList()
            } else {
                // Loading runs in viewModelScope with the application context, so the coroutine
                // holds no reference to this activity.
                viewModel.viewModelScope.launch {
                    viewModel.loadUnlockItems(context, theme, diyTheme)
                }
            }
        }
    }

    private fun closeDiy() {
        // Stored ids are replaced only when this session collected some. For example, session ids
        // {"3"} and stored {"1","2"} leave {"3"}, while an empty session set leaves the stored ids
        // untouched.
        val set = sharedViewModel.unlockIds
        if (set.isNotEmpty()) {
            val ids = SettingsStore.unlockedIds
            ids.clear()
            ids.addAll(set)
        }
        // The finish event is broadcast only after saveViewModel has produced a theme state.
        if (saveViewModel.themeState.value != null) {
            val intent = Intent("action_finish_diy_event")
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }
        finish()
    }

    /**
     * Restores the action button after a failed save. Its label is "save" when any item was
     * unlocked, otherwise "unlock". Using _binding skips the view work if the binding is already
     * gone.
     */
    fun showSaveError() {
        sharedViewModel.isInShowingProgress.value = true
        ToastUtils.showToast(this, R.string.error_custom_theme_save)
        _binding?.apply {
            val tvButton = if (sharedViewModel.unlockIds.isNotEmpty()) {
                getString(R.string.custom_save)
            } else {
                getString(R.string.unlock)
            }
            progressBar.root.gone()
            btnAction.text = tvButton
            btnAction.visibility = View.VISIBLE
        }
    }

    /**
     * For example, with unlockAd type 3 and state true, "3" is added to unlockIds, the unlock is
     * recorded with unlockSource, items of type 3 become unlocked and stop loading, and
     * unlockResult receives (3, true). With state false those items are marked locked.
     */
    private fun updateThemeAdUnlock(state: Boolean) {
        sharedViewModel.isPendingProcessingClose = false
        val viewModel = sharedViewModel
        val unlockItem = viewModel.unlockAd
        if (unlockItem != null) {
            if (state) {
                viewModel.unlockIds.add(unlockItem.type.toString())
                SettingsStore.recordUnlock(viewModel.unlockSource)
            }
            viewModel.unlockAd?.let { item ->
                val type = item.type
                viewModel.unlockItems.value?.forEach {
                    if (it.type == type) {
                        it.hasUnlocked = state
                        it.hasLoading = false
                    }
                }
            }
            // The unlock toast event fires only once unlocked() reports true after this update.
            if (viewModel.unlocked()) {
                viewModel.isShowUnlockToast.value = Event(true)
            }
        }
        // Observers get the type and reward outcome even when no unlock was recorded.
        sharedViewModel.unlockAd?.let { adType ->
            sharedViewModel.unlockResult.value = Event(adType.type to state)
        }
    }

    private fun showUnlockProgress(
        buttonStyle: Boolean
    ) {
        // unlockSource is set before recordUnlock reads it when the reward arrives.
        sharedViewModel.unlockSource = 2
        if (buttonStyle) {
            // A new dialog is created unless one is already showing
            if (downloadDialog?.isDialogShowing() != true) {
                val args = Bundle()
                args.putInt("key_type", 1)
                val dialog = DownloadDialog()
                dialog.arguments = args
                downloadDialog = dialog
                dialog.showDialog(supportFragmentManager, "DownloadDialog")
            }
            // Signals that an unlock attempt began whether or not a new dialog was opened.
            sharedViewModel.unlockStarted.value = Event(true)
            if (sharedViewModel.unlockSource == 2) {
                Analytics.track("diytheme_unlock")
            }
        }
        binding.btnAction.gone()
        binding.progressBar.root.visibility = View.VISIBLE
        // The save starts from a post on keyboardView, so it runs after the button and progress
        // changes above. The returned job is kept for the ad callbacks.
        _binding?.keyboardView?.post {
            saveJob = sharedViewModel.saveTheme(this)
        }
    }

    override fun onDestroy() {
        // Undoes the registrations from setupObservers before the activity is torn down.
        AdManager2.removeListener(adListener)
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(finishReceiver)
        super.onDestroy()
    }

    /**
     * The border style is reapplied and every ad placement is reloaded on each resume.
     */
    override fun onResume() {
        super.onResume()
        val theme = customTheme
        if (theme != null) {
            binding.keyboardView.setKeyBorderStyle(theme)
        }
        AdManager.showBanner(binding.adContainer, this)
        AdManager.loadAd(this)
        AdManager2.loadAd(this)
        AdPlacementTwo.loadAd(this)
        AdPlacementFour.loadAd(this)
        AdPlacementOne.loadAd(this)
        BannerAdManager.loadAd(this)
    }

    private companion object {
        const val noCode = 0
    }
}
