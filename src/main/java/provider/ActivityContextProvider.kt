package provider

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/** Factory of the preview panel's view model, which is the creator's (activity-scoped) one. */
object ActivityContextProvider {
    fun factory(fragment: Fragment): ViewModelProvider.Factory = factory.createViewModelFactory(fragment.requireActivity())
}
