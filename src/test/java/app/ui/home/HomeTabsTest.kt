/*
 * Launches MainActivity against a catalog served through WallpaperCatalog.serve and checks both
 * keyboard home forms that the home_list_type remote config value selects. serveCatalog resets the
 * privacy dialog holder and serves two theme categories, their lists and a partner entry. stop
 * shuts the server down and activates home_list_type "1" again. await waits until both tabs and a
 * given view are visible, then checks the second tab's title. The tests click themes, tabs, apply
 * and settings, and re-create a page, reading the started intents and the Analytics log lines.
 */
package app.ui.home

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.content.ContentServer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.bralerix.ui.main.MainActivity
import com.bralerix.ui.settings.AppSettingsActivity
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.google.android.material.tabs.TabLayout
import com.ikeyboard.theme.galaxy.rainbow.R
import maker.WallpaperCatalog.serve
import maker.WallpaperCatalog.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import privacy.PrivacyDialogHolder

@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
    private lateinit var server: ContentServer

    @Before
    fun serveCatalog() {
        // The holder is reset before each launch of MainActivity.
        PrivacyDialogHolder.dialog = null
        server = serve(mapOf(
            "themes/categories.json" to """[{"key":"hot","title":"Hot","type":"supertheme"},{"key":"new","title":"New"}]""",
            "themes/hot.json" to """[{"key":"galaxy","name":"Galaxy","thumbUrl":"files/w.png"}]""",
            "themes/new.json" to "[]",
            "promotion/partner_entry.json" to """{"creative":{"src":"files/w.png"},"link":"https://partner.example/"}"""
        ))
    }

    @After
    fun stop() {
        server.stop()
        FirebaseRemoteConfig.getInstance().activate(mapOf("home_list_type" to "1"))
    }

    private fun Activity.tabs() = findViewById<TabLayout>(R.id.tabLayout)
    private fun Activity.pager() = findViewById<ViewPager2>(R.id.viewPager2)
    private fun Activity.await(what: String, id: Int) {
        // A tab count of 2 matches the two served categories.
        waitUntil(what) { tabs().tabCount == 2 && findViewById<View>(id).visibility == View.VISIBLE }
        assertEquals("New", tabs().getTabAt(1)!!.text.toString())
    }

    /** Preview, category tabs of themes (a theme tap opens its pack page, a tab tap reports its page), partner entry, MORE_APPS scroll. */
    @Test
    fun keyboardHome() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.await("tabs and partner entry", R.id.ivPartnerEntry)
        // The first HomeThemeListFragment inside the home fragment is the "Hot" page.
        val page = activity.supportFragmentManager.findFragmentByTag("KeyboardHomeFragment")!!
            .childFragmentManager.fragments.filterIsInstance<HomeThemeListFragment>().first()
        waitUntil("themes") { page.adapter.itemCount == 2 }
        val list = page.view as RecyclerView
        // Laying out the list at 1080 by 1920 creates the first child so it can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
        // "Hot" is a supertheme page: its themes open their pack page.
        assertEquals("galaxy", shadowOf(activity).nextStartedActivity.getStringExtra("key_pack"))
        // The log is cleared so that only the show events from this tab tap remain. The last one
        // must be for "New" and carry version=1.0.
        ShadowLog.clear()
        activity.tabs().getTabAt(1)!!.view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = ShadowLog.getLogsForTag("Analytics").map { it.msg }.filter { "/show" in it }
        assertTrue(shown.toString(), shown.last().startsWith("keyboard_page_New/show") && "version=1.0" in shown.last())
        // A new intent with MORE_APPS set to true leaves the pager on page 0.
        controller.newIntent(MainActivity.newIntent(activity, 0, -1).putExtra("MORE_APPS", true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, activity.pager().currentItem)
    }

    /** Apply needs the keyboard set up first, then the tryout page opens. */
    @Test
    fun applyGoesThroughSetupToTryout() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Apply first starts SetupKeyboardActivity for a result. A RESULT_OK from it then starts
        // TryoutKeyboardActivity.
        activity.findViewById<View>(R.id.applyV).performClick()
        val setup = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(SetupKeyboardActivity::class.java.name, setup.component?.className)
        shadowOf(activity).receiveResult(setup, Activity.RESULT_OK, null)
        assertEquals(TryoutKeyboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    /** The home pages form titles its tabs by page name; scrollToTop returns to page 0; more opens settings. */
    @Test
    fun homePagesForm() {
        // home_list_type "2" selects the pages form, which is hosted by HomeKeyboardFragment.
        FirebaseRemoteConfig.getInstance().activate(mapOf("home_list_type" to "2"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.await("pages and partner entry", R.id.ivPartnerEntry)
        val home = activity.supportFragmentManager.findFragmentByTag("KeyboardHomeFragment") as HomeKeyboardFragment
        // The pager moves to page 1 without animation, and scrollToFirstPage brings it back to 0
        // once the looper idles.
        activity.pager().setCurrentItem(1, false)
        assertEquals(1, home.getCurrentPosition())
        home.scrollToFirstPage()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, activity.pager().currentItem)
        activity.findViewById<View>(R.id.app_more).performClick()
        assertEquals(AppSettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // With its view made again, which loads the pages again, a tab tap reports its page once.
        activity.supportFragmentManager.beginTransaction().detach(home).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(home).commitNow()
        waitUntil("pages again") { ViewModelProvider(home)[KeyboardHomeViewModel::class.java].loadState.value == app.state.LoadState.SUCCESS }
        shadowOf(Looper.getMainLooper()).idle()
        ShadowLog.clear()
        activity.tabs().getTabAt(1)!!.view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the reload, one tab tap must produce exactly one keyboard_page_ log line.
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").count { it.msg.startsWith("keyboard_page_") })
    }
}
