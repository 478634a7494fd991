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
import android.widget.TextView
import app.ui.home.ActivateSuccessDialog
import app.ui.home.HomeKeyboardFragment
import c9.d_2
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import com.bralerix.model.app.Item
import maker.WallpaperCatalog.serve
import maker.WallpaperCatalog.waitUntil
import com.bralerix.ui.themes.detail.style2.ThemeDetailStyle2Activity
import com.bralerix.utils.IntentPack
import com.ikeyboard.theme.galaxy.rainbow.R
import java.util.Locale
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
import org.robolectric.shadows.ShadowDialog
import privacy.PrivacyDialogHolder

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        PrivacyDialogHolder.dialog = null
        Locale.setDefault(Locale.US)
    }

    @After
    fun restoreConfig() = d_2.b().activate(mapOf("home_list_type" to "1"))

    private fun start(intent: Intent = Intent(context, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun MainActivity.shown(tag: String) = supportFragmentManager.findFragmentByTag(tag)?.let { it.isAdded && !it.isHidden } == true

    /** J4: a bottom tab shows its fragment, hides the others and is the selected one. */
    @Test
    fun tappingATabSwitchesFragments() {
        val activity = start().get()
        assertTrue(activity.shown("KeyboardHomeFragment"))
        activity.findViewById<View>(R.id.themeIV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.shown("StickerStoreFragment"))
        assertFalse(activity.shown("KeyboardHomeFragment"))
        assertEquals(2, activity.getCurrentTab())
        assertTrue(activity.findViewById<View>(R.id.themeIV).isSelected)
        assertFalse(activity.findViewById<View>(R.id.keyboardPreviewIV).isSelected)
    }

    /** J5: key_target opens that tab at start and on a new intent. */
    @Test
    fun deepLinkSelectsTab() {
        val controller = start(MainActivity.newIntent(context, 3, 1))
        val activity = controller.get()
        assertEquals(3, activity.getCurrentTab())
        assertTrue(activity.shown("MyFragment"))
        controller.newIntent(MainActivity.createIntent(context, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, activity.getCurrentTab())
        assertTrue(activity.shown("StickerStoreFragment"))
    }

    /** J6: a push with open_page 5 opens the theme's detail page. */
    @Test
    fun pushOpensThemeDetail() {
        val push = Intent(context, MainActivity::class.java)
            .putExtra("pub_id", 7).putExtra("open_page", 5).putExtra("theme_key", "galaxy")
        val started = shadowOf(start(push).get()).nextStartedActivity
        assertEquals(ThemeDetailStyle2Activity::class.java.name, started.component?.className)
        assertEquals("galaxy", started.getParcelableExtra<Item>("key_item")?.key)
        assertEquals("push", started.getStringExtra("page_name"))
    }

    /** J7: a packed intent is forwarded on resume; one for the main screen selects its tab. */
    @Test
    fun packedIntentIsForwarded() {
        val extras = Bundle().apply { putString("key", "v") }
        val pack = Intent(context, MainActivity::class.java)
            .putExtra("key_intent", IntentPack("com.bralerix.ui.settings.AppSettingsActivity", extras))
        val forwarded = shadowOf(start(pack).get()).nextStartedActivity
        assertEquals("com.bralerix.ui.settings.AppSettingsActivity", forwarded.component?.className)
        assertEquals("v", forwarded.getStringExtra("key"))
        assertFalse(forwarded.getBooleanExtra("has_show_splash_ad", true))
        assertTrue(forwarded.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        val toMain = Intent(context, MainActivity::class.java).putExtra(
            "key_intent", IntentPack(MainActivity::class.java.name, Bundle().apply { putInt("key_target", 1) })
        )
        assertEquals(1, start(toMain).get().getCurrentTab())
    }

    /** J8: with the home pages form and no keyboard set up, the float bar leads to setup; a ready keyboard is celebrated. */
    @Test
    fun activateBarOpensSetupAndReportsSuccess() {
        d_2.b().activate(mapOf("home_list_type" to "2"))
        val activity = start().get()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("KeyboardHomeFragment") is HomeKeyboardFragment)
        val bar = activity.findViewById<View>(R.id.llActivate)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(activity.getString(R.string.activate_title, activity.getString(R.string.app_name)),
            activity.findViewById<TextView>(R.id.tvActivateTitle).text.toString())
        bar.performClick()
        val setup = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SetupKeyboardActivity::class.java.name, setup.intent.component?.className)
        enableKeyboard()
        shadowOf(activity).receiveResult(setup.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("activate_success") is ActivateSuccessDialog)
    }

    private fun enableKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        shadowOf(imm).setEnabledInputMethodInfoList(listOf(InputMethodInfo(context.packageName, "Ime", "Ime", null)))
        Settings.Secure.putString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, "${context.packageName}/.Ime")
    }

    /** J9: the privacy dialog asks once; agreeing is stored. The EU variant has no decline button. */
    @Test
    fun privacyDialogAgreeAndEuVariant() {
        start()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_no).visibility)
        dialog.findViewById<View>(R.id.btn_agree).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isAgree", false))

        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit()
        Locale.setDefault(Locale.GERMANY)
        start()
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_no).visibility)
    }

    /** J10: back shows the app-exchange dialog when the server promotes an app, else the redeem dialog. */
    @Test
    fun backShowsExchangeOrRedeemDialog() {
        val server = serve(mapOf("promotion/app_exchange.json" to
            """[{"packageName":"com.other.app","title":"Other","color":"#FF0000","picUrl":"pic.png"}]"""))
        try {
            val activity = start().get()
            activity.onBackPressed()
            waitUntil("exchange dialog") { activity.supportFragmentManager.findFragmentByTag("pelveZo") != null }
            assertFalse(activity.isFinishing)
        } finally {
            server.stop()
        }
        val activity = start().get()
        activity.onBackPressed()
        waitUntil("redeem dialog") { activity.supportFragmentManager.findFragmentByTag("redeem") != null }
    }
}
