/*
 * Covers MainActivity's tab switching, push and packed-intent routing, keyboard activation flow,
 * privacy dialog and back-press dialogs under Robolectric. start() builds the activity with
 * setup(). shown() treats a tab as visible only when its fragment is found by tag and is not
 * hidden. Before each test the privacy dialog holder is cleared and the default locale set to US.
 * After each test the remote config value home_list_type is activated back to 1, because tests
 * change both.
 */
package com.bralerix.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import app.pelvezo.PelveZoManager
import app.ui.home.ActivateSuccessDialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.bralerix.model.app.Item
import com.bralerix.ui.themes.detail.style2.ThemeDetailStyle2Activity
import com.bralerix.utils.IntentPack
import com.ikeyboard.theme.galaxy.rainbow.R
import java.util.Locale
import maker.WallpaperCatalog.serve
import maker.WallpaperCatalog.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import privacy.PrivacyDialogHolder
import state.AppStateChecker

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        // Clearing the static holder keeps a dialog left from an earlier test out of this one.
        PrivacyDialogHolder.dialog = null
        // The locale picks the privacy dialog variant, so every test starts from US.
        Locale.setDefault(Locale.US)
    }

    @After
    fun restoreConfig() = FirebaseRemoteConfig.getInstance().activate(mapOf("home_list_type" to "1"))

    private fun start(intent: Intent = Intent(context, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /**
     * A fragment never added gives null, which is not equal to false, so it counts as not shown.
     */
    private fun MainActivity.shown(tag: String) = supportFragmentManager.findFragmentByTag(tag)?.isHidden == false

    /** A tab tap shows its fragment and selects it; key_target does the same at start and on a new intent. */
    @Test
    fun tabsByTapAndDeepLink() {
        // newIntent with 3 and 1 opens on MyFragment; a tap on wallpaperIV moves to tab 1, and
        // createIntent with 0 sent as a new intent switches to the sticker store on the same
        // activity.
        val controller = start(MainActivity.newIntent(context, 3, 1))
        val activity = controller.get()
        assertTrue(activity.shown("MyFragment"))
        activity.findViewById<View>(R.id.wallpaperIV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.getCurrentTab())
        assertTrue(activity.shown("WallpaperFragment") && !activity.shown("MyFragment"))
        assertTrue(activity.findViewById<View>(R.id.wallpaperIV).isSelected)
        controller.newIntent(MainActivity.createIntent(context, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.shown("StickerStoreFragment") && !activity.shown("WallpaperFragment"))
    }

    /** A push with open_page 5 opens the theme's detail page. */
    @Test
    fun pushOpensThemeDetail() {
        val push = Intent(context, MainActivity::class.java)
            .putExtra("pub_id", 7).putExtra("open_page", 5).putExtra("theme_key", "galaxy")
        // The detail page is read from nextStartedActivity right after setup, so this routing runs
        // during start-up with no further step.
        val started = shadowOf(start(push).get()).nextStartedActivity
        assertEquals(ThemeDetailStyle2Activity::class.java.name, started.component?.className)
        assertEquals("galaxy", started.getParcelableExtra<Item>("key_item")?.key)
        assertEquals("push", started.getStringExtra("page_name"))
    }

    /** A packed intent is started on resume; one packed for the main screen selects its tab. */
    @Test
    fun packedIntentIsForwarded() {
        val target = "com.bralerix.ui.settings.AppSettingsActivity"
        // IntentPack carries a class name and extras; the forwarded intent gets those extras plus
        // has_show_splash_ad.
        val pack = IntentPack(target, Bundle().apply { putString("key", "v") })
        val forwarded = shadowOf(start(Intent(context, MainActivity::class.java).putExtra("key_intent", pack)).get()).nextStartedActivity
        assertEquals(target, forwarded.component?.className)
        assertEquals("v", forwarded.getStringExtra("key"))
        assertTrue(forwarded.hasExtra("has_show_splash_ad"))
        // Packed for MainActivity itself, key_target 1 in the bundle selects tab 1 instead of
        // forwarding.
        val toMain = IntentPack(MainActivity::class.java.name, Bundle().apply { putInt("key_target", 1) })
        assertEquals(1, start(Intent(context, MainActivity::class.java).putExtra("key_intent", toMain)).get().getCurrentTab())
    }

    /** With the home pages form the float bar leads to setup; coming back set up shows the success dialog. */
    @Test
    fun activateBarOpensSetup() {
        // home_list_type 2 selects the home pages form, which shows the llActivate bar;
        // restoreConfig sets it back to 1 afterwards.
        FirebaseRemoteConfig.getInstance().activate(mapOf("home_list_type" to "2"))
        val controller = start()
        val activity = controller.get()
        val bar = activity.findViewById<View>(R.id.llActivate)
        assertEquals(View.VISIBLE, bar.visibility)
        bar.performClick()
        val setup = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(SetupKeyboardActivity::class.java.name, setup.component?.className)
        // Before the setup result arrives, the package's IME is made enabled and default, so on
        // RESULT_OK the activity sees the keyboard set up and adds ActivateSuccessDialog under tag
        // activate_success.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        shadowOf(imm).setEnabledInputMethodInfoList(listOf(InputMethodInfo(context.packageName, "Ime", "Ime", null)))
        Settings.Secure.putString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, "${context.packageName}/.Ime")
        shadowOf(activity).receiveResult(setup, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("activate_success") is ActivateSuccessDialog)
        // A destroyed main screen no longer follows the keyboard's state.
        val callbacks = AppStateChecker::class.java.getDeclaredField("callbacks").apply { isAccessible = true }.get(null) as List<*>
        val callback = MainActivity::class.java.getDeclaredField("activityCallback").apply { isAccessible = true }.get(activity)
        assertTrue(callback in callbacks)
        controller.pause().stop().destroy()
        assertFalse(callback in callbacks)
    }

    /** The privacy dialog stores the agreement; the EU variant has no decline button. */
    @Test
    fun privacyDialog() {
        start()
        val dialog = ShadowDialog.getLatestDialog()
        // Under US the decline button is visible; clicking agree dismisses the dialog and stores
        // isAgree true in the default preferences.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_no).visibility)
        dialog.findViewById<View>(R.id.btn_agree).performClick()
        assertFalse(dialog.isShowing)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        assertTrue(prefs.getBoolean("isAgree", false))
        // Preferences are cleared so the stored agreement cannot affect the second start under
        // GERMANY, where btn_no must be GONE.
        prefs.edit().clear().commit()
        Locale.setDefault(Locale.GERMANY)
        start()
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_no).visibility)
    }

    /** Back shows the app-exchange dialog once when the server promotes an app, then the redeem dialog at its width. */
    @Test
    @Config(qualifiers = "w400dp-h800dp")
    fun backShowsExchangeThenRedeemDialog() {
        // dialogShown is reset so the exchange dialog is not skipped because an earlier test
        // already showed it.
        PelveZoManager.dialogShown = false
        // The served app_exchange.json promotes one app; the first back press shows the pelveZo
        // dialog, and once that is dismissed the second shows the redeem dialog.
        val server = serve(mapOf("promotion/app_exchange.json" to """[{"packageName":"com.other","title":"Other","picUrl":"p.png"}]"""))
        val activity = start().get()
        activity.onBackPressed()
        waitUntil("exchange dialog") { activity.supportFragmentManager.findFragmentByTag("pelveZo") != null }
        (activity.supportFragmentManager.findFragmentByTag("pelveZo") as DialogFragment).dismiss()
        activity.onBackPressed()
        waitUntil("redeem dialog") { activity.supportFragmentManager.findFragmentByTag("redeem") != null }
        server.stop()
        val redeem = (activity.supportFragmentManager.findFragmentByTag("redeem") as DialogFragment).requireView()
        // The w400dp qualifier fixes the screen size so the redeem view's width can be compared
        // with dialog_redeem_width in pixels; neither back press may finish the activity.
        assertEquals(context.resources.getDimensionPixelSize(R.dimen.dialog_redeem_width), redeem.width)
        assertFalse(activity.isFinishing)
    }
}
