/*
 * Hosts a wallpaper preview fragment, built on the first start from the intent extras, and runs
 * its rewarded-ad unlock. unlock records a click on UnlockViewModel, then registers a one-off
 * AdManager listener and asks AdManager to show the ad. The reward applies the unlock at once.
 * Closing the ad after a reward fires unlockEvent. The listener removes itself on close or on a
 * failed load.
 */
package com.bralerix.ui.wallpaper.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import admanager.AdManager
import unlock.UnlockViewModel
import app.wallpaper.preview.WallpaperPreviewFragment
import com.bralerix.data.model.wallpaper.Wallpaper

/** Container view of the wallpaper preview layout. */
class WallpaperPreviewContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)

/** Hosts the preview of one wallpaper (extras extra_preview_wallpaper, page_name, extra_entry_from). */
class WallpaperDetailNewActivity : AppCompatActivity() {
    var resultPending = false

    /**
     * The preview's unlock: tracked as a click, then a rewarded ad; the reward unlocks the
     * wallpaper (applyEvent) and closing the ad opens its set-as dialog (unlockEvent).
     */
    fun unlock() {
        val unlock = ViewModelProvider(this).get(UnlockViewModel::class.java)
        unlock.unlockClickEvent.value = Unit
        // Local to each call, so every unlock keeps its own reward flag inside its own listener.
        var rewarded = false
        AdManager.addListener(UNLOCK_OID, object : AdManager.Listener {
            override fun onAdLoaded(oid: String) {
                // If the ad was not ready when show was first called, it is shown here once it has
                // loaded.
                AdManager.show(this@WallpaperDetailNewActivity, oid, true)
            }

            override fun onAdRewarded(oid: String) {
                rewarded = true
                // The reward applies the unlock right away, before the ad is closed.
                unlock.apply()
            }

            override fun onAdClosed(oid: String) {
                // The listener removes itself on close and on load failure, so listeners from
                // earlier unlocks do not pile up.
                AdManager.removeListener(oid, this)
                // Closing the ad without a reward leaves unlockEvent untouched.
                if (rewarded) unlock.unlockEvent.value = Unit
            }

            override fun onAdLoadFailed(oid: String, message: String) = AdManager.removeListener(oid, this)
        })
        AdManager.show(this, UNLOCK_OID, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start; after recreation the fragment manager restores the preview, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            val preview = WallpaperPreviewFragment().apply {
                arguments = bundleOf(
                    "extra_preview_wallpaper" to intent.getParcelableExtra<Wallpaper>("extra_preview_wallpaper"),
                    "page_name" to intent.getStringExtra("page_name")
                )
            }
            // android.R.id.content puts the preview directly in the window's content area, so no
            // layout of its own is needed.
            supportFragmentManager.beginTransaction().add(android.R.id.content, preview).commit()
        }
    }

    companion object {
        const val UNLOCK_OID = "wallpaper_unlock_reward"

        fun newIntent(context: Context, wallpaper: Wallpaper, entryFrom: Int, pageName: String?): Intent =
            Intent(context, WallpaperDetailNewActivity::class.java)
                .putExtra("extra_preview_wallpaper", wallpaper as Parcelable)
                .putExtra("extra_entry_from", entryFrom)
                .putExtra("page_name", pageName)
    }
}
