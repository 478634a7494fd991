/*
 * Edits a puzzle wallpaper built from a story template that arrives in the launching intent, and
 * finishes at once when no template is present. The view model's live data drives the loading
 * overlay, the maker view's layers, the image picker and the crop screen. Saving renders the maker
 * view to a bitmap and hands it to the view model. The stored URI then marks success on the
 * preview callback, and confirming opens the result screen with that URI. Unlocking through the
 * reward sheet sets the view model's unlock flag and saves again.
 */
package com.bralerix.ui.puzzle.create

import ad.AdBanner
import ad.PageType
import android.content.Intent
import android.net.Uri
import android.util.Size
import android.util.SizeF
import android.view.View
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import base.BindingActivity
import app.AppGlobals
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.plugin.track.TrackSpec
import com.bralerix.ui.maker.data.InsStoryTemplate
import com.bralerix.ui.puzzle.result.PuzzleWallpaperResultActivity
import compat.BundleUtils
import databinding.PuzzleWallpaperBinding
import dialog.QuitDialog
import placement.EnterPageAd
import placement.ExitPageAd
import placement.PageBannerAd
import placement.PageInterstitialAd
import placement.UnlockBannerAd
import placement.UnlockRewardAd
import preview.PreviewCallback
import preview.PreviewHost
import puzzle.PuzzleWallpaperViewModel
import tracker.TrackReporter
import tracker.TrackUtils
import app.unlock.UnlockSheetFragment
import util.ScreenInfo
import util.setOnSingleClickListener

class PuzzleWallpaperActivity : BindingActivity<PuzzleWallpaperBinding>(), PreviewHost {

    override val bannerAdConfig: AdBanner
        get() = UnlockBannerAd

    override val adConfig: PageType
        get() = UnlockRewardAd

    override val unlockTitle: String
        get() = getString(R.string.puzzle_wallpaper_unlock_title_text)

    /**
     * Read from the intent in parseIntent. bindObservers loads it only when it is already set at
     * that point.
     */
    var template: InsStoryTemplate? = null
    /**
     * Stays null until the runnable posted in parseIntent runs after layout, when the content
     * frame's measured width and height are known.
     */
    var size: SizeF? = null

    /**
     * Supplied through setListener. Every progress and success call uses a safe call, so nothing
     * is reported before a callback is set.
     */
    private var listener: PreviewCallback? = null

    private val viewModel by viewModels<PuzzleWallpaperViewModel>()

    /**
     * GetContent delivers a null URI when the user cancels. The result goes to the view model
     * unchanged either way.
     */
    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        viewModel.onPickImageResult(uri)
    }

    /**
     * The whole ActivityResult, code and data, is forwarded for the view model to read the cropped
     * image.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.onCropImageResult(it)
        }

    private val track = TrackSpec()

    override fun inflateBinding(): PuzzleWallpaperBinding {
        return PuzzleWallpaperBinding.inflate(layoutInflater)
    }

    override fun bindObservers() {
        viewModel.loading.observe(this) {
            binding.flLoading.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.layers.observe(this) {
            binding.makerView.setLayers(it)
        }
        viewModel.pickImageEvent.observe(this) {
            pickImageLauncher.launch("image/*")
        }
        viewModel.saveFailed.observe(this) {
            binding.flLoading.visibility = View.GONE
        }
        viewModel.cropImageIntent.observe(this) {
            resultLauncher.launch(it)
        }
        // Fires after the view model has written the bitmap. It jumps progress to 100 and signals
        // success, which can lead to onConfirm.
        viewModel.savedWallpaperUri.observe(this) {
            listener?.updateProgress(100)
            listener?.showSuccess()
        }
        // Both the template load and the show event depend on a template having been parsed
        // beforehand.
        template?.let {
            viewModel.loadTemplate(it)
            TrackReporter.reportEvent(
                1,
                "puzzle_edit_page",
                "show",
                TrackUtils.toEventParams(viewModel.makeResultArgs(false))
            )
        }
        binding.ivClose.setOnClickListener {
            showExitDialog()
        }
        binding.tvSave.setOnSingleClickListener {
            saveWallpaper()
        }
        // Handle back button
        onBackPressedDispatcher.addCallback {
            // Back presses never finish directly; they always go through the exit dialog.
            showExitDialog()
        }
    }

    override fun parseIntent() {
        // Shown before the template check, so it runs even when the activity finishes right away.
        EnterPageAd.show(this)
        intent?.let { intent ->
            template = BundleUtils.getParcelableExtra(intent, "extra_from_story_template", InsStoryTemplate::class.java)
            TrackUtils.copyFrom(track, TrackUtils.readTrackSpec(intent))
        }

        if (template == null) {
            finish()
            return
        }
        viewModel.pageName = track.pageName
        // Posting defers the read until the view has been laid out. Reading the size directly here
        // would give 0 by 0.
        binding.root.post {
            size = SizeF(binding.flContent.width.toFloat(), binding.flContent.height.toFloat())
        }
        binding.makerView.onLayerClick = {
            viewModel.onPhotoMakerLayerClick(it)
        }
    }

    fun goToResult() {
        val makeResultArgs = viewModel.makeResultArgs(true)
        // Falls back to an empty URI when nothing has been saved, so the extra is always present.
        val uri = viewModel.savedWallpaperUri.value ?: Uri.EMPTY
        val resultIntent = Intent(this, PuzzleWallpaperResultActivity::class.java).apply {
            putExtra("key_make_result_uri", uri)
        }
        TrackUtils.putTrackSpec(resultIntent, makeResultArgs)
        AppGlobals.startActivity(this, resultIntent)
        // Goes through the overridden finish, so the exit ad is shown here too.
        finish()
    }

    override fun onConfirm() {
        goToResult()
    }

    override fun onTitleInput(title: String) {
        // do nothing
    }

    override fun onUnlocked() {
        // Set before saving, so the save that follows runs with the unlocked state.
        viewModel.unlocked = true
        saveWallpaper()
        TrackReporter.report("puzzle_edit_page", "unlock", viewModel.makeResultArgs(true))
    }

    override fun onResume() {
        super.onResume()
        PageBannerAd.show(binding.adContainer, this)
        PageInterstitialAd.load(this)
        UnlockRewardAd.load(this)
        UnlockBannerAd.load(this)
    }

    private fun showExitDialog() {
        // QuitDialog is configured through shared companion state each time before it is built.
        // Quit finishes the activity; the positive button opens the unlock sheet.
        QuitDialog.setContent(getString(R.string.puzzle_wallpaper_exit_dialog_text))
        QuitDialog.args.putCharSequence("title_text", getString(R.string.puzzle_wallpaper_exit_dialog_title))
        QuitDialog.args.putInt("contentColor", R.color.native4_content_desc_text_color)
        QuitDialog.setNegative(getString(R.string.quit))
        QuitDialog.onNegativeClick = { finish() }
        QuitDialog.setPositive(getString(R.string.puzzle_wallpaper_exit_dialog_positive))
        QuitDialog.setPositiveColor(R.color.font_create_positive_text_color)
        QuitDialog.onPositiveClick = { showUnlockDialog() }
        val dialog = QuitDialog.build()
        dialog.showSafely(supportFragmentManager, "QuitDialog")
    }

    override fun finish() {
        ExitPageAd.show(this)
        super.finish()
    }

    fun saveWallpaper() {
        listener?.startLoading()
        listener?.updateProgress(10)
        // Height is the screen width divided by 0.56, truncated. For example, 1080 gives 1928.57,
        // which becomes 1928.
        val size = Size(ScreenInfo.widthPixels, (ScreenInfo.widthPixels / 0.56).toInt())
        // When the binding is not available the canvas is null, and that null is still passed on
        // to the view model.
        val canvas = realBinding?.makerView?.getCanvasBitmap(size)
        listener?.updateProgress(50)
        viewModel.saveWallpaperToUri(canvas)
    }

    private fun showUnlockDialog() {
        UnlockSheetFragment.factory.setMode(0)
        // Arguments are staged on shared pending state before newInstance builds the sheet, so
        // they must be put first.
        UnlockSheetFragment.pendingArgs.putString("extra_unlock_title", getString(R.string.puzzle_wallpaper_unlock_title_text))
        UnlockSheetFragment.pendingArgs.putString("extra_apply_title", getString(R.string.unlock_successfully))
        val dialog = UnlockSheetFragment.factory.newInstance(this)
        UnlockSheetFragment.factory.show(dialog, supportFragmentManager)
    }

    override fun setListener(createCallback: PreviewCallback) {
        listener = createCallback
    }

    companion object
}
