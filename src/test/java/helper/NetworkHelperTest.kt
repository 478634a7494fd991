/*
 * Checks when NetworkHelper reports that keyboard setup is still needed, and how
 * SetupKeyboardActivity sends the user to the input settings and comes back once the keyboard is
 * ready. enable registers this app's LatinIME component as an enabled input method through the
 * InputMethodManager shadow, while the default input method is set separately through
 * Settings.Secure. The tests show that setup stays needed until both are in place.
 */
package helper

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import org.robolectric.RuntimeEnvironment
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val ime = ComponentName(app.packageName, "com.android.inputmethod.latin.LatinIME")

    private fun enable() {
        val info = InputMethodInfo(ime.packageName, ime.className, "Keyboard", null)
        val imm = app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        shadowOf(imm).setEnabledInputMethodInfoList(listOf(info))
    }

    @Test
    fun setupIsNeededUntilTheKeyboardIsEnabledAndSelected() {
        // Traced in order: nothing enabled needs setup; enabled but no default still needs it;
        // another default input method still needs it; only this app's component as default clears
        // it.
        assertTrue(NetworkHelper.needsKeyboardSetup(app))
        assertTrue(network.NetworkHelper.isAvailable(app))
        enable()
        assertTrue(NetworkHelper.isEnabled(app))
        assertTrue(NetworkHelper.needsKeyboardSetup(app))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, "other.ime/.Ime")
        assertTrue(NetworkHelper.needsKeyboardSetup(app))
        // The default is compared in the component's short flattened form, package name then a
        // shortened class name.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, ime.flattenToShortString())
        assertFalse(NetworkHelper.needsKeyboardSetup(app))
        assertFalse(network.NetworkHelper.isOnline(app))
    }

    @Test
    fun setupActivityLeadsToTheSettingsThenReturnsOnceSelected() {
        val bundle = Bundle().apply { putString("source", "float_bar") }
        // The bundle given to newIntent is expected back, unchanged, in the result intent under
        // extra_bundle.
        val controller = Robolectric.buildActivity(SetupKeyboardActivity::class.java, SetupKeyboardActivity.newIntent(app, bundle)).setup()
        val activity = controller.get()
        activity.findViewById<Button>(R.id.setupAction).performClick()
        // The button opens the input method settings and the page stays open.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertFalse(activity.isFinishing)
        enable()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, ime.flattenToShortString())
        // Pausing and resuming makes the page check again; with the keyboard now enabled and
        // default, it finishes with RESULT_OK.
        controller.pause().resume()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("float_bar", shadowOf(activity).resultIntent.getBundleExtra("extra_bundle")!!.getString("source"))
    }
}
