/*
 * View binding of a dialog layout with a close icon, a picture, get and later texts and two
 * titles, rooted in a FrameLayout.
 */
package app.databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding

class PelveZoDialogFragmentBinding(
    private val rootView: FrameLayout, val ivClose: ImageView, val ivPicture: ImageView, val tvGet: TextView,
    val tvLater: TextView, val tvTitle1: TextView, val tvTitle2: TextView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
