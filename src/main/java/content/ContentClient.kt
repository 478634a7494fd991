package content

import android.content.Context
import com.ikeyboard.theme.galaxy.rainbow.R
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shared fetch and download code for the content server (themes, wallpapers, stickers, sounds,
 * kaomoji, fonts, promotion). Its address is the app setting "content_server_url" (default
 * SharedPreferences), else the string resource content_server_url. Calls block: run them off the
 * main thread (e.g. withContext(Dispatchers.IO)).
 */
object ContentClient {
    const val PREF_SERVER_URL = "content_server_url"

    fun baseUrl(context: Context): String {
        val url = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            .getString(PREF_SERVER_URL, null)
            ?: context.getString(R.string.content_server_url)
        return if (url.endsWith("/")) url else "$url/"
    }

    /** An absolute URL stays; a path is resolved against the server address. */
    fun url(context: Context, path: String): String =
        if (path.startsWith("http://") || path.startsWith("https://")) path else baseUrl(context) + path.trimStart('/')

    @Throws(IOException::class)
    fun fetchText(context: Context, path: String): String {
        val conn = open(context, path)
        try {
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

    @Throws(IOException::class)
    fun fetchJsonArray(context: Context, path: String) = JSONArray(fetchText(context, path))

    @Throws(IOException::class)
    fun fetchJsonObject(context: Context, path: String) = JSONObject(fetchText(context, path))

    /** Downloads a file to dest (through a .part file), reporting progress 0..100. */
    @Throws(IOException::class)
    fun download(context: Context, path: String, dest: File, onProgress: ((Int) -> Unit)? = null): File {
        val conn = open(context, path)
        val part = File(dest.path + ".part")
        try {
            dest.parentFile?.mkdirs()
            val total = conn.contentLengthLong
            var done = 0L
            conn.inputStream.use { input ->
                part.outputStream().use { out ->
                    val buf = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        done += n
                        if (total > 0) onProgress?.invoke((done * 100 / total).toInt())
                    }
                }
            }
            if (!part.renameTo(dest)) throw IOException("cannot move $part to $dest")
            onProgress?.invoke(100)
            return dest
        } finally {
            part.delete()
            conn.disconnect()
        }
    }

    private fun open(context: Context, path: String): HttpURLConnection {
        val conn = URL(url(context, path)).openConnection() as HttpURLConnection
        conn.connectTimeout = 10_000
        conn.readTimeout = 20_000
        if (conn.responseCode != HttpURLConnection.HTTP_OK) {
            val code = conn.responseCode
            conn.disconnect()
            throw IOException("HTTP $code for ${conn.url}")
        }
        return conn
    }
}
