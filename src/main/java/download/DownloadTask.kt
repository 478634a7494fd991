package download

import android.os.Handler
import android.os.Looper
import com.bralerix.plugin.manager.App
import content.ContentClient
import java.io.File
import kotlin.concurrent.thread

/**
 * Downloads url (absolute, or a path on the content server) to target in the background. A task
 * started for a target that is already downloading joins that download instead of writing the
 * file twice. progress and listener are called on the main thread.
 */
class DownloadTask {
    var url: String? = null
    var target: File? = null
    var progress: ((Int) -> Unit)? = null
    var listener: ((DownloadTask, File?, Boolean) -> Unit)? = null

    fun start() {
        val url = url
        val target = target
        if (url.isNullOrBlank() || target == null) {
            main.post { listener?.invoke(this, target, false) }
            return
        }
        synchronized(running) {
            running[target.path]?.let { it.add(this); return }
            running[target.path] = mutableListOf(this)
        }
        thread(name = "download") {
            var last = -1
            val ok = runCatching {
                ContentClient.download(App.getContext(), url, target) { p ->
                    if (p != last) {
                        last = p
                        main.post { tasks(target).forEach { it.progress?.invoke(p) } }
                    }
                }
            }.isSuccess
            main.post {
                val tasks = synchronized(running) { running.remove(target.path) }.orEmpty()
                tasks.forEach { it.listener?.invoke(it, target, ok) }
            }
        }
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())
        private val running = HashMap<String, MutableList<DownloadTask>>()

        private fun tasks(target: File) = synchronized(running) { running[target.path]?.toList().orEmpty() }
    }
}
