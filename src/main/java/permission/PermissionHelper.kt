/*
 * Tells the callback whether a pack wallpaper may be written. The answer is true at once on API 29
 * and above, or when write-storage is already granted; otherwise the callback gets the user's
 * answer to a system permission request.
 */
package permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import wallpaper.detail.PermissionCallback

/** Storage permission before a pack wallpaper is written (needed below Android 10 only). */
object PermissionHelper {
    private const val PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE

    fun requestPermission(fragment: Fragment, callback: PermissionCallback) {
        val context = fragment.requireContext()
        if (Build.VERSION.SDK_INT >= 29 ||
            ContextCompat.checkSelfPermission(context, PERMISSION) == PackageManager.PERMISSION_GRANTED
        ) {
            callback.onResult(true)
            return
        }
        // The registration takes no lifecycle owner, so it can be made at click time; launch shows
        // the request, and the callback receives the granted flag.
        fragment.requireActivity().activityResultRegistry
            .register("wallpaper_permission", ActivityResultContracts.RequestPermission()) { callback.onResult(it) }
            .launch(PERMISSION)
    }
}
