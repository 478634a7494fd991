/*
 * Forwards a fragment's page-show report to PageTracker under the given page name.
 */
package app.report

import androidx.fragment.app.Fragment
import track.PageTracker

object PageReporter {
    fun report(fragment: Fragment, page: String) = PageTracker.reportPageShow(fragment, page)
}
