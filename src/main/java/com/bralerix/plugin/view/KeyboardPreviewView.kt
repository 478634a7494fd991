package com.bralerix.plugin.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bralerix.plugin.keyboard.KeyboardView
import com.ikeyboard.theme.galaxy.rainbow.R

/**
 * Preview of the keyboard dressed in the theme of [packageName]: this app's package (or none) is the
 * keyboard's applied theme. Behind the keys lies this app's keyboard_preview_screenshot.
 */
class KeyboardPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    var packageName: String? = null
        private set
    var isShowing = false
        private set

    fun set(packageName: String) {
        this.packageName = packageName
        refresh()
    }

    fun refresh() {
        findViewById<ImageView>(R.id.keyboardBackgroundIV)?.setImageResource(R.drawable.keyboard_preview_screenshot)
        findViewById<KeyboardView>(R.id.keyboardView)?.show(packageName?.takeIf { it != context.packageName })
    }

    fun onShow() {
        isShowing = true
        refresh()
    }

    fun onHide() {
        isShowing = false
    }
}

/** The apply button of the home keyboard tab. */
class RippleTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)
