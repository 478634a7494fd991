/*
 * Walks the theme pack page through one end-to-end scenario against a served pack holding a
 * keyboard, home and lock wallpapers, and a cool font. Once the unlock panel's view exists, the
 * test detaches and reattaches the panel so that its view is made again. It then checks, by
 * reflection, that the slide-in animation targets the new panel. Next it switches to the wallpaper
 * tab, taps unlock, and runs the keyboard download the page requested. Finally it waits for the
 * tryout keyboard launch and the Analytics log line tagged with the page name, then stops the
 * server.
 */
package com.bralerix.ui.themes.group

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.view.View
import app.ralvetra.unlock.RalveTraUnlockFragment
import com.bralerix.ui.themes.DetailTestKit.app
import com.bralerix.ui.themes.DetailTestKit.runDownload
import com.bralerix.ui.themes.DetailTestKit.serve
import com.bralerix.ui.themes.DetailTestKit.waitUntil
import com.bralerix.ui.themes.group.keyboard.RalveTraKeyboardDetailFragment
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.google.android.material.tabs.TabLayout
import com.ikeyboard.theme.galaxy.rainbow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ThemePackActivityTest {
    @Test
    fun tabsAndUnlockPanelUnlockDownloadAndApplyThePack() {
        // A 26-character mapping string built from consecutive code points from one fixed start,
        // used as the font's mapping.
        val glyphs = (0 until 26).joinToString("") { String(Character.toChars(0x24D0 + it)) }
        val server = serve(mapOf("pack/p1.json" to """{"key":"p1","title":"Pack","lock":{"type":2},
            "keyboard":{"pkg":"com.pack.kb","preview":"files/kb.png","url":"files/kb.zip"},
            "wallContent":{"imageUrl":"files/home.png"},"lockContent":{"imageUrl":"files/lock.png"},
            "fontContent":{"preText":"Hello","mapping":"$glyphs"}}"""), listOf("kb"))
        val page = Robolectric.buildActivity(ThemePackActivity::class.java,
            Intent(app, ThemePackActivity::class.java).putExtra(ThemePackActivity.KEY_PACK, "p1")
                .putExtra("page_name", "supertheme_page_Hot")).setup().get()
        val fm = page.supportFragmentManager
        // The panel's view is created only after the catalog loads, so the test polls for it.
        waitUntil { fm.findFragmentByTag("unlock_panel")?.view != null }
        // The panel's view made again is the one that slides in.
        val unlock = fm.findFragmentByTag("unlock_panel") as RalveTraUnlockFragment
        fm.beginTransaction().detach(unlock).commitNow()
        fm.beginTransaction().attach(unlock).commitNow()
        // showAnimatorSet is private, so it is read by reflection; its first child animation must
        // target the current panel view, not one from before the detach.
        val slide = RalveTraUnlockFragment::class.java.getDeclaredField("showAnimatorSet").apply { isAccessible = true }.get(unlock) as AnimatorSet
        assertSame(unlock.viewBinding.panel, (slide.childAnimations[0] as ObjectAnimator).target)
        val tab = (fm.findFragmentByTag("keyboard") as RalveTraKeyboardDetailFragment).binding
        assertEquals(View.VISIBLE, tab.flContentLayout.visibility)
        assertEquals(View.VISIBLE, tab.btnUnlock.visibility)
        // Tab 1 is the wallpaper tab, as the following wait on the wallpaper fragment shows.
        page.findViewById<TabLayout>(R.id.packTabs).getTabAt(1)!!.select()
        waitUntil { fm.findFragmentByTag("wallpaper")!!.isVisible }
        val panel = (fm.findFragmentByTag("unlock_panel") as RalveTraUnlockFragment).viewBinding
        assertEquals(3, panel.rvPack.adapter!!.itemCount) // keyboard, wallpaper, cool font
        panel.flUnlock.performClick()
        // The rewarded ad unlocks the pack; the keyboard then downloads and applies by itself.
        assertEquals("files/kb.zip", runDownload())
        assertEquals(View.VISIBLE, panel.unlockGroup.visibility)
        var tryout: Intent? = null
        // The tryout start comes after the download, so the test polls and keeps the first
        // activity started.
        waitUntil { shadowOf(page).nextStartedActivity?.also { tryout = it } != null }
        assertEquals(TryoutKeyboardActivity::class.java.name, tryout!!.component!!.className)
        assertEquals("com.pack.kb", tryout!!.getStringExtra("key_package_name"))
        assertEquals(20, tryout!!.getIntExtra("key_tryout_type", 0))
        // Analytics events are logged under the tag Analytics; the apply event must carry the
        // page_name passed in the intent.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("supertheme/unlocked_apply {page=supertheme_page_Hot") })
        server.stop()
    }
}
