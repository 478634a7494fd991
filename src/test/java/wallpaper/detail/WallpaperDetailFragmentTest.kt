/*
 * Drives ThemePackActivity under Robolectric and checks that applying an unlocked parallax pack's
 * wallpaper opens the system live-wallpaper picker for ParallaxWallpaperService. The catalog
 * server from serve() and the unlock saved in WallpaperRepository are both set up before the
 * activity is built. Each UI stage (wallpaper fragment attached, apply button visible, picker
 * intent started) is awaited with waitUntil before the next step acts on it.
 */
package wallpaper.detail

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import androidx.core.view.isVisible
import com.bralerix.data.model.wallpaper.Wallpaper
import com.bralerix.ui.themes.group.ThemePackActivity
import com.google.android.material.tabs.TabLayout
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kk.parallax.wallpaper.ParallaxWallpaperService
import com.kk.wallpaper.pack.WallpaperContent
import java.io.File
import maker.WallpaperCatalog.serve
import maker.WallpaperCatalog.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import repository.WallpaperRepository

@RunWith(RobolectricTestRunner::class)
class WallpaperDetailFragmentTest {
    /** An unlocked parallax pack's wallpaper tab applies through the live-wallpaper picker. */
    @Test
    fun parallaxPackOpensLiveWallpaperPicker() {
        val app = RuntimeEnvironment.getApplication()
        val server = serve()
        // Pack p1 is the same key passed as KEY_PACK below, and it is saved as unlocked before the
        // activity is built.
        WallpaperRepository.saveUnlockedWallpaper(Wallpaper("p1", isPack = true))
        val page = Robolectric.buildActivity(ThemePackActivity::class.java,
            Intent(app, ThemePackActivity::class.java).putExtra(ThemePackActivity.KEY_PACK, "p1")).setup().get()
        waitUntil("pack") { page.supportFragmentManager.findFragmentByTag("wallpaper") != null }
        page.findViewById<TabLayout>(R.id.packTabs).getTabAt(1)!!.select()
        val tab = page.supportFragmentManager.findFragmentByTag("wallpaper") as WallpaperDetailFragment
        waitUntil("apply") { tab.binding.btnApply.isVisible }
        tab.binding.btnApply.performClick()
        // peekNextStartedActivity leaves the intent queued, so the wait can check it repeatedly
        // and nextStartedActivity below still returns that same intent.
        waitUntil("picker") { shadowOf(page).peekNextStartedActivity()?.action == WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER }
        val picker = shadowOf(page).nextStartedActivity
        assertEquals(ComponentName(app, ParallaxWallpaperService::class.java),
            picker.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        // The live-wallpaper service draws the image in filesDir/LIVE_FILE, so this file must
        // already hold data once the picker has been started.
        assertTrue(File(app.filesDir, WallpaperContent.LIVE_FILE).length() > 0)
        server.stop()
    }
}
