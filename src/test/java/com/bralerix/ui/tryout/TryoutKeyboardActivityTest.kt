package com.bralerix.ui.tryout

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.content.pm.ServiceInfo
import org.robolectric.RuntimeEnvironment
import com.bralerix.data.model.keyboard.TryoutDiyKeyboard
import com.bralerix.data.model.keyboard.TryoutKeyboardTitle
import com.bralerix.plugin.track.TrackSpec
import com.quaberia.diy.theme.create.CreateThemeActivity
import config.ThemeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preference.PreferenceHelper
import tryout.TryoutAdapter

@RunWith(RobolectricTestRunner::class)
class TryoutKeyboardActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(intent: Intent) =
        Robolectric.buildActivity(TryoutKeyboardActivity::class.java, intent).setup().get().also {
            shadowOf(Looper.getMainLooper()).idle()
        }

    private fun adapter(page: TryoutKeyboardActivity) = page.binding.recyclerList.adapter as TryoutAdapter

    /** Enables and selects the app's own keyboard, so the page uses the real IME. */
    private fun setUpKeyboard() {
        val service = ServiceInfo().apply { packageName = app.packageName; name = "com.android.inputmethod.latin.LatinIME" }
        val info = InputMethodInfo(app.packageName, service.name, "Keyboard", null)
        shadowOf(app.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(listOf(info))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, info.id)
    }

    @Test
    fun opensAndAppliesTheDownloadedTheme() {
        ThemeManager.Holder.instance.downloadFile("com.theme.galaxy").apply { parentFile!!.mkdirs(); writeText("x") }
        val intent = TryoutKeyboardActivity.createPackageIntent(app, "com.theme.galaxy", "detail", TrackSpec())
        val page = open(intent)
        assertTrue(adapter(page).items[0] is TryoutKeyboardTitle)
        assertTrue(ThemeManager.Holder.instance.isApplied("com.theme.galaxy"))
        assertEquals(true, page.viewModelValue())
        // Keyboard not set up yet: the in-app preview shows the theme.
        assertNotNull(page.binding.keyboardContainer.controller)
        assertEquals("galaxy", page.binding.toolBar.themeName)
    }

    private fun TryoutKeyboardActivity.viewModelValue() =
        androidx.lifecycle.ViewModelProvider(this)[tryout.TryoutViewModel::class.java].activated.value

    @Test
    fun activateOpensInputSettingsAndOkClosesThePage() {
        val page = open(TryoutKeyboardActivity.createIntent(app))
        page.binding.tvActivate.performClick()
        val settings = shadowOf(page).nextStartedActivityForResult
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.action)
        shadowOf(page).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertTrue(page.isFinishing)
    }

    @Test
    fun diyRowOpensTheCreatorWhenTheKeyboardIsSetUp() {
        setUpKeyboard()
        val page = open(TryoutKeyboardActivity.createPackageIntent(app, "com.theme.galaxy", "detail", null))
        val rows = adapter(page).items
        assertTrue(rows[1] is TryoutDiyKeyboard)
        val recycler = page.binding.recyclerList
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        recycler.getChildAt(1).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals(ComponentName(app, CreateThemeActivity::class.java), next.component)
        assertEquals("apply_page", TrackSpec.from(next)!!.pageName)
        assertTrue(page.isFinishing)
    }

    @Test
    fun rateDialogOnTheSecondKeyboardShowing() {
        val page = open(TryoutKeyboardActivity.createIntent(app))
        val prefs = PreferenceHelper.getDefault(app)
        prefs.edit().putInt("setup_keyboard_complete_count", 1).commit()
        // The page's layout helper reports the soft keyboard showing.
        val helper = page.javaClass.getDeclaredField("layoutHelper").apply { isAccessible = true }.get(page)
            as keyboardlayout.LayoutHelper
        helper.listeners.forEach { it.onLayoutReady() }
        assertEquals(2, prefs.getInt("setup_keyboard_complete_count", 0))
        assertTrue(prefs.getBoolean("com.kikatech.theme.shared.preference.key.RATE", false))
    }

    @Test
    fun backLeavesThePage() {
        val page = open(TryoutKeyboardActivity.createKeyboardIntent(app, "com.theme.kb", "keyboard", null))
        assertTrue(com.facebook.appevents.j_2.tryoutForeground)
        page.binding.toolBar.getNavigationOnClick()
        assertTrue(page.isFinishing)
    }

    private fun TryoutToolbar.getNavigationOnClick() {
        // The toolbar's navigation button is its first child ImageButton.
        for (i in 0 until childCount) if (getChildAt(i) is android.widget.ImageButton) getChildAt(i).performClick()
    }
}
