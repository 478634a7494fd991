/*
 * Drives the puzzle wallpaper editor under Robolectric through its main flows: picking and
 * cropping a photo into a tapped slot, saving the rendered canvas, closing with and without a
 * template, and unlocking through the reward sheet before applying. Each test builds the activity
 * with a story template whose slot count it chooses, idles the main looper, and then reads results
 * from the activity's PuzzleWallpaperViewModel. That model comes from ViewModelProvider, so it is
 * the same instance the activity uses. The shadow captures each started activity, and its result
 * is fed back with receiveResult in the order pick, then crop.
 */
package com.bralerix.ui.puzzle.create

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import org.robolectric.RuntimeEnvironment
import com.bralerix.tortaren.crop.ImageCropActivity
import com.bralerix.ui.maker.PhotoMakerViewContainer
import com.bralerix.ui.maker.data.InsStoryTemplate
import com.ikeyboard.theme.galaxy.rainbow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testkit.resetStaticCaches
import testkit.waitUntil
import puzzle.PuzzleWallpaperViewModel
import tortaren.crop.saveBitmap

@RunWith(RobolectricTestRunner::class)
class PuzzleWallpaperActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetStaticCaches()

    /**
     * Builds the editor with a template of the given slot count; the trailing idle runs work the
     * setup posted to the main thread, so views and the view model are ready when the caller
     * looks.
     */
    private fun open(slots: Int = 2): PuzzleWallpaperActivity {
        val intent = Intent(app, PuzzleWallpaperActivity::class.java)
            .putExtra("extra_from_story_template", InsStoryTemplate("t1", null, null, slots))
        return Robolectric.buildActivity(PuzzleWallpaperActivity::class.java, intent).setup().get().also {
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * ViewModelProvider on the activity returns the instance the activity already holds, so
     * assertions read its live state and not a fresh model.
     */
    private fun viewModel(activity: PuzzleWallpaperActivity) = ViewModelProvider(activity)[PuzzleWallpaperViewModel::class.java]

    /**
     * Sizes the maker to 560x1000, the same 0.56 width-to-height as the canvas, and sends one
     * ACTION_UP at the horizontal middle; y is a fraction of the height, so 0.75 lands at pixel
     * 750. Only the up event is sent, so the tap has to register on it alone.
     */
    private fun tapSlot(maker: PhotoMakerViewContainer, y: Float) {
        maker.measure(View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        maker.layout(0, 0, 560, 1000)
        val now = SystemClock.uptimeMillis()
        maker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 280f, y * 1000, 0))
    }

    @Test
    fun tappedSlotGetsThePickedAndCroppedPhoto() {
        val activity = open()
        val maker = activity.findViewById<PhotoMakerViewContainer>(R.id.makerView)
        // With two slots, 0.75 of the height falls in the lower slot, which is why only the second
        // layer gets the bitmap below.
        tapSlot(maker, 0.75f)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        val photo = Uri.parse("content://picked/photo")
        // Returning the picked URI is what makes the activity start the crop step, so the next
        // nextStartedActivityForResult is the crop intent.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ImageCropActivity::class.java.name, crop.intent.component?.className)
        assertEquals(photo, crop.intent.data)
        // Slot shape on the 9:16 canvas: 0.88 wide, 0.44 high.
        assertEquals(0.88f * 0.56f / 0.44f, crop.intent.getFloatExtra("ViewportRatio", 0f), 0.01f)
        // The crop result is a real 20x10 green bitmap saved to a URI, so the width and one
        // pixel's color can prove the layer holds exactly this image.
        val cropped = saveBitmap(app, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) })
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().setData(cropped))
        // The cropped image is loaded off the click path, so the test polls until some layer has a
        // bitmap.
        waitUntil { viewModel(activity).layers.value!!.any { it.bitmap != null } }
        // Destructuring takes the first two layers: the top one stays empty, and the bottom one
        // holds the crop.
        val (top, bottom) = viewModel(activity).layers.value!!
        assertEquals(null, top.bitmap)
        assertEquals(20, bottom.bitmap!!.width)
        assertEquals(Color.GREEN, bottom.bitmap!!.getPixel(1, 1))
    }

    @Test
    fun savePutsTheRenderedWallpaperInAContentUri() {
        // One slot and no photo: saving still renders the empty canvas.
        val activity = open(1)
        activity.findViewById<View>(R.id.tvSave).performClick()
        val vm = viewModel(activity)
        // Saving finishes asynchronously; once the URI is set, the loading overlay must be hidden
        // again.
        waitUntil { vm.savedWallpaperUri.value != null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.flLoading).visibility)
        val saved = app.contentResolver.openInputStream(vm.savedWallpaperUri.value!!)!!.use { android.graphics.BitmapFactory.decodeStream(it) }
        assertEquals(util.ScreenInfo.widthPixels, saved.width)
        // The height is the width over 0.56, truncated by toInt; for a 1080-pixel-wide screen that
        // gives 1928.
        assertEquals((util.ScreenInfo.widthPixels / 0.56).toInt(), saved.height)
    }

    @Test
    fun pageWithoutTemplateCloses() {
        // With no template extra at all, setup alone must leave the activity finishing.
        val activity = Robolectric.buildActivity(PuzzleWallpaperActivity::class.java, Intent(app, PuzzleWallpaperActivity::class.java)).setup().get()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closeAsksFirstAndQuitFinishes() {
        val activity = open()
        // Close does not finish directly; it shows the QuitDialog first.
        activity.findViewById<View>(R.id.ivClose).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("QuitDialog") as DialogFragment
        val alert = dialog.dialog as AlertDialog
        val message = alert.findViewById<android.widget.TextView>(android.R.id.message)!!.text as android.text.Spanned
        assertEquals(activity.getString(R.string.puzzle_wallpaper_exit_dialog_text), message.toString())
        // single() fails unless the message carries exactly one ForegroundColorSpan.
        val span = message.getSpans(0, message.length, android.text.style.ForegroundColorSpan::class.java).single()
        assertEquals(activity.getColor(R.color.native4_content_desc_text_color), span.foregroundColor)
        // The negative button is the quit choice that finishes the page.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unlockByRewardSavesAndApplyOpensTheResultPage() {
        val activity = open(1)
        // Back press reaches the same QuitDialog as the close button; here its positive button
        // leads on to the unlock sheet instead of quitting.
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val alert = (activity.supportFragmentManager.findFragmentByTag("QuitDialog") as DialogFragment).dialog as AlertDialog
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("UnlockSheetFragment") as DialogFragment
        sheet.requireView().findViewById<View>(R.id.btnUnlockAd).performClick()
        // Advances the main looper clock by two seconds, so delayed work queued after the ad
        // button runs before unlocked is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val vm = viewModel(activity)
        assertTrue(vm.unlocked)
        val apply = sheet.requireView().findViewById<View>(R.id.btnApply)
        // The apply button shows later than the unlock flag, so it is polled; the saved URI is
        // expected to be set by then.
        waitUntil { apply.visibility == View.VISIBLE }
        apply.performClick()
        val result = shadowOf(activity).nextStartedActivity
        assertEquals(com.bralerix.ui.puzzle.result.PuzzleWallpaperResultActivity::class.java.name, result.component?.className)
        assertEquals(vm.savedWallpaperUri.value, result.getParcelableExtra<Uri>("key_make_result_uri"))
        // The unlocked flag reaches the result page inside the TrackSpec attached to the intent,
        // as the string "true".
        assertEquals("true", com.bralerix.plugin.track.TrackSpec.from(result)!!.getExtra("unlocked"))
        assertTrue(activity.isFinishing)
    }
}
