// Stand-in for the maker's wallpaper-pack view: shows a wallpaper's image, scaled; an animated
// image (GIF) starts and stops with the layout. No renderer for parallax/gravity/video.
package com.kk.wallpaper.pack.view

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.kk.wallpaper.pack.WallpaperContent

class WallpaperLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var isPlaying = false
    var isStarted = false
    var contentView: View? = null
        private set

    /** The wallpaper image view; its animation follows start/stop. */
    class ContentImageView(context: Context) : AppCompatImageView(context), anim.AnimatedPreview, preview.AnimatedPreview {
        override fun start() {
            (drawable as? Animatable)?.start()
        }

        override fun stop() {
            (drawable as? Animatable)?.stop()
        }
    }

    fun setViewScale(scale: Float) {
        if (scale > 0f) {
            scaleX = scale
            scaleY = scale
        }
    }

    fun setData(content: WallpaperContent) {
        val image = contentView as? ContentImageView ?: ContentImageView(context).also {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            contentView = it
        }
        Glide.with(image).load(content.imageUrl).into(image)
    }

    fun stopAnim() {
        (contentView as? ContentImageView)?.stop()
        isStarted = false
    }

    fun release() {
        stopAnim()
        contentView?.let { Glide.with(context.applicationContext).clear(it) }
        removeAllViews()
        contentView = null
    }
}
