/*
 * Runs SoundListFragment in a bare AppCompatActivity against a ContentServer that serves sound
 * pages as sounds/page_N.json from a temp folder. startServer writes the server URL into the app
 * prefs before each test, and page() writes one page of sound entries. show() attaches the
 * fragment with commitNow, so its view exists on return. Tests use waitUntil to wait for the
 * adapter or the view model to change, then check the rows, the ad slot, paging through the more
 * cell, and retry after a failed load.
 */
package app.soundlist

import android.app.Application
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import backend.content.ContentServer
import com.bralerix.data.model.NativeAdItem
import com.bralerix.sound.ui.SoundDetailActivity
import com.bralerix.ui.weiget.StatusPageView
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kika.kikaguide.moduleBussiness.sound.model.Sound
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import soundmodel.SoundItem
import testkit.waitUntil

@RunWith(RobolectricTestRunner::class)
class SoundListFragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ContentServer
    private lateinit var root: File

    @Before
    fun startServer() {
        root = tmp.newFolder("catalog")
        server = ContentServer(root).start()
        // The URL has to be stored before show(), which triggers the first load.
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit()
            .putString("content_server_url", server.url).commit()
    }

    @After
    fun stopServer() = server.stop()

    private fun page(n: Int, vararg names: String) {
        File(root, "sounds").mkdirs()
        // Each name becomes an entry of type 5. For example, "Rain" gives key "rain" and
        // download_url "sounds/rain.ogg".
        File(root, "sounds/page_$n.json").writeText(names.joinToString(",", "[", "]") {
            """{"key":"${it.lowercase()}","name":"$it","type":5,"download_url":"sounds/${it.lowercase()}.ogg"}"""
        })
    }


    private fun show(): SoundListFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = SoundListFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun SoundListFragment.row(position: Int): View {
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // An exact 1080 by 5000 size lays the rows out so findViewHolderForAdapterPosition finds
        // one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun listShowsSoundsWithAnAdRowAndOpensDetail() {
        page(1, "Rain", "Wind", "Piano", "Drum", "Bell", "Bird")
        val fragment = show()
        // With six sounds, an ad item sits at index 4, making seven items. The wait lasts until
        // that ad has loaded.
        waitUntil { (fragment.adapter!!.items.getOrNull(4) as? NativeAdItem)?.ad != null }
        val items = fragment.adapter!!.items
        assertEquals(7, items.size)
        assertEquals(listOf("Rain", "Wind", "Piano", "Drum"), items.take(4).map { (it as SoundItem).sound.name })
        val spans = AdSpanSizeLookup(fragment)
        // The ad at position 4 spans 2 cells, while the sound rows on either side of it span 1.
        assertEquals(listOf(1, 2, 1), listOf(spans.getSpanSize(0), spans.getSpanSize(4), spans.getSpanSize(5)))
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.recyclerView).visibility)

        // Tapping the first sound starts SoundDetailActivity with that Sound under key_sound.
        fragment.row(0).performClick()
        val started = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(SoundDetailActivity::class.java.name, started.component!!.className)
        assertEquals("Rain", started.getParcelableExtra<Sound>("key_sound")!!.name)
    }

    @Test
    fun moreCellAppendsTheNextPage() {
        page(1, "Rain", "Wind")
        page(2, "Piano")
        val fragment = show()
        waitUntil { fragment.adapter!!.items.size == 2 }
        // Position 2, just after page 1's two sounds, is the more cell. Clicking it loads page 2
        // and appends "Piano".
        fragment.row(2).performClick()
        waitUntil { fragment.adapter!!.items.size == 3 }
        assertEquals("Piano", (fragment.adapter!!.items[2] as SoundItem).sound.name)
    }

    @Test
    fun failedLoadShowsRetryThatLoadsOnceTheServerIsBack() {
        // With the server stopped before show(), the first load fails. The wait lasts until the
        // view model publishes a value anyway.
        server.stop()
        val fragment = show()
        waitUntil { fragment.viewModel.sounds.value != null }
        val status = fragment.requireView().findViewById<StatusPageView>(R.id.statusPage)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.recyclerView).visibility)
        // The status page shows its error view and hides its loading view, while the list is
        // hidden.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf(status.visibility, status.errorView.visibility, status.loadingView.visibility))

        page(1, "Rain")
        // The server restarts on the same port, so the URL already in the prefs works again.
        server = ContentServer(root, server.port).start()
        status.retryButton.performClick()
        waitUntil { fragment.adapter!!.items.size == 1 }
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.recyclerView).visibility)
        assertEquals(View.GONE, status.visibility)
    }
}
