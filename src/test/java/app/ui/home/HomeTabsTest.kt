package app.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import c9.d_2
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.bralerix.plugin.view.KeyboardPreviewView
import com.bralerix.ui.main.MainActivity
import maker.WallpaperCatalog.serve
import maker.WallpaperCatalog.waitUntil
import com.bralerix.ui.settings.AppSettingsActivity
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.google.android.material.tabs.TabLayout
import com.ikeyboard.theme.galaxy.rainbow.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import privacy.PrivacyDialogHolder

@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
    private val server = serve(mapOf(
        "themes/categories.json" to """[{"key":"hot","title":"Hot","type":"supertheme"},{"key":"new","title":"New"}]""",
        "themes/hot.json" to """[{"key":"galaxy","name":"Galaxy","pkgName":"com.theme.galaxy","thumbUrl":"files/w.png"}]""",
        "themes/new.json" to "[]",
        "promotion/partner_entry.json" to """{"creative":{"src":"files/w.png"},"link":"https://partner.example/"}"""
    ))

    @Before
    fun noPrivacyDialog() {
        PrivacyDialogHolder.dialog = null
    }

    @After
    fun stop() {
        server.stop()
        d_2.b().activate(mapOf("home_list_type" to "1"))
    }

    private fun startMain(intent: Intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun Activity.tabs() = findViewById<TabLayout>(R.id.tabLayout)
    private fun Activity.pager() = findViewById<ViewPager2>(R.id.viewPager2)
    private fun Activity.awaitTabs() = waitUntil("home tabs") { tabs().tabCount == 2 }

    /** J11: the keyboard tab previews this app's keyboard and lists the server's categories as tabs of themes. */
    @Test
    fun keyboardHomeShowsCategoriesAndThemes() {
        val activity = startMain()
        activity.awaitTabs()
        assertEquals(listOf("Hot", "New"), (0 until 2).map { activity.tabs().getTabAt(it)!!.text.toString() })
        assertEquals(activity.packageName, activity.findViewById<KeyboardPreviewView>(R.id.KeyboardContainer).packageName)
        val page = activity.supportFragmentManager.fragments.first { it is KeyboardHomeFragment }
            .childFragmentManager.fragments.filterIsInstance<HomeThemeListFragment>().first()
        waitUntil("themes") { page.adapter.itemCount == 2 }
        val list = page.view as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
        assertEquals("galaxy", shadowOf(activity).nextStartedActivity.getParcelableExtra<com.bralerix.model.app.Item>("key_item")?.key)
    }

    /** J12: apply needs the keyboard set up first, then the tryout page opens. */
    @Test
    fun applyGoesThroughSetupToTryout() {
        val activity = startMain()
        activity.findViewById<View>(R.id.applyV).performClick()
        val setup = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SetupKeyboardActivity::class.java.name, setup.intent.component?.className)
        shadowOf(activity).receiveResult(setup.intent, Activity.RESULT_OK, null)
        val tryout = shadowOf(activity).nextStartedActivity
        assertEquals(TryoutKeyboardActivity::class.java.name, tryout.component?.className)
        assertEquals(activity.packageName, tryout.getStringExtra("key_package_name"))
    }

    /** J13: the partner entry appears with its icon. */
    @Test
    fun partnerEntryAppears() {
        val activity = startMain()
        waitUntil("partner entry") { activity.findViewById<ImageView>(R.id.ivPartnerEntry).visibility == View.VISIBLE }
    }

    /** J14: MORE_APPS with target 0 brings the home pager back to its first page. */
    @Test
    fun moreAppsScrollsToFirstPage() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.awaitTabs()
        activity.pager().setCurrentItem(1, false)
        controller.newIntent(MainActivity.newIntent(activity, 0, -1).putExtra("MORE_APPS", true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, activity.pager().currentItem)
    }

    /** J15, J16: the home pages form titles its tabs by page name; more opens settings; scrollToTop returns to page 0. */
    @Test
    fun homePagesForm() {
        d_2.b().activate(mapOf("home_list_type" to "2"))
        val activity = startMain()
        activity.awaitTabs()
        assertEquals("New", activity.tabs().getTabAt(1)!!.text.toString())
        val home = activity.supportFragmentManager.fragments.first { it is HomeKeyboardFragment } as HomeKeyboardFragment
        activity.pager().setCurrentItem(1, false)
        assertEquals(1, home.getCurrentPosition())
        home.scrollToFirstPage()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, activity.pager().currentItem)
        waitUntil("partner entry") { activity.findViewById<ImageView>(R.id.ivPartnerEntry).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.app_more).performClick()
        assertEquals(AppSettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
