package app.click

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.bralerix.ui.settings.AppSettingsActivity
import helper.NetworkHelper
import wallpaper.PreviewViewHolder
import wallpaper.WallpaperFeedAdapter
import com.bralerix.data.model.wallpaper.WallpaperPreviewItem

/**
 * Click listener switching on its case: 13 the home "more" button (opens settings), 7 the apply
 * button of the apply-succeeded row (sets up or picks the keyboard), 9 the unlock/apply action
 * of a wallpaper preview row (hands its wallpaper to the feed's click callback).
 */
class HomeFeedClickListener(private val target: Any, private val case: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = v.context
        when (case) {
            13 -> { AppSettingsActivity.start(context) }
            7 -> { applyKeyboard(context) }
            9 -> {
                val holder = target as PreviewViewHolder
                val adapter = holder.bindingAdapter as? WallpaperFeedAdapter ?: return
                val position = holder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                val item = adapter.items.getOrNull(position) as? WallpaperPreviewItem ?: return
                item.wallpaper?.let { adapter.onWallpaperClick?.invoke(it) }
            }
        }
    }

    private fun applyKeyboard(context: Context) {
        if (NetworkHelper.needsKeyboardSetup(context)) {
            val bundle = Bundle().apply { putString("source", "apply_succeed") }
            app.AppGlobals.startActivity(context, SetupKeyboardActivity.newIntent(context, bundle))
        } else {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showInputMethodPicker()
        }
    }
}
