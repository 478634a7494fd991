/*
 * Drives SoundDetailActivity under Robolectric against a local ContentServer that serves a
 * temporary catalog folder. The tests check which of the download, apply and play controls the
 * page shows for remote, built-in, theme and missing sounds. Each test opens the page with a Sound
 * in the key_sound extra through open(), then clicks views and reads their visibility through
 * shown(). Downloads do not finish synchronously, so tests wait on a condition before asserting.
 * SoundDownloader.instance() is shared by the page and the assertions, and its download target
 * file is what both apply and the keyboard player read.
 */
package com.bralerix.sound.ui

import androidx.lifecycle.ViewModelProvider
import soundmodel.SoundDetailViewModel
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.menu.KeyboardHost
import board.BoardManager
import boardtype.BoardType
import org.robolectric.RuntimeEnvironment
import backend.content.ContentServer
import com.ikeyboard.theme.galaxy.rainbow.R
import com.kika.kikaguide.moduleBussiness.sound.model.Sound
import inputboard.InputBoard
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import sound.SoundPrefs
import sound.SoundDownloader
import testkit.waitUntil

@RunWith(RobolectricTestRunner::class)
class SoundDetailActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ContentServer
    /**
     * Remote sound whose relative path sounds/rain.ogg matches the file written in startServer;
     * the other constructor arguments are used as they stand.
     */
    private val rain = Sound("rain", "Rain", 5, null, null, "sounds/rain.ogg")

    @Before
    fun startServer() {
        // The catalog is rebuilt in a fresh temporary folder for every test, so a file written for
        // one test never reaches the next; bell.ogg gives eachAppliedSoundPlaysOnKeyPress a second
        // remote sound.
        val root = tmp.newFolder("catalog")
        File(root, "sounds").mkdirs()
        // 64 * 1024 = 65536 bytes filled with it.toByte(), so the check after the download can
        // compare an exact length.
        File(root, "sounds/rain.ogg").writeBytes(ByteArray(64 * 1024) { it.toByte() })
        File(root, "sounds/bell.ogg").writeText("bell")
        server = ContentServer(root).start()
        // The server URL goes into the default preferences file (package name plus _preferences)
        // under content_server_url, committed synchronously before any page is built, so the page
        // fetches from this server.
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit()
            .putString("content_server_url", server.url).commit()
    }

    @After
    fun stopServer() = server.stop()


    /**
     * setup() runs create, start and resume, so the page's start-up work, such as the download
     * begun on opening, has already been started when this returns.
     */
    private fun open(sound: Sound?) = Robolectric.buildActivity(
        SoundDetailActivity::class.java,
        Intent(app, SoundDetailActivity::class.java).putExtra("key_sound", sound)
    ).setup().get()

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private fun SoundDetailActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun remoteSoundOffersDownloadAndFetchesItAtOnce() {
        val activity = open(rain)
        assertTrue(activity.shown(R.id.tvDownload))
        assertTrue(!activity.shown(R.id.tvApply))
        // Opening alone triggers the download: with no click the file arrives and play appears,
        // and the length check then proves all 65536 bytes reached the target.
        waitUntil { SoundDownloader.instance().isDownloaded(rain) && activity.shown(R.id.ivSoundPlay) }
        assertEquals(64 * 1024L, SoundDownloader.instance().getDownloadTarget(rain).length())
    }

    @Test
    fun downloadShowsProgressThenApply() {
        val activity = open(rain)
        activity.findViewById<View>(R.id.tvDownload).performClick()
        // After the click-started download completes, download is swapped for apply, the
        // completion mark shows, the progress bar hides and the percent text ends at 100%.
        waitUntil { activity.shown(R.id.tvApply) }
        assertTrue(activity.shown(R.id.ivSoundPlay) && activity.shown(R.id.iv_download_complete))
        assertTrue(!activity.shown(R.id.tvDownload) && !activity.shown(R.id.pbDownloadPercent))
        assertEquals("100%", activity.findViewById<android.widget.TextView>(R.id.tvDownloadPercent).text.toString())
    }

    @Test
    fun downloadFailureOffersDownloadAgain() {
        // wind.ogg was never written to the catalog, so every request for it fails.
        val missing = Sound("wind", "Wind", 5, null, null, "sounds/wind.ogg")
        val activity = open(missing)
        // The download started on opening fails: the sound is no longer taken as downloading.
        val sound = ViewModelProvider(activity)[SoundDetailViewModel::class.java].sound!!
        waitUntil { !sound.isDownloading }
        // Clicking only after the first failure has settled makes this a second attempt, which
        // must also end with download shown again and the network error toast.
        activity.findViewById<View>(R.id.tvDownload).performClick()
        waitUntil { activity.shown(R.id.tvDownload) && ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.connection_error_network), ShadowToast.getTextOfLatestToast())
        assertTrue(!activity.shown(R.id.tvApply))
    }

    @Test
    fun applyStoresTheSoundAndOpensTheTryout() {
        // Writing any file to the download target makes the sound count as downloaded before the
        // page opens, so apply is offered at once without a server request.
        SoundDownloader.instance().getDownloadTarget(rain).apply { parentFile!!.mkdirs(); writeText("x") }
        val activity = open(rain)
        assertTrue(activity.shown(R.id.tvApply))
        activity.findViewById<View>(R.id.tvApply).performClick()
        // Draining the main looper lets the apply handling run before the stored sound name and
        // the started activity are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Rain", SoundPrefs.getSoundName("Sound Off"))
        assertEquals(KeyboardSoundTryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun builtInSoundPlaysAndShares() {
        // Built from a drawable name rather than a remote path, this sound can be played right
        // after opening with no download.
        val click = Sound("click", "Click", 2, "sound_item_img")
        val activity = open(click)
        assertTrue(activity.shown(R.id.ivSoundPlay))
        activity.findViewById<View>(R.id.ivSoundPlay).performClick()
        activity.findViewById<View>(R.id.ivShare).performClick()
        // The share chooser is read from the application's started activities, not the activity's.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Click", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun closeLeavesThePage() {
        val activity = open(Sound("click", "Click", 2, "sound_item_img"))
        activity.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun missingSoundShowsNetworkError() {
        // A null key_sound extra still lets the page set up; the error toast is only seen after
        // the main looper is drained.
        open(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.connection_error_network), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun themeSoundWithoutThemeFallsBackToDefault() {
        // Theme.Sound is stored before opening so the page has a selection to replace; afterwards
        // Default must be stored.
        SoundPrefs.setSoundName("Theme.Sound")
        open(Sound("theme", "Theme", 4, ""))
        assertEquals("Default", SoundPrefs.getSoundName("Sound Off"))
    }

    @Test
    fun eachAppliedSoundPlaysOnKeyPress() {
        // Every MediaPlayer created during the test is recorded through the shadow's create
        // listener, and the media info provider gives any data source an empty MediaInfo so it is
        // accepted.
        val played = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, player -> played += player }
        // KeyboardHost is stopped at the end of the test; rows is the first child of the input
        // board's view, and the first key of its first row is clicked after each apply.
        val keyboard = KeyboardHost()
        val rows = (BoardManager.getBoard(BoardType.BOARD_INPUT) as InputBoard).view.getChildAt(0) as ViewGroup
        // The loop runs twice, so the second sound must replace the first: the last created player
        // has to point at the current sound's download target and be in STARTED state.
        for (sound in listOf(rain, Sound("bell", "Bell", 5, null, null, "sounds/bell.ogg"))) {
            val activity = open(sound)
            activity.findViewById<View>(R.id.tvDownload).performClick()
            waitUntil { activity.shown(R.id.tvApply) }
            activity.findViewById<View>(R.id.tvApply).performClick()
            (rows.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
            val path = SoundDownloader.instance().getDownloadTarget(sound).path
            assertEquals(DataSource.toDataSource(path), played.last().dataSource)
            assertEquals(ShadowMediaPlayer.State.STARTED, played.last().state)
        }
        keyboard.stop()
    }
}
