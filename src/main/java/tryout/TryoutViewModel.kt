package tryout

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralerix.data.model.Multiple
import com.bralerix.plugin.manager.App
import com.bralerix.plugin.track.TrackSpec
import event.Event

/** Rows and activation state of the tryout page; the page writes one name and observes the other. */
class TryoutViewModel : ViewModel() {
    val items = MutableLiveData<List<Multiple>>()
    val itemsData: LiveData<List<Multiple>> = items
    val diyEvent = MutableLiveData<Event<Boolean>>()
    val diyShowEvent: LiveData<Event<Boolean>> = diyEvent
    /** Whether opening the page applied its theme. */
    val activated = MutableLiveData<Boolean>()
    /** [activated], told only once the keyboard is set up: before that the page keeps its own preview. */
    val previewState: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(activated) { if (!helper.NetworkHelper.needsKeyboardSetup(App.getContext())) value = it }
    }

    /** Logs a tryout_page event with the theme and source the page was opened with. */
    fun logShow(intent: Intent, action: String) {
        val params = analytics.TrackUtils.commonParams(App.getContext())
        params["key"] = intent.getStringExtra("key_package_name")
        params["source"] = intent.getStringExtra("key_source")
        params["type"] = intent.getIntExtra("key_tryout_type", 1).toString()
        TrackSpec.from(intent)?.let { params["page"] = it.pageName }
        analytics.AnalyticsTracker.track("tryout_page", action, params)
    }
}
