/*
 * Confirms a set wallpaper with a layout built in code. Glide loads the thumbnail of the Wallpaper
 * passed as a Parcelable extra, under a success text and a button that opens MainActivity and
 * closes this page. start() is the entry point that packs that extra.
 */
package com.bralerix.ui.result

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.bralerix.data.model.wallpaper.Wallpaper
import com.bralerix.ui.main.MainActivity
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.R

/** Shown after a wallpaper is set: its thumbnail, the success text and "find more" (wallpaper tab). */
class WallpaperResultActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The value is null when the extra is absent; the ?. below then hands Glide a null model
        // instead of throwing.
        val wallpaper = intent.getParcelableExtra<Wallpaper>(EXTRA_WALLPAPER)
        val preview = ImageView(this)
        Glide.with(this).load(wallpaper?.thumbUrl).into(preview)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // The preview is 480 × 854 raw pixels, not dp, so its physical size varies with screen
            // density.
            addView(preview, LinearLayout.LayoutParams(480, 854))
            addView(TextView(context).apply { setText(R.string.wallpaper_set_success_msg) })
            addView(Button(context).apply {
                id = R.id.tvFindMore
                setText(R.string.find_more)
                setOnClickListener {
                    startActivity(MainActivity.newIntent(this@WallpaperResultActivity, 1, -1))
                    // Finishing means that Back from the main screen does not return to this page.
                    finish()
                }
            })
        })
    }

    companion object {
        private const val EXTRA_WALLPAPER = "extra_wallpaper"

        fun start(activity: FragmentActivity, wallpaper: Wallpaper?) {
            // The cast picks the putExtra(String, Parcelable) overload; a null wallpaper is stored
            // as a null extra.
            activity.startActivity(Intent(activity, WallpaperResultActivity::class.java).putExtra(EXTRA_WALLPAPER, wallpaper as Parcelable?))
        }
    }
}
