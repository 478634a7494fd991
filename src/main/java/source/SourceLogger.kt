package source

import android.os.Bundle

/** The bundle that tells the keyboard setup where it was entered from. */
object SourceLogger {
    fun createBundle(name: String, source: String): Bundle = Bundle().apply {
        putString("name", name)
        putString("source", source)
    }

    fun buildSourceBundle(name: String, source: String): Bundle = createBundle(name, source)
}
