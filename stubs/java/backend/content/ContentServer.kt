// Stand-in for the content server (theme, wallpaper, sticker, sound, kaomoji, font and promotion
// data, and the files the app downloads): serves the files of a catalog folder over HTTP on
// 127.0.0.1. Run `main(folder, port)` for the start command; tests start it on a folder they make.
package backend.content

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress

class ContentServer(private val root: File, port: Int = 0) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port/"

    init {
        val base = root.canonicalFile
        server.createContext("/") { ex ->
            val file = File(base, ex.requestURI.path.trimStart('/')).canonicalFile
            if (ex.requestMethod != "GET" || !file.path.startsWith(base.path + File.separator) || !file.isFile) {
                ex.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1)
            } else {
                val type = if (file.name.endsWith(".json")) "application/json" else "application/octet-stream"
                ex.responseHeaders.add("Content-Type", type)
                ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, file.length())
                ex.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            }
            ex.close()
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

fun main(args: Array<String>) {
    val folder = File(args.getOrElse(0) { "stubs/catalog" })
    val server = ContentServer(folder, args.getOrElse(1) { "8089" }.toInt()).start()
    println("Serving $folder at ${server.url}")
}
