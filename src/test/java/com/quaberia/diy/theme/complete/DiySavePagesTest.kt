/*
 * Checks the two save pages for a DIY theme, each fed through diy.PreferenceStore under its own
 * key before the activity is built. theme builds a theme with red text, border style 0 and a 20×10
 * image, and takes the comma-separated list of part types to mark as unlocked. Both tests press
 * btnAction, wait for the page to finish, then follow the theme_id of the started
 * DiyThemeSaveActivity intent to what ThemeSaver wrote.
 */
package com.quaberia.diy.theme.complete

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.bralerix.model.CustomTheme2
import com.bralerix.tortaren.DiyThemeSaveActivity
import com.quaberia.diy.theme.complete.model.DiyCompleteTheme
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import testkit.waitUntil
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import themesave.ThemeSaver

@RunWith(RobolectricTestRunner::class)
class DiySavePagesTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun theme(unlocked: String) = DiyCompleteTheme(CustomTheme2().apply {
        textColor = Color.RED
        setKeyBorderStyle(0, null)
    }).apply {
        unlockedTypes = unlocked
        imageBitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)
    }

    @Test
    fun partSaveKeepsOnlyTheUnlockedPartsAndOpensTheFinishPage() {
        // With only types 0 and 1 listed, the saved theme is expected to keep border style 0 and
        // its background, but its text colour comes back white instead of red, and the finish
        // intent carries locked set to true.
        diy.PreferenceStore.put("key_save_part", theme("0,1"))
        val activity = Robolectric.buildActivity(DiyPartSaveActivity::class.java).setup().get()
        activity.binding.btnAction.performClick()
        waitUntil { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DiyThemeSaveActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("locked", false))
        val saved = ThemeSaver.load(app, next.getStringExtra("theme_id")!!)!!
        assertEquals(0, saved.ownerTheme.keyBorderStyle)
        assertEquals(Color.WHITE, saved.ownerTheme.textColor)
        assertNotNull(saved.background)
    }

    @Test
    fun completePageUnlocksTheLockedPartByAdThenSaves() {
        // Clears the unlocked ids so that an id unlocked by an earlier test cannot make the check
        // below pass.
        diycomplete.SettingsStore.unlockedIds.clear()
        // An earlier test's complete page stays registered for the unlock ad, and its pending load died with its looper.
        admanager.AdManager.find(diyads.AdManager2.OID)?.apply { reset(); listeners.clear() }
        // Types 0 to 3 are listed as unlocked; after the ad path the test expects id 4 among the
        // unlocked ids.
        diy.PreferenceStore.put("key_custom_theme", theme("0,1,2,3"))
        val activity = Robolectric.buildActivity(DiyThemeCompleteActivity::class.java).setup().get()
        activity.binding.btnAction.performClick()
        // The dialog is added through a fragment transaction, so pending transactions are run
        // before the lookup by tag.
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("DownloadDialog") is DownloadDialog)
        // Moves the looper clock 1.5 s forward, so the delayed steps after the dialog can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        waitUntil { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DiyThemeSaveActivity::class.java.name, next.component!!.className)
        assertTrue(diycomplete.SettingsStore.unlockedIds.contains("4"))
        // A theme.json file in the saved theme's folder shows that the save was written to disk.
        assertTrue(File(ThemeSaver.themeDir(app, next.getStringExtra("theme_id")!!), "theme.json").exists())
    }
}
