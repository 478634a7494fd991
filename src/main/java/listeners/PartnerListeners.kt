package listeners

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.DownloadListener
import com.bralerix.ui.PartnerWebPageActivity

/** Exit dialog choice on the partner page: leave finishes it, stay resumes the countdown. */
class ExitDialogCallback(private val activity: PartnerWebPageActivity) {
    fun onExit() = activity.finish()

    fun onStay() = activity.timeManager.setPaused(false)
}

/** Hands a download from the partner page to the system. */
class WebDownloadListener(private val activity: PartnerWebPageActivity) : DownloadListener {
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
        }
    }
}
