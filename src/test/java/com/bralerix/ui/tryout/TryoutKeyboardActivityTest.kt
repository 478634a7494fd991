/*
 * Drives the tryout page in Robolectric through three entry routes: a package intent for a theme
 * already on disk, the plain intent, and a package intent with this app's keyboard enabled and
 * made default. Each test builds the page through open, then reads its binding, the activities
 * recorded by its shadow, and the default preferences. Every test ends by checking that the page
 * is finishing.
 */
package com.bralerix.ui.tryout

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import com.bralerix.data.model.keyboard.TryoutDiyKeyboard
import com.bralerix.data.model.keyboard.TryoutKeyboardTitle
import com.bralerix.plugin.track.TrackSpec
import com.quaberia.diy.theme.create.CreateThemeActivity
import config.ThemeManager
import keyboardlayout.LayoutHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preference.PreferenceHelper
import tryout.TryoutAdapter

@RunWith(RobolectricTestRunner::class)
class TryoutKeyboardActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() runs the activity up to resume, and idling the main looper afterwards runs work the
     * page posted, such as applying the theme or filling the list, before any assertion reads it.
     */
    private fun open(intent: Intent) =
        Robolectric.buildActivity(TryoutKeyboardActivity::class.java, intent).setup().get().also {
            shadowOf(Looper.getMainLooper()).idle()
        }

    @Test
    fun appliesTheDownloadedThemeShowsItAndLeaves() {
        // Writes a one-character file at the download path ThemeManager gives for the package,
        // creating its folders first, so the package counts as already downloaded when the page
        // opens.
        ThemeManager.Holder.instance.downloadFile("com.theme.galaxy").apply { parentFile!!.mkdirs(); writeText("x") }
        val page = open(TryoutKeyboardActivity.createPackageIntent(app, "com.theme.galaxy", "detail", TrackSpec()))
        assertTrue((page.binding.recyclerList.adapter as TryoutAdapter).items[0] is TryoutKeyboardTitle)
        assertTrue(ThemeManager.Holder.instance.isApplied("com.theme.galaxy"))
        // Keyboard not set up yet: the in-app preview shows the theme.
        assertNotNull(page.binding.keyboardContainer.controller)
        assertEquals("galaxy", page.binding.toolBar.themeName)
        val toolbar = page.binding.toolBar
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun activateOpensInputSettingsAndTheRatePromptCounts() {
        val page = open(TryoutKeyboardActivity.createIntent(app))
        val prefs = PreferenceHelper.getDefault(app)
        // The counter starts at 1, so the single layout-ready callback below raises it to 2, and
        // the test expects the rate flag to be set at that count.
        prefs.edit().putInt("setup_keyboard_complete_count", 1).commit()
        // The page's layout helper reports the soft keyboard showing: the second time asks for a rating.
        (page.javaClass.getDeclaredField("layoutHelper").apply { isAccessible = true }.get(page) as LayoutHelper)
            .listeners.forEach { it.onLayoutReady() }
        assertEquals(2, prefs.getInt("setup_keyboard_complete_count", 0))
        assertTrue(prefs.getBoolean("com.kikatech.theme.shared.preference.key.RATE", false))
        page.binding.tvActivate.performClick()
        val settings = shadowOf(page).nextStartedActivityForResult
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.action)
        // Answering the settings request with RESULT_OK is what makes the page finish.
        shadowOf(page).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertTrue(page.isFinishing)
    }

    @Test
    fun diyRowOpensTheCreatorWhenTheKeyboardIsSetUp() {
        // An enabled input method list alone is not enough; the default input method is also set
        // to the same id, and with both in place the keyboard counts as set up.
        val info = InputMethodInfo(app.packageName, "com.android.inputmethod.latin.LatinIME", "Keyboard", null)
        shadowOf(app.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(listOf(info))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, info.id)
        val page = open(TryoutKeyboardActivity.createPackageIntent(app, "com.theme.galaxy", "detail", null))
        // In this state the DIY row is the second item of the list.
        assertTrue((page.binding.recyclerList.adapter as TryoutAdapter).items[1] is TryoutDiyKeyboard)
        val recycler = page.binding.recyclerList
        // Nothing lays out the RecyclerView in this test, so it is measured and laid out at
        // 1080×1920 by hand; without this getChildAt(1) has no child to return.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        recycler.getChildAt(1).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals(ComponentName(app, CreateThemeActivity::class.java), next.component)
        // TrackSpec.from reads the tracking data carried by the started intent, and the creator is
        // expected to be opened with the page name apply_page.
        assertEquals("apply_page", TrackSpec.from(next)!!.pageName)
        assertTrue(page.isFinishing)
    }
}
