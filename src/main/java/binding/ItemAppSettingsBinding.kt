/*
 * Typed holder for an app settings list row: a RelativeLayout root with an icon image and a name
 * text, exposed to Java as plain fields.
 */
package binding

import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewbinding.ViewBinding

class ItemAppSettingsBinding(
    private val rootView: RelativeLayout,
    @JvmField val iconIV: AppCompatImageView,
    @JvmField val nameTV: AppCompatTextView
) : ViewBinding {
    override fun getRoot(): RelativeLayout = rootView
}
