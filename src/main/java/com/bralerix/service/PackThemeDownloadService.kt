/*
 * Downloads theme packs on background threads, one worker per start request, keyed by URL so that
 * one URL is never fetched twice at once. start() packs the name, URL and package into an Intent.
 * onStartCommand checks the extras, claims the URL in the shared running set and asks ThemeManager
 * for the target file. It then runs ContentClient.download, registering the pack on success or
 * deleting the partial file on failure. Progress and the final status go out as local broadcasts
 * carrying the URL, and each worker stops the service only with its own startId.
 */
package com.bralerix.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import config.ThemeManager
import content.ContentClient
import java.util.Collections
import kotlin.concurrent.thread

/**
 * Downloads a theme pack from the content server into the theme registry's download folder and
 * reports progress and status by local broadcast ("url" tells the downloads apart).
 */
class PackThemeDownloadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getStringExtra(EXTRA_URL) ?: return START_NOT_STICKY
        val pkg = intent.getStringExtra(EXTRA_PACKAGE) ?: return START_NOT_STICKY
        // add returns false when the URL is already in running, so a repeated start for an active
        // URL is dropped without any broadcast; isDownloading reads the same set.
        if (!running.add(url)) return START_NOT_STICKY
        val target = ThemeManager.Holder.instance.downloadFile(pkg)
        thread {
            val ok = try {
                ContentClient.download(applicationContext, url, target) { sendProgress(url, it) }
                ThemeManager.Holder.instance.addDownloadedPack(pkg, intent.getStringExtra("name").orEmpty())
                true
            } catch (e: Exception) {
                target.delete()
                false
            }
            // The URL is released before the status broadcast, so a receiver that checks
            // isDownloading on the status sees false and may start the URL again.
            running.remove(url)
            sendStatus(url, if (ok) STATUS_SUCCESS else STATUS_FAILED)
            // stopSelf(startId) stops the service only if no newer start request has arrived, so a
            // worker finishing early does not end the service while a later download still runs.
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    private fun sendProgress(url: String, progress: Int) = send(
        Intent(ACTION_PROGRESS).putExtra(EXTRA_URL, url).putExtra("progress", progress)
    )

    private fun sendStatus(url: String, status: Int) = send(
        Intent(ACTION_STATUS).putExtra(EXTRA_URL, url).putExtra("status", status)
            .putExtra("show_tip", status == STATUS_FAILED)
    )

    private fun send(intent: Intent) = LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)

    companion object {
        const val ACTION_PROGRESS = "com.kikatech.action.PACK_THEME_DOWNLOAD_PROGRESS_CHANGED"
        const val ACTION_STATUS = "com.kikatech.action.PACK_THEME_DOWNLOAD_STATUS_CHANGED"
        const val STATUS_SUCCESS = 1
        const val STATUS_FAILED = 3
        private const val EXTRA_URL = "url"
        private const val EXTRA_PACKAGE = "package_name"

        /** URLs being downloaded now. */
        val running: MutableSet<String> = Collections.synchronizedSet(HashSet())

        fun isDownloading(url: String?) = url != null && url in running

        fun start(context: Context, name: String, url: String, packageName: String) {
            context.startService(
                Intent(context, PackThemeDownloadService::class.java)
                    .putExtra("name", name).putExtra(EXTRA_URL, url).putExtra(EXTRA_PACKAGE, packageName)
            )
        }
    }
}
