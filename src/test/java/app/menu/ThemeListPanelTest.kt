/*
 * Checks the keyboard's theme list panel against a ContentServer that serves a theme catalog from
 * a temp folder. start() writes one online theme, stores the server URL in the default prefs and
 * saves one custom theme, and only after that builds the KeyboardHost. open() clicks a path of
 * buttons, then waits up to five seconds for the online row to hold its store card plus the served
 * theme. tap() clicks a bound row and lays out again, and the tests read the panel's three lists,
 * the applied colors, the prefs and the Analytics logs.
 */
package app.menu

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import backend.content.ContentServer
import board.BoardManager
import boardtype.BoardType
import com.bralerix.menu.model.KeyboardThemeItem
import com.bralerix.model.CustomTheme2
import com.quaberia.diy.theme.complete.model.DiyCompleteTheme
import com.bralerix.ui.main.MainActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import content.ContentClient
import download.DownloadedTheme
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import config.ThemeManager
import themesave.ThemeSaver

@RunWith(RobolectricTestRunner::class)
class ThemeListPanelTest {
    private val folder = Files.createTempDirectory("catalog").toFile()
    /**
     * The server starts when the test instance is built, and tearDown stops it.
     */
    private val server = ContentServer(folder).start()
    /**
     * This is set late because each test must seed the prefs before the host is created.
     */
    private lateinit var host: KeyboardHost

    /**
     * Builds one catalog entry in which the key doubles as the name, with the given background
     * color and a fixed suggested color.
     */
    private fun theme(key: String, background: String) =
        """{"key":"$key","name":"$key","colors":{"colorBackground":"$background","colorSuggested":"#FFFFFFFF"}}"""

    private fun start() {
        File(folder, "keyboard").mkdirs()
        File(folder, "keyboard/themes.json").writeText("[${theme("ocean", "#FF0000AA")}]")
        // The server URL has to be in the prefs before the host exists.
        KeyboardHost.seed("com.ikeyboard.theme.galaxy.rainbow_preferences", ContentClient.PREF_SERVER_URL to server.url)
        // This saved theme is expected as the second item of the custom row.
        ThemeSaver.saveTheme(RuntimeEnvironment.getApplication(), DiyCompleteTheme(CustomTheme2().apply { id = "mine" }))
        host = KeyboardHost()
    }

    /** Opens the panel from [button]'s path and waits for the online row. */
    private fun open(vararg buttons: Int): ThemeListPanel {
        buttons.forEach { host.click(host.inputView, it) }
        val panel = BoardManager.getBoard(BoardType.BOARD_THEME) as ThemeListPanel
        val end = System.currentTimeMillis() + 5000
        // The loop ends at two online items or after five seconds. With no catalog, as in the
        // third test, it runs the full timeout. Each pass sleeps and then idles the main looper so
        // posted results are delivered.
        while (panel.onlineThemes.size < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // This layout binds the rows so that tap() finds a view holder at each position.
        host.layout()
        return panel
    }

    private fun tap(rowId: Int, position: Int) {
        val row = host.inputView.findViewById<RecyclerView>(rowId)
        // The position must already be bound by an earlier layout, or the non-null assertion
        // fails.
        row.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        host.layout()
    }

    @After
    fun tearDown() {
        host.stop()
        server.stop()
    }

    @Test
    fun rowsShowCustomMineAndOnlineThemesAndATapAppliesOne() {
        start()
        val panel = open(R.id.kb_toolbar_theme)
        // The custom row holds two items, with "mine" at index 1.
        assertEquals(2, panel.customThemes.size)
        assertEquals("mine", (panel.customThemes[1] as KeyboardThemeItem).theme.key)
        // The "my themes" row holds every asset theme plus one more item.
        assertEquals(1 + ThemeManager.Holder.INSTANCE.assetThemes.size, panel.myThemes.size)
        assertEquals("ocean", (panel.onlineThemes[1] as KeyboardThemeItem).theme.key)

        // Position 1 is the served theme, and position 0 is the store card.
        tap(R.id.onlineThemesRV, 1)
        assertEquals(Color.parseColor("#FF0000AA"), ThemeManager.Holder.INSTANCE.getColor("colorBackground", 0))
        // Applying the theme sets both ThemeManager's background color and the input view's
        // background to the served value.
        assertEquals(Color.parseColor("#FF0000AA"), (host.inputView.background as ColorDrawable).color)
        assertTrue(ThemeManager.Holder.INSTANCE.getDownloadedThemes().single() is DownloadedTheme)
        // The applied online theme becomes the single downloaded theme. It is added last to "my
        // themes" and recorded under "downloaded" in the keyboard_themes prefs.
        assertEquals("ocean", (panel.myThemes.last() as KeyboardThemeItem).theme.key)
        assertTrue(host.prefs("keyboard_themes").getString("downloaded", "")!!.contains("ocean"))
        // A closed panel stops following the theme changes.
        BoardManager.closeBoard(BoardType.BOARD_THEME)
        // A theme saved and reloaded after the panel is closed must not raise its custom count
        // above 2.
        ThemeSaver.saveTheme(RuntimeEnvironment.getApplication(), DiyCompleteTheme(CustomTheme2().apply { id = "more" }))
        ThemeManager.Holder.INSTANCE.loadThemes(null)
        assertEquals(2, panel.customThemes.size)
    }

    @Test
    fun storeCardOpensTheAppsThemes() {
        start()
        open(R.id.kb_toolbar_theme)
        tap(R.id.onlineThemesRV, 0)
        // The store card starts MainActivity with key_target set to 0.
        val intent = shadowOf(host.ime.application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(0, intent.getIntExtra("key_target", -1))
    }

    @Test
    fun withoutTheCatalogTheOnlineRowKeepsOnlyTheStoreCard() {
        // The URL is seeded but no catalog file is written, so the data list and the adapter each
        // keep only the store card.
        KeyboardHost.seed("com.ikeyboard.theme.galaxy.rainbow_preferences", ContentClient.PREF_SERVER_URL to server.url)
        host = KeyboardHost()
        val panel = open(R.id.kb_toolbar_theme)
        assertEquals(1, panel.onlineThemes.size)
        assertEquals(1, host.inputView.findViewById<RecyclerView>(R.id.onlineThemesRV).adapter!!.itemCount)
    }

    @Test
    fun onlineTapsAreLoggedExceptFromTheToolbar() {
        start()
        open(R.id.kb_toolbar_theme)
        tap(R.id.onlineThemesRV, 1)
        // A tap on a panel reached from the toolbar logs no theme_recom event.
        assertTrue(ShadowLog.getLogsForTag("Analytics").none { it.msg.startsWith("theme_recom") })

        // The same host opens the panel again through the menu. A tap there logs theme_recom/click
        // at INFO.
        open(R.id.kb_toolbar_menu, R.id.menu_theme)
        tap(R.id.onlineThemesRV, 1)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("theme_recom/click") && it.type == Log.INFO })
    }
}
