package app.dialog

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.pelvezo.PelveZoDialog
import app.pelvezo.PelveZoManager
import app.ui.home.ActivateSuccessDialog
import com.bralerix.ui.dialog.pelvezo.PelveZoApply
import com.bralerix.ui.dialog.pelvezo.PelveZoStay
import maker.WallpaperCatalog.serve
import com.ikeyboard.theme.galaxy.rainbow.R
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainDialogsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val fm get() = activity.supportFragmentManager

    private fun show(dialog: DialogFragment, tag: String) = dialog.also {
        it.show(fm, tag)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun DialogFragment.text(id: Int) = requireView().findViewById<TextView>(id)

    /** J23: the promoted app's title is highlighted; the apply variant adds its second line; "Get" closes. */
    @Test
    fun appExchangeDialogFromServerContent() {
        val server = serve(mapOf("promotion/app_exchange.json" to
            """[{"packageName":"com.other.app","title":"Other","color":"#FF0000","picUrl":"pic.png"}]"""))
        try {
            val stay = show(runBlocking { PelveZoManager.loadDialog(activity, PelveZoStay.EXIT, "app_exit") }!!, "pelveZo")
            assertEquals(activity.getString(R.string.app_exchange_title_stay, "Other"), stay.text(R.id.tvTitle1).text.toString())
            assertEquals(View.GONE, stay.text(R.id.tvTitle2).visibility)
            stay.text(R.id.tvGet).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(fm.findFragmentByTag("pelveZo"))

            val apply = show(runBlocking { PelveZoManager.loadDialog(activity, PelveZoApply, "apply_exit") }!!, "apply")
            assertEquals(View.VISIBLE, apply.text(R.id.tvTitle2).visibility)
            assertTrue((apply as PelveZoDialog).exchangeType === PelveZoApply)
        } finally {
            server.stop()
        }
    }

    /** J24: the redeem dialog stops loading and starts its ad; close dismisses; back leaves the app. */
    @Test
    fun redeemDialog() {
        val redeem = show(RedeemDialogFragment(), "redeem")
        assertEquals(View.GONE, redeem.requireView().findViewById<View>(R.id.loadingPB).visibility)
        assertTrue(admanager.AdManager.isLoading(ads.RedeemAd.oid) || admanager.AdManager.isLoaded(ads.RedeemAd.oid))
        redeem.requireView().findViewById<View>(R.id.closeIV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fm.findFragmentByTag("redeem"))

        val again = show(RedeemDialogFragment(), "redeem")
        val back = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
        again.requireDialog().dispatchKeyEvent(back)
        assertTrue(activity.isFinishing)
    }

    /** J25: "ok" on the exit dialog finishes the app, "no" only closes it. */
    @Test
    fun exitDialog() {
        val exit = show(ExitAppDialogFragment(), "exit")
        exit.text(R.id.noTV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fm.findFragmentByTag("exit"))
        assertFalse(activity.isFinishing)
        show(ExitAppDialogFragment(), "exit").text(R.id.okTV).performClick()
        assertTrue(activity.isFinishing)
    }

    /** J26: the activation-success dialog closes itself after 2.5 s, or on a tap. */
    @Test
    fun activateSuccessDialogClosesItself() {
        show(ActivateSuccessDialog(), "ok")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400))
        assertTrue(fm.findFragmentByTag("ok") != null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertNull(fm.findFragmentByTag("ok"))
        show(ActivateSuccessDialog(), "tap").requireView().findViewById<View>(R.id.vRoot).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fm.findFragmentByTag("tap"))
    }
}
