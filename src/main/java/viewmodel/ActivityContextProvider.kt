package viewmodel

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import diysave.SaveViewModel

/** Factory of the DIY part-save page's view model, built with the application context. */
object ActivityContextProvider {
    fun factory(activity: ComponentActivity): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = SaveViewModel(activity.applicationContext) as T
    }
}
