package com.bralerix.ui.themes.group.keyboard

import android.graphics.drawable.Drawable
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.bralerix.ui.themes.group.ThemePackActivity
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

private fun RalveTraKeyboardDetailFragment.keyboardState() =
    ViewModelProvider(requireActivity()).get(PackKeyboardViewModel::class.java)

/** btnUnlock of the pack keyboard tab: unlocks the pack with a rewarded ad. */
class UnlockClickAction(private val fragment: RalveTraKeyboardDetailFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        (fragment.activity as? ThemePackActivity)?.unlockPack()
    }
}

/** btnDownload of the pack keyboard tab: downloads the keyboard. */
class DownloadClickAction(private val fragment: RalveTraKeyboardDetailFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.keyboardState().startDownload()
}

/** btnApply of the pack keyboard tab: applies the keyboard. */
class ApplyClickAction(private val fragment: RalveTraKeyboardDetailFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.keyboardState().applyTheme()
}

/** Shows the error page with its retry when the keyboard preview cannot be loaded. */
class PreviewLoadListener(private val fragment: RalveTraKeyboardDetailFragment) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        fragment.view?.let { fragment.binding.viewDetailStatus.setErrorVisible(true) }
        return false
    }

    override fun onResourceReady(
        resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
    ) = false
}
