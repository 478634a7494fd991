/*
 * Tests the crop package's saveBitmap helper and ImageCropActivity under Robolectric. saveBitmap
 * writes a bitmap under the cache's images folder and returns a content Uri of the app's file
 * provider, or null when the write fails. decode() reads such a Uri back through the content
 * resolver. The activity takes a source Uri and the ViewportRatio extra, crops to that ratio and
 * returns the result as a Uri in its result intent.
 */
package com.bralerix.tortaren.crop

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.ikeyboard.theme.galaxy.rainbow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testkit.resetStaticCaches
import testkit.waitUntil
import tortaren.crop.saveBitmap

@RunWith(RobolectricTestRunner::class)
class ImageCropActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetStaticCaches()

    /**
     * Throws a NullPointerException when the resolver cannot open the Uri.
     */
    private fun decode(uri: Uri): Bitmap = app.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }

    @Test
    fun savedBitmapIsSharedAsAContentUriOfTheProvider() {
        val bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val uri = saveBitmap(app, bitmap)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.ikeyboard.theme.galaxy.rainbow.provider.files", uri.authority)
        val back = decode(uri)
        assertEquals(30, back.width)
        // Pixel (5, 5) lies inside the 30x20 image, so red surviving the round trip shows that the
        // pixel data comes back and not only the size.
        assertEquals(Color.RED, back.getPixel(5, 5))
    }

    @Test
    fun failedSaveGivesNull() {
        // A file where the images folder belongs makes the write fail.
        java.io.File(app.cacheDir, "images").apply { deleteRecursively(); writeText("x") }
        assertNull(saveBitmap(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun applyReturnsTheImageCroppedToTheViewportRatio() {
        // A 300x100 blue source cropped with ViewportRatio 1f must come back about square: width
        // and height may differ by at most 2 pixels, and the height cannot exceed the source's
        // 100.
        val source = saveBitmap(app, Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        val intent = ImageCropActivity.createIntent(app, source).putExtra("ViewportRatio", 1f)
        val activity = Robolectric.buildActivity(ImageCropActivity::class.java, intent).setup().get()
        // Apply is clicked only once the crop view has a drawable, that is, once the source has
        // loaded.
        waitUntil { activity.findViewById<android.widget.ImageView>(R.id.crop_view).drawable != null }
        activity.findViewById<android.view.View>(R.id.btn_apply).performClick()
        waitUntil { activity.isFinishing }
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val cropped = decode(result.resultIntent.data!!)
        assertTrue("${cropped.width}x${cropped.height}", Math.abs(cropped.width - cropped.height) <= 2)
        assertTrue(cropped.height <= 100)
    }

    @Test
    fun pageWithoutAnImageCloses() {
        val crashes = ArrayList<Throwable>()
        val handler = Thread.currentThread().uncaughtExceptionHandler
        // Exceptions reaching the current thread's uncaught handler are collected instead of
        // ending the test, and the earlier handler is restored before the list is checked to be
        // empty.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        // create() alone suffices: with a null Uri the page is already finishing after onCreate.
        val activity = Robolectric.buildActivity(ImageCropActivity::class.java, ImageCropActivity.createIntent(app, null)).create().get()
        assertTrue(activity.isFinishing)
        // Nor does an image that cannot be read crash the page: it closes.
        val unreadable = Robolectric.buildActivity(ImageCropActivity::class.java,
            ImageCropActivity.createIntent(app, Uri.fromFile(java.io.File(app.cacheDir, "none.png")))).setup().get()
        waitUntil { unreadable.isFinishing }
        Thread.currentThread().uncaughtExceptionHandler = handler
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
