/*
 * Returns the Bundle that ReportBundles.create makes from a name and activation source.
 */
package tracking

import android.os.Bundle
import report.ReportBundles

object SourceLogger {
    fun build(name: String, activateSource: String): Bundle = ReportBundles.create(name, activateSource)
}
