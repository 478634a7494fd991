/*
 * Robolectric tests of the ad manager and the cover manager. A rewarded show before loading only
 * starts a load, and a loaded show reports its callbacks and banner-cover notifications in a fixed
 * order. A cover listener registered with the open cover's id receives that cover's show and hide.
 */
package admanager

import android.app.Activity
import android.os.Looper
import com.bralerix.plugin.ad.AdCoverManager
import com.kk.adpack.AdPack
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private val controller = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup()
    private val activity: Activity = controller.get()
    private val events = ArrayList<String>()
    private val listener = object : AdManager.Listener {
        override fun onAdLoaded(oid: String) { events.add("loaded") }
        override fun onAdShown(oid: String) { events.add("shown") }
        override fun onAdRewarded(oid: String) { events.add("rewarded") }
        override fun onAdClosed(oid: String) { events.add("closed") }
    }

    @Test
    fun rewardedShowReportsShownRewardedClosedAndCoversBanners() {
        // A nanoTime suffix gives each run its own ad id, so state left in the AdManager singleton
        // does not carry over.
        val oid = "reward_" + System.nanoTime()
        AdManager.addListener(oid, listener)
        AdCoverManager.register(controller.get(), object : AdCoverManager.AdCoverListener {
            override fun onAdShown() { events.add("cover shown") }
            override fun onAdHidden() { events.add("cover hidden") }
        })
        // Not loaded yet: nothing is shown, a load starts.
        assertFalse(AdManager.show(activity, oid, rewarded = true))
        assertTrue(AdManager.isLoading(oid))
        // Draining the main looper lets the queued load finish.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AdManager.isLoaded(oid))
        assertTrue(AdManager.show(activity, oid, rewarded = true))
        // Advancing the clock by the pack's show time lets the simulated ad run through to its
        // close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdPack.showMillis))
        // The cover opens before the ad is shown and hides before it closes, with the reward in
        // between.
        assertEquals(listOf("loaded", "cover shown", "shown", "rewarded", "cover hidden", "closed"), events)
        // A shown ad is used up, so another show needs a fresh load.
        assertFalse(AdManager.isLoaded(oid))
        AdManager.removeListener(oid, listener)
    }

    @Test
    fun ownCoverListenersHearOnlyTheirCover() {
        val owner = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup()
        AdCoverManager.openCover()
        val id = AdCoverManager.coverId
        AdCoverManager.register(owner.get(), object : AdCoverManager.AdCoverListener {
            override fun onShow() { events.add("show") }
            override fun onHide() { events.add("hide") }
            override fun id() = id
        })
        AdCoverManager.notifyShown()
        AdCoverManager.closeCover()
        assertEquals(listOf("show", "hide"), events)
    }
}
