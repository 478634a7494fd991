package report

import android.os.Bundle
import androidx.core.os.bundleOf

/** Source bundle handed to keyboard setup for attribution. */
object ReportBundles {
    fun create(name: String, activateSource: String): Bundle =
        bundleOf("name" to name, "activate_source" to activateSource)
}
