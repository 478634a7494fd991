/*
 * Shows a finished puzzle wallpaper whose Uri arrives in the launching intent, drawing it once
 * through BackgroundTransformation(20) as a backdrop and once unchanged as the result.
 * bindListeners wires close and back to finish, and the apply button to a PuzzleWallpaperDialog
 * that gets the same Uri. It also registers an ad cover listener that hides the banner card while
 * a cover is up. initViews fills resultUri and trackSpec from the intent, loads both images and
 * reports the page view, and onResume shows the banner into adContainer on every resume.
 */
package com.bralerix.ui.puzzle.result

import android.net.Uri
import android.widget.FrameLayout
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.viewbinding.ViewBindings
import base.BindingActivity
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.plugin.ad.AdCoverManager
import com.bralerix.plugin.track.TrackSpec
import com.bralerix.ui.maker.PhotoMakerViewContainer
import com.bralerix.ui.weiget.FakeStatusBarView
import databinding.ActivityPuzzleWallpaperResultBinding
import extensions.hide
import extensions.show
import com.bumptech.glide.load.engine.DiskCacheStrategy
import placement.AdPlacements
import puzzle.wallpaper.PuzzleWallpaperDialog
import statusbar.StatusBarHelper
import track.TrackReporter
import track.TrackUtils
import transform.BackgroundTransformation
import util.getParcelableExtraCompat

class PuzzleWallpaperResultActivity : BindingActivity<ActivityPuzzleWallpaperResultBinding>() {

    /**
     * Null until initViews reads it, and stays null if the intent lacks the extra; both image
     * loads and the apply dialog use it.
     */
    private var resultUri: Uri? = null
    /**
     * Filled from the intent's tracking data in initViews and sent as extras with the page-show
     * report.
     */
    private val trackSpec: TrackSpec = TrackSpec()

    companion object {
        const val resultIndex = 0
    }

    override fun inflateBinding(): ActivityPuzzleWallpaperResultBinding {
        val view = layoutInflater.inflate(R.layout.activity_puzzle_wallpaper_result, null, false)
        // Id of the view checked last, reported when it is missing
        var missingId = R.id.adContainer
        // Each required child is looked up in turn, and missingId is moved to the next id before
        // its lookup, so the first null stops the chain with missingId naming that view; for
        // example, a missing ivResult leaves missingId at R.id.ivResult.
        val adContainer = ViewBindings.findChildViewById<CardView>(view, R.id.adContainer)
        if (adContainer != null) {
            missingId = R.id.bgPreview
            val bgPreview = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.bgPreview)
            if (bgPreview != null) {
                missingId = R.id.flContent
                val flContent = ViewBindings.findChildViewById<FrameLayout>(view, R.id.flContent)
                if (flContent != null) {
                    missingId = R.id.flTitle
                    val flTitle = ViewBindings.findChildViewById<FrameLayout>(view, R.id.flTitle)
                    if (flTitle != null) {
                        missingId = R.id.ivClose
                        val ivClose = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivClose)
                        if (ivClose != null) {
                            missingId = R.id.ivResult
                            val ivResult = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivResult)
                            if (ivResult != null) {
                                missingId = R.id.ivTitle
                                // ivTitle, makerContainer and statusView must exist, but they are
                                // not passed to the binding.
                                if (ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivTitle) != null) {
                                    missingId = R.id.makerContainer
                                    if (ViewBindings.findChildViewById<PhotoMakerViewContainer>(view, R.id.makerContainer) != null) {
                                        missingId = R.id.statusView
                                        if (ViewBindings.findChildViewById<FakeStatusBarView>(view, R.id.statusView) != null) {
                                            missingId = R.id.tvApply
                                            val tvApply = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tvApply)
                                            if (tvApply != null) {
                                                // The root is cast to ConstraintLayout, so a layout
                                                // with another root type throws ClassCastException
                                                // here.
                                                return ActivityPuzzleWallpaperResultBinding(
                                                    view as ConstraintLayout, adContainer, bgPreview, flContent,
                                                    flTitle, ivClose, ivResult, tvApply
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
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun bindListeners() {
        binding!!.ivClose.setOnClickListener {
            finish()
        }
        binding!!.tvApply.setOnClickListener {
            // resultUri is read when the button is tapped, not when the listener is set, so the
            // dialog gets the value initViews stored, under the same key as the intent extra.
            PuzzleWallpaperDialog().apply { arguments = bundleOf("key_make_result_uri" to resultUri) }.show(supportFragmentManager, "PuzzleWallpaperDialog")
        }
        supportFragmentManager.setFragmentResultListener("puzzle_wallpaper_set", this) { _, _ ->
        }
        onBackPressedDispatcher.addCallback {
            finish()
        }
        // The banner card is hidden while an ad cover is shown and restored when it closes; the
        // safe calls skip this once binding is null.
        AdCoverManager.register(this, object : AdCoverManager.AdCoverListener {
            override fun onCoverShown() {
                binding?.adContainer?.hide()
            }

            override fun onCoverClosed() {
                binding?.adContainer?.show()
            }
        })
    }

    override fun initViews() {
        StatusBarHelper.applyTransparent(this)
        intent?.let {
            resultUri = it.getParcelableExtraCompat("key_make_result_uri", Uri::class.java)
            TrackUtils.copy(trackSpec, TrackUtils.parse(it))
        }
        // Both loads skip Glide's memory and disk caches, so the image is decoded from the Uri
        // each time rather than taken from a cached copy.
        Glide.with(this)
            .load(resultUri)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(BackgroundTransformation(20))
            .into(binding!!.bgPreview)

        Glide.with(this)
            .load(resultUri)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(binding!!.ivResult)
        // Sent after TrackUtils.copy so the extras carry the intent's tracking data.
        TrackReporter.report(1, "puzzle_unlock_page", "show", TrackUtils.toExtra(trackSpec))
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so the banner is requested again whenever the screen returns to the
        // foreground.
        AdPlacements.banner.show(binding!!.adContainer, this)
    }

}
