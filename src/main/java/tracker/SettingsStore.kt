package tracker

import analytics.Analytics
import com.bralerix.plugin.track.TrackSpec

/** The leave actions of the DIY creator, told apart in its exit events. */
abstract class ExitAction(val name: String)

/** Left with system back while nothing was changed. */
object ExitCancelAction : ExitAction("back")

/** Per-session analytics state of the DIY creator and its exit events. */
object SettingsStore {
    var backgroundName = ""
    var buttonName = ""
    var effectName = ""
    var soundName = ""
    var pageName = ""
    var fontPosition = 0
    val clickedItems = mutableListOf<String>()
    val shownTabs = mutableSetOf<String>()
    val selectedItems = mutableListOf<String>()

    fun trackSpec(): TrackSpec = TrackSpec().apply {
        pageName = this@SettingsStore.pageName
        putExtra("background", backgroundName).putExtra("button", buttonName)
            .putExtra("effect", effectName).putExtra("sound", soundName)
            .putExtra("font", fontPosition.toString())
    }

    fun trackCancel(spec: TrackSpec, selected: List<String>, action: ExitAction) {
        spec.putExtra("selected", selected.joinToString(","))
        report("exit_${action.name}", spec)
    }

    fun trackBack(spec: TrackSpec, action: ExitAction) = report("exit_${action.name}", spec)

    private fun report(action: String, spec: TrackSpec) =
        Analytics.logEvent(null, "diy_theme_page", action, track.TrackUtils.toExtra(spec))
}
