package utils

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.viewbinding.ViewBinding

object ViewUtils {
    /** Runs [block] after the binding's root has been laid out. */
    fun runOnBinding(binding: ViewBinding, block: () -> Unit) {
        binding.root.post(block)
    }

    fun safeLaunch(launcher: ActivityResultLauncher<Intent>, intent: Intent) = ui.ViewUtils.launch(launcher, intent)
}
