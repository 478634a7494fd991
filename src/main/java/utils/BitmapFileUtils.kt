/*
 * Saves bitmaps as PNG files in the app cache and logs exceptions with their stack trace.
 */
package utils

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import java.io.File
import java.io.FileOutputStream

/** Writes bitmaps under cacheDir/images, the folder the FileProvider paths share. */
object BitmapFileUtils {
    fun saveToFile(context: Context, bitmap: Bitmap): File {
        val dir = File(context.cacheDir, "images").apply { mkdirs() }
        // The file is named by the current milliseconds, so a time of 1000 gives image_1000.png.
        val file = File(dir, "image_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use {
            // A false result from compress becomes an exception, and use still closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) throw IllegalStateException("compress failed")
        }
        return file
    }
}

object ErrorLogger {
    fun log(e: Exception) {
        Log.e("ErrorLogger", e.message, e)
    }
}
