package com.bralerix.ui.wallpaper.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import app.wallpaper.preview.WallpaperPreviewFragment
import com.bralerix.data.model.wallpaper.Wallpaper

/** Container view of the wallpaper preview layout. */
class WallpaperPreviewContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)

/** Hosts the preview of one wallpaper (extras extra_preview_wallpaper, page_name, extra_entry_from). */
class WallpaperDetailNewActivity : AppCompatActivity() {
    var resultPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val preview = WallpaperPreviewFragment().apply {
                arguments = bundleOf(
                    "extra_preview_wallpaper" to intent.getParcelableExtra<Wallpaper>("extra_preview_wallpaper"),
                    "page_name" to intent.getStringExtra("page_name")
                )
            }
            supportFragmentManager.beginTransaction().add(android.R.id.content, preview).commit()
        }
    }

    companion object {
        fun newIntent(context: Context, wallpaper: Wallpaper, entryFrom: Int, pageName: String?): Intent =
            Intent(context, WallpaperDetailNewActivity::class.java)
                .putExtra("extra_preview_wallpaper", wallpaper)
                .putExtra("extra_entry_from", entryFrom)
                .putExtra("page_name", pageName)
    }
}
