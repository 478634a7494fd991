/*
 * Opens DiyThemeSaveActivity on a DIY theme freshly saved through ThemeSaver, locked or unlocked,
 * and checks its apply, rewarded unlock, save preview and close actions. start() saves a blank
 * DiyCompleteTheme, builds the intent with DiyThemeViewModelFactory, and waits until the view
 * model holds both a theme state and a purchase value, so visibility checks see settled state.
 * viewModel() asks ViewModelProvider with the same owner and factory, so it returns the instance
 * the activity already holds rather than a new one.
 */
package com.bralerix.tortaren

import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import org.robolectric.RuntimeEnvironment
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.quaberia.diy.theme.complete.model.DiyCompleteTheme
import config.ThemeManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testkit.waitUntil
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import themesave.ThemeSaver
import viewmodel.DiyThemeViewModelFactory

@RunWith(RobolectricTestRunner::class)
class DiyThemeSaveActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun start(locked: Boolean): DiyThemeSaveActivity {
        // saveTheme's result is forced non-null; its currentThemeId ties the intent, the view
        // model and the later assertions to one theme.
        val state = ThemeSaver.saveTheme(app, DiyCompleteTheme())!!
        val intent = DiyThemeViewModelFactory.intent(app, state.currentThemeId, locked)
        return Robolectric.buildActivity(DiyThemeSaveActivity::class.java, intent).setup().get()
            .also { a -> waitUntil { a.viewModel().themeState != null && a.viewModel().purchaseLiveData.value != null } }
    }

    private fun setUpKeyboard() {
        // Registers this package's LatinIME as enabled in the shadow InputMethodManager and as the
        // default in secure settings, the state under which apply makes a theme current instead of
        // opening setup.
        val ime = InputMethodInfo(app.packageName, "com.android.inputmethod.latin.LatinIME", "Keyboard", null)
        shadowOf(app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .setEnabledInputMethodInfoList(listOf(ime))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, ime.id)
    }

    @Test
    fun finishPageShowsTheSavedThemeReadyToApply() {
        val activity = start(locked = false)
        assertEquals(View.VISIBLE, activity.binding.tvDiyThemeSaveApply.visibility)
        assertEquals(View.GONE, activity.binding.tvAdUnlock.visibility)
    }

    @Test
    fun lockedThemeIsUnlockedByTheRewardedAd() {
        val activity = start(locked = true)
        assertEquals(View.VISIBLE, activity.binding.tvAdUnlock.visibility)
        assertEquals(View.GONE, activity.binding.tvDiyThemeSaveApply.visibility)
        activity.binding.tvAdUnlock.performClick()
        // 1500 ms of fake main-looper time is advanced after the click so the delayed rewarded-ad
        // flow can complete, then the test waits for apply to replace unlock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        waitUntil { activity.binding.tvDiyThemeSaveApply.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.binding.tvAdUnlock.visibility)
    }

    @Test
    fun applyAsksForSetupFirstThenMakesTheThemeCurrent() {
        // The first page is opened before the keyboard is set up, so apply must go to
        // SetupKeyboardActivity; only a second page opened after setUpKeyboard makes the saved
        // theme current in ThemeManager.
        val first = start(locked = false)
        first.binding.tvDiyThemeSaveApply.performClick()
        assertEquals(SetupKeyboardActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)

        setUpKeyboard()
        val activity = start(locked = false)
        activity.binding.tvDiyThemeSaveApply.performClick()
        assertEquals(activity.viewModel().themeState!!.currentThemeId, ThemeManager.Holder.instance.currentTheme!!.id)
    }

    @Test
    fun saveOpensTheTryoutKeyboard() {
        val activity = start(locked = false)
        // The Save button is found by walking the preview's view tree for its text, not by id.
        val save = (activity.binding.themePreview.root as ViewGroup).findViewsWithText("Save")
        assertTrue(save.isShown)
        save.performClick()
        assertEquals(TryoutKeyboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Save also records the theme among ThemeSaver's saved themes of type diy.
        assertTrue(ThemeSaver.savedThemes(app, "diy").contains(activity.viewModel().themeState!!.currentThemeId))
    }

    @Test
    fun closeLeavesThePage() {
        val activity = start(locked = false)
        activity.binding.ivDiyThemeSaveClose.performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * Depth-first search for the first Button whose text equals the argument. A subgroup without a
     * match throws from firstNotNullOf, and runCatching turns that into null so the search moves
     * on to the next child; the top-level call throws when nothing matches.
     */
    private fun ViewGroup.findViewsWithText(text: String): Button = (0 until childCount).map { getChildAt(it) }
        .firstNotNullOf { if (it is Button && it.text == text) it else (it as? ViewGroup)?.let { g -> runCatching { g.findViewsWithText(text) }.getOrNull() } }

    private fun DiyThemeSaveActivity.viewModel() =
        androidx.lifecycle.ViewModelProvider(this, DiyThemeViewModelFactory(intent))[viewmodel.DiyThemeCompleteViewModel::class.java]
}
