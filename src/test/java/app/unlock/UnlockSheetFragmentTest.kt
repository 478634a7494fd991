/*
 * Shows UnlockSheetFragment in a bare FragmentActivity against a fake PreviewHost and checks the
 * sheet in mode 0 (rewarded unlock, then apply) and mode 1 (download progress). Host records the
 * onUnlocked and onConfirm calls and keeps the callback that the sheet hands to setListener, so a
 * test can push progress or success back into the sheet. show builds the sheet through the factory
 * with no track spec, shows it, and idles the main looper so the binding exists before it is read.
 */
package app.unlock

import ad.AdBanner
import ad.PageType
import admanager.AdManager
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kk.adpack.AdPack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preview.PreviewCallback
import preview.PreviewHost

@RunWith(RobolectricTestRunner::class)
class UnlockSheetFragmentTest {
    /** An owner like the puzzle page: rewarded unlock, banner, title, confirm. */
    class Host : PreviewHost {
        /**
         * The callback the sheet registers through setListener. It is null until the sheet has
         * done so.
         */
        var view: PreviewCallback? = null
        var unlocked = false
        var confirmed = false
        override val adConfig = object : PageType {
            override val oid = "sheet_test_reward"
            override val rewarded = true
        }
        override val bannerAdConfig = object : AdBanner {
            override val oid = "sheet_test_banner"
        }
        override val unlockTitle = "Unlock it"
        override fun setListener(createCallback: PreviewCallback) {
            view = createCallback
        }

        override fun onUnlocked() {
            unlocked = true
            // Answers the unlock through the sheet's own callback. The rewarded test sees this as
            // the success title and a visible apply button.
            view?.showSuccess()
        }

        override fun onConfirm() {
            confirmed = true
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(mode: Int, host: Host): Pair<FragmentActivity, UnlockSheetFragment> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sheet = UnlockSheetFragment.factory.setMode(mode).setTrackSpec(null).newInstance(host)
        UnlockSheetFragment.factory.show(sheet, activity.supportFragmentManager)
        idle()
        return activity to sheet
    }

    @Test
    fun rewardedUnlockThenApply() {
        // A zero ad display time lets the reward finish within a single looper idle.
        AdPack.showMillis = 0
        val host = Host()
        val (activity, sheet) = show(0, host)
        val b = sheet.binding
        assertEquals(View.VISIBLE, b.llUnlockContent.visibility)
        assertEquals(View.GONE, b.btnApply.visibility)
        // One child in cardUnlockAd means the host's banner was placed there when the sheet
        // opened.
        assertEquals(1, b.cardUnlockAd.childCount) // the banner
        // Loads the rewarded ad under the host's oid before the tap, so the unlock button has an
        // ad ready to show.
        AdManager.load(activity, host.adConfig.oid)
        idle()
        b.btnUnlockAd.performClick()
        idle()
        assertTrue(host.unlocked)
        assertEquals(View.VISIBLE, b.btnApply.visibility)
        assertEquals(activity.getString(R.string.download_success_tip), b.tvUnlockTitle.text.toString())
        b.btnApply.performClick()
        assertTrue(host.confirmed)
    }

    @Test
    fun applyingModeShowsTheDownloadProgress() {
        val host = Host()
        val (activity, sheet) = show(1, host)
        assertEquals(activity.getString(R.string.keyboards_downloading), sheet.binding.tvUnlockTitle.text.toString())
        // Progress sent through the stored callback must appear on the sheet's download bar.
        host.view!!.updateProgress(40)
        assertEquals(40, sheet.binding.progressBarDownload.progressBar.progress)
    }
}
