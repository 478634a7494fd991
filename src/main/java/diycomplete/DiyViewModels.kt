package diycomplete

import androidx.activity.ComponentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Factory of the DIY complete page's save view model, built with the application context. */
object AppViewModelFactory {
    fun create(activity: ComponentActivity): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = SaveViewModel(activity.applicationContext) as T
    }
}

/** Hands an event's content to [action]: mode 1 once per event, otherwise every time it is posted. */
class ObserverAdapter<T>(private val action: (T) -> Unit, private val mode: Int) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        val content = if (mode == 1) value.getContentIfNotHandled() ?: return else value.peekContent()
        action(content)
    }
}
