/*
 * Writes a bitmap to a file and returns a FileProvider content Uri for it, or logs any exception
 * and returns null.
 */
package tortaren.crop

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import utils.BitmapFileUtils
import utils.ErrorLogger

fun saveBitmap(context: Context, bitmap: Bitmap): Uri? {
    return try {
        val image = BitmapFileUtils.saveToFile(context, bitmap)
        FileProvider.getUriForFile(
            context,
            "com.ikeyboard.theme.galaxy.rainbow.provider.files", image
        )
    } catch (e: Exception) {
        ErrorLogger.log(e)
        null
    }
}
