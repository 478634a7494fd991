/*
 * Holds the app settings screen's root LinearLayout, its RecyclerView list and its Toolbar;
 * getRoot returns the root given at construction.
 */
package databinding

import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class ActivityAppSettingsBinding(
    private val rootView: LinearLayout,
    @JvmField val recyclerList1: RecyclerView,
    @JvmField val toolBar: Toolbar
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
