package app.ralvetra.unlock

import android.view.View
import com.bralerix.data.model.pack.RalveTraUnlockItem
import com.bralerix.ui.themes.group.ThemePackActivity

/** Row tap: selects that resource type. */
class ItemClickListener(private val fragment: RalveTraUnlockFragment) : (RalveTraUnlockItem) -> Unit {
    override fun invoke(item: RalveTraUnlockItem) {
        fragment.themeViewModel.selectedType = item.type
        fragment.refreshList()
    }
}

/** Dim area tap while locked: hides the panel. */
class OnDismissClickListener(private val fragment: RalveTraUnlockFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.hideUnlockPanel()
}

/** Dim area tap in the finish state: hides the panel. */
class OnDismissFinishClickListener(private val fragment: RalveTraUnlockFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.hideUnlockPanel()
}

/** Arrow tap while locked: hides the panel. */
class OnArrowDownClickListener(private val fragment: RalveTraUnlockFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.hideUnlockPanel()
}

/** Arrow tap in the finish state: hides the panel. */
class OnArrowDownFinishClickListener(private val fragment: RalveTraUnlockFragment) : View.OnClickListener {
    override fun onClick(v: View) = fragment.hideUnlockPanel()
}

/** Unlock tap: unlocks the whole pack with a rewarded ad. */
class OnUnlockClickListener(private val fragment: RalveTraUnlockFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        (fragment.activity as? ThemePackActivity)?.unlockPack()
    }
}

/** "Find more": leaves the pack for more themes. */
class OnFindMoreClickListener(private val fragment: RalveTraUnlockFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.activity?.finish()
    }
}

/** Apply tap: applies the unlocked pack; the progress bar follows the keyboard download. */
class OnApplyClickListener(private val fragment: RalveTraUnlockFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.viewBinding.tvApply.visibility = View.GONE
        fragment.viewBinding.applyProgressBar.root.visibility = View.VISIBLE
        (fragment.activity as? ThemePackActivity)?.applyPack()
    }
}
