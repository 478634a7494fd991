package com.bralerix.plugin.keyboard

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import config.TTFConfig

/** The view the tryout page shows a themed keyboard preview in. */
class KeyboardPreviewContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    /** Whether the default theme is shown instead of the controller's. */
    var useDefault = true
    var controller: KeyboardPreviewController? = null
}

/**
 * Shows a theme's keyboard preview in the container. The theme engine's key effects, video
 * background and animations are not part of this app, so those players stay empty; start/stop
 * drive the preview loop on the handler.
 */
class KeyboardPreviewController(private val preview: KeyboardPreviewContainer, val theme: TTFConfig) {
    /** A media player of the theme engine. */
    class Player {
        private var playing = false
        fun pause() {
            playing = false
        }

        fun resume() {
            playing = true
        }

        fun isPlaying() = playing
    }

    val effectPlayer: Player? = null
    val videoPlayer: Player? = null
    val animationPlayer: Player? = null
    var running = false
    val handler = Handler(Looper.getMainLooper())

    init {
        preview.removeAllViews()
        preview.addView(KeyboardView(preview.context).apply { show(theme.id) },
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    fun start() {
        running = true
    }

    fun stop() {
        running = false
    }

    fun resumeVideo() {
        videoPlayer?.resume()
    }
}
