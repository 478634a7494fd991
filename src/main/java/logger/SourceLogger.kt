package logger

import android.os.Bundle
import androidx.core.os.bundleOf

/** Builds the source bundle ("extra_bundle") that SetupKeyboardActivity reports with. */
object SourceLogger {
    fun buildBundle(page: String, source: String, sourceId: String, flag: String, activateSource: String): Bundle =
        bundleOf(
            "name" to page, "source" to source, "key" to sourceId, "type" to flag,
            "activate_source" to activateSource
        )
}
