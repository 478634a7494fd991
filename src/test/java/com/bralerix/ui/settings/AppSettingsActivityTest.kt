/*
 * Checks the app settings menu: the order of its rows, where each row leads depending on the
 * keyboard setup, the failure toast when keyboard settings are not loaded, and the consent form.
 * Each test first calls AppSettingsActivity.start on the application, captures the intent it
 * launched and builds the activity from that intent, so the launch path is covered too. Rows are
 * found by their visible title in a RecyclerView forced to a tall fixed layout. The effect of a
 * tap is read from the next started activity. enableKeyboard makes this package's IME both enabled
 * and the default in the shadowed input method manager and secure settings, and the tests treat
 * that as the keyboard being set up.
 */
package com.bralerix.ui.settings

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.bralerix.ui.LanguageChooserActivity
import com.bralerix.ui.SettingsActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import config.KeyboardConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppSettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Opens the menu the way AppSettingsActivity.start does. */
    private fun open(): AppSettingsActivity {
        AppSettingsActivity.start(app)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AppSettingsActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(AppSettingsActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Plain ints carry no MeasureSpec mode bits, so these measure as UNSPECIFIED with sizes 1080
     * and 5000; the 5000-pixel layout is tall enough for all seven rows to exist as children.
     */
    private fun list(activity: AppSettingsActivity) = activity.findViewById<RecyclerView>(R.id.recycler_list1).apply {
        measure(1080, 5000)
        layout(0, 0, 1080, 5000)
    }

    private fun titles(activity: AppSettingsActivity): List<String> {
        val rv = list(activity)
        // Reads only attached children, so a row that was not laid out would be missing from the
        // list.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<AppCompatTextView>(R.id.nameTV).text.toString() }
    }

    /** Taps the row with the given title and returns the next activity started. */
    private fun tap(activity: AppSettingsActivity, title: Int): Intent? {
        val rv = list(activity)
        // An absent title gives index -1; getChildAt then returns null, and the click throws.
        val row = titles(activity).indexOf(activity.getString(title))
        rv.getChildAt(row).performClick()
        // Null when the tap started nothing, as with the toast-only case.
        return shadowOf(activity).nextStartedActivity
    }

    private fun enableKeyboard() {
        // The id built from the package and the service class name is the value
        // DEFAULT_INPUT_METHOD is set to below.
        val info = InputMethodInfo(app.packageName, "com.android.inputmethod.latin.LatinIME", "Keyboard", null)
        val imm = app.getSystemService(InputMethodManager::class.java)
        shadowOf(imm).setEnabledInputMethodInfoList(listOf(info))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, info.id)
    }

    @Test
    fun menuListsItsRowsWithConsentLastAndToolbarCloses() {
        val activity = open()
        val expected = listOf(
            R.string.edit_personal_dictionary, R.string.subtype_locale, R.string.title_preferences,
            R.string.title_feedback, R.string.title_about, R.string.text_share, R.string.text_user_consent
        ).map { activity.getString(it) }
        assertEquals(expected, titles(activity))
        // The toolbar's first child is clicked as the close control.
        activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.tool_bar).getChildAt(0).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun keyboardRowsOpenSetupWhileTheKeyboardIsNotSetUp() {
        val activity = open()
        // While the keyboard is not set up, each keyboard-dependent row goes to setup instead,
        // tagged with activate_source "other" inside extra_bundle.
        for (row in listOf(R.string.edit_personal_dictionary, R.string.subtype_locale, R.string.title_preferences)) {
            val intent = tap(activity, row)!!
            assertEquals(SetupKeyboardActivity::class.java.name, intent.component?.className)
            val bundle = intent.getBundleExtra("extra_bundle")!!
            assertEquals("other", bundle.getString("activate_source"))
        }
    }

    @Test
    fun rowsOpenTheirScreensOnceTheKeyboardIsSetUp() {
        enableKeyboard()
        val activity = open()
        assertEquals(Settings.ACTION_USER_DICTIONARY_SETTINGS, tap(activity, R.string.edit_personal_dictionary)?.action)
        assertEquals(LanguageChooserActivity::class.java.name, tap(activity, R.string.subtype_locale)?.component?.className)
        assertEquals(SettingsActivity::class.java.name, tap(activity, R.string.title_preferences)?.component?.className)
        val mail = tap(activity, R.string.title_feedback)!!
        // Feedback is a mailto intent to the address in R.string.email.
        assertEquals("mailto:" + activity.getString(R.string.email), mail.dataString)
        assertEquals(AboutActivity::class.java.name, tap(activity, R.string.title_about)?.component?.className)
        val share = tap(activity, R.string.text_share)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val text = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text, wrapped in the chooser's EXTRA_INTENT, must end with id= followed by
        // this app's package name.
        assertTrue(text.endsWith("id=" + app.packageName))
    }

    @Test
    fun settingsRowToastsWhileKeyboardSettingsAreNotLoaded() {
        enableKeyboard()
        // KeyboardConfig.loaded is global static state; the finally block restores it so that
        // later tests see it as true.
        KeyboardConfig.loaded = false
        try {
            val activity = open()
            // With settings not loaded, the preferences row starts nothing and only shows a toast.
            assertEquals(null, tap(activity, R.string.title_preferences))
            assertEquals(activity.getString(R.string.setting_load_failed), ShadowToast.getTextOfLatestToast())
        } finally {
            KeyboardConfig.loaded = true
        }
    }

    @Test
    fun consentRowOpensThePrivacyOptionsForm() {
        val activity = open()
        tap(activity, R.string.text_user_consent)
        // The consent form appears as an AlertDialog, so the latest one must exist and be showing.
        val form = ShadowAlertDialog.getLatestAlertDialog()
        assertNotNull(form)
        assertTrue(form.isShowing)
    }
}
