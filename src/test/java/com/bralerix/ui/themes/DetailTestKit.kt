package com.bralerix.ui.themes

import android.content.Context
import android.content.Intent
import android.os.Looper
import backend.content.ContentServer
import com.bralerix.service.PackThemeDownloadService
import com.kk.adpack.AdPack
import content.ContentClient
import java.io.File
import java.nio.file.Files
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared setup of the detail area's tests: a catalog served by the content-server stand-in. */
object DetailTestKit {
    val app get() = RuntimeEnvironment.getApplication()

    /** Serves a catalog made of the given files (path to text) plus files/<name>.zip downloads. */
    fun serve(files: Map<String, String>, zips: List<String>): ContentServer {
        val dir = Files.createTempDirectory("catalog").toFile()
        files.forEach { (path, text) -> File(dir, path).apply { parentFile!!.mkdirs() }.writeText(text) }
        zips.forEach { File(dir, "files/$it.zip").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(30000)) }
        val server = ContentServer(dir).start()
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString(ContentClient.PREF_SERVER_URL, server.url).commit()
        AdPack.showMillis = 0
        return server
    }

    fun waitUntil(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /** Runs the download the page asked for; returns the url it was given. */
    fun runDownload(): String? {
        var service: Intent? = null
        waitUntil { shadowOf(app).nextStartedService?.also { service = it } != null }
        Robolectric.buildService(PackThemeDownloadService::class.java, service).create().startCommand(0, 1)
        return service!!.getStringExtra("url")
    }
}
