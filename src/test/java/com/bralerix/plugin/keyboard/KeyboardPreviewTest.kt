/*
 * Checks the keyboard's colours in the home preview, on the tryout page and in the open keyboard's
 * theme panel. The served catalog has two packs, galaxy and rainbow, and only galaxy has an entry
 * in keyboard/themes.json. firstKeyColor draws a view into a recording Canvas that tracks
 * translation and returns the paint colour of the last rectangle covering point (20, 20). The
 * first test applies a built-in theme through ThemeManager and expects the preview to follow after
 * a tab round trip. The second applies both packs from their detail pages and checks galaxy's
 * online colours against rainbow's default ones.
 */
package com.bralerix.plugin.keyboard

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.menu.KeyboardHost
import app.ui.home.HomeThemeListFragment
import backend.content.ContentServer
import com.bralerix.ui.main.MainActivity
import com.bralerix.ui.themes.DetailTestKit.app
import com.bralerix.ui.themes.DetailTestKit.runDownload
import com.bralerix.ui.themes.DetailTestKit.serve
import com.bralerix.ui.themes.detail.style2.ThemeDetailStyle2Activity
import com.bralerix.ui.tryout.TryoutKeyboardActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import privacy.PrivacyDialogHolder
import testkit.resetStaticCaches
import testkit.startMain
import testkit.waitUntil
import config.ThemeManager
import unlock.DownloadState

@RunWith(RobolectricTestRunner::class)
class KeyboardPreviewTest {
    private lateinit var server: ContentServer

    @Before
    fun serveCatalog() {
        // Clears cached content and any privacy dialog, so the home page shows this catalog.
        resetStaticCaches()
        PrivacyDialogHolder.dialog = null
        // Builds a theme detail with lock 0 and a download URL of files/<key>.zip.
        fun detail(key: String) =
            """{"key":"$key","pkg_name":"com.theme.$key","name":"$key","download_url":"files/$key.zip","lock":0}"""
        server = serve(mapOf(
            "themes/categories.json" to """[{"key":"hot","title":"Hot"}]""",
            "themes/hot.json" to """[{"key":"galaxy","name":"Galaxy","pkgName":"com.theme.galaxy"},
                {"key":"rainbow","name":"Rainbow","pkgName":"com.theme.rainbow"}]""",
            "theme/galaxy.json" to detail("galaxy"),
            "theme/rainbow.json" to detail("rainbow"),
            "keyboard/themes.json" to """[{"key":"galaxy","colors":{"colorBackground":"#FF1E1640","colorKey":"#FF3A2C70"}}]"""
        ), listOf("galaxy", "rainbow"))
    }

    @After
    fun stop() = server.stop()

    /** The colour that drawing [view] at 1080x480 leaves on the first key, q (the last filled rectangle over it). */
    private fun firstKeyColor(view: View): Int {
        // A fixed 1080x480 size keeps the key layout, and so what covers (20, 20), the same on
        // every call.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 480)
        var color = 0
        view.draw(object : Canvas() {
            // saved is a stack of translation offsets and at is the current offset. Scale,
            // rotation and clipping are not tracked.
            val saved = ArrayList<PointF>()
            val at = PointF()
            // Pushes the current offset and returns the save count as it was before the push, with
            // the base level counted as 1. For example, the first save returns 1, and getSaveCount
            // then gives 2.
            override fun save(): Int = saved.size.also { saved.add(PointF(at.x, at.y)) } + 1
            override fun getSaveCount() = saved.size + 1
            override fun restore() = at.set(saved.removeAt(saved.size - 1))
            override fun restoreToCount(count: Int) {
                // Pops until the save count drops to count. For example, after two saves the count
                // is 3, and restoreToCount(2) pops once, leaving one saved offset and a count of
                // 2.
                while (saved.size >= count) restore()
            }
            override fun translate(dx: Float, dy: Float) = at.offset(dx, dy)
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
                // A rectangle matches when (20, 20) lies inside it after the current offset is
                // added, with left and top inclusive and right and bottom exclusive. Each match
                // overwrites the previous one, so the last fill drawn wins.
                if (20 >= at.x + left && 20 < at.x + right && 20 >= at.y + top && 20 < at.y + bottom) color = paint.color
            }
            // The Rect and RectF overloads forward to the float version, so every drawRect form is
            // checked.
            override fun drawRect(r: Rect, paint: Paint) = drawRect(r.left.toFloat(), r.top.toFloat(), r.right.toFloat(), r.bottom.toFloat(), paint)
            override fun drawRect(r: RectF, paint: Paint) = drawRect(r.left, r.top, r.right, r.bottom, paint)
        })
        return color
    }

    /** The home preview shows the keyboard's rows in its applied theme, and follows a newly applied one. */
    @Test
    fun homePreviewWearsTheAppliedKeyboardTheme() {
        val main = startMain().get()
        val preview = main.findViewById<KeyboardView>(R.id.keyboardView)
        assertEquals(0xFF3C4043.toInt(), firstKeyColor(preview)) // the first keyboard theme, Dark
        // The keyboard's theme list applies Light; back on the home tab the preview wears it.
        val keyboard = ThemeManager.Holder.INSTANCE
        // Applies the built-in asset theme with key "keyboard_light".
        keyboard.applyTheme(keyboard.assetThemes.first { it.key == "keyboard_light" })
        // Leaving for the theme tab and coming back to the keyboard preview tab is what makes the
        // preview pick up the newly applied theme.
        main.findViewById<View>(R.id.themeIV).performClick()
        main.findViewById<View>(R.id.keyboardPreviewIV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0xFFFFFFFF.toInt(), firstKeyColor(preview))
    }

    /** Theme detail, Apply, with the keyboard not set up: the tryout page shows the theme's rows and Activate. */
    @Test
    fun tryoutFromThemeDetailShowsTheThemeBeforeSetup() {
        val main = startMain().get()
        val home = main.supportFragmentManager.findFragmentByTag("KeyboardHomeFragment")!!
        lateinit var list: HomeThemeListFragment
        // Waits until the home list fragment exists and its adapter holds at least two items,
        // keeping a reference to the fragment in list.
        waitUntil {
            home.childFragmentManager.fragments.filterIsInstance<HomeThemeListFragment>().firstOrNull()
                ?.also { list = it }?.adapter?.itemCount?.let { it >= 2 } == true
        }
        fun tryout(position: Int): TryoutKeyboardActivity {
            val recycler = list.view as RecyclerView
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1080, 1920)
            // getChildAt counts laid-out children, so positions 0 and 1 are the first two visible
            // cards, galaxy and rainbow in this catalog.
            recycler.getChildAt(position).performClick()
            val detail = Robolectric.buildActivity(ThemeDetailStyle2Activity::class.java,
                shadowOf(main).nextStartedActivity).setup().get()
            // The first tap on tvAction starts the download and runDownload drives it to SUCCESS.
            // A second tap then applies the pack.
            waitUntil { detail.binding.tvAction.visibility == View.VISIBLE }
            detail.binding.tvAction.performClick()
            runDownload()
            waitUntil { detail.detailViewModel.downloadStatus.value == DownloadState.SUCCESS }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // a second tap, not a double tap
            detail.binding.tvAction.performClick()
            // Drains started intents until the tryout page, skipping any others the tap launched.
            // The sequence ends at null, so first throws if no tryout intent was started.
            val next = generateSequence { shadowOf(detail).nextStartedActivity }
                .first { it.component?.className == TryoutKeyboardActivity::class.java.name }
            return Robolectric.buildActivity(TryoutKeyboardActivity::class.java, next).setup().get()
        }
        // Created before either pack is applied, so the keyboard is already open when the themes
        // change.
        val keyboard = KeyboardHost()
        val galaxy = tryout(0)
        // The applied pack wears its online keyboard theme's colours: in the open keyboard once shown again, and in the home preview.
        keyboard.showAgain()
        assertEquals(0xFF1E1640.toInt(), (keyboard.inputView.background as ColorDrawable).color)
        assertEquals(0xFF3A2C70.toInt(), firstKeyColor(main.findViewById(R.id.keyboardView)))
        val rainbow = tryout(1)
        // The unlisted pack's card in the keyboard's theme panel: its detail page's title, in the default (Dark) colours.
        keyboard.click(keyboard.inputView, R.id.kb_toolbar_theme)
        val mine = keyboard.inputView.findViewById<RecyclerView>(R.id.myThemesRV)
        // Scrolls to the last card and lays out the keyboard, so a holder exists for the most
        // recently applied pack.
        mine.scrollToPosition(mine.adapter!!.itemCount - 1)
        keyboard.layout()
        val card = mine.findViewHolderForAdapterPosition(mine.adapter!!.itemCount - 1)!!.itemView
        assertEquals("rainbow", card.findViewById<TextView>(R.id.card_name).text)
        assertEquals(0xFF202124.toInt(), (card.findViewById<View>(R.id.card_bg).background as ColorDrawable).color)
        keyboard.stop()
        // The keyboard is not set up, so both tryout pages keep their preview and the Activate
        // button visible.
        for (page in listOf(galaxy, rainbow)) {
            assertEquals(View.VISIBLE, page.binding.flPreview.visibility)
            assertEquals(View.VISIBLE, page.binding.tvActivate.visibility)
        }
        assertEquals(0xFF3A2C70.toInt(), firstKeyColor(galaxy.binding.keyboardContainer))
        // A pack that the online keyboard themes don't list wears the default (Dark) theme's colours.
        assertEquals(0xFF3C4043.toInt(), firstKeyColor(rainbow.binding.keyboardContainer))
    }
}
