package factory

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import createtheme.DiyPreviewViewModel

/** Builds the DIY creator's view model with the application context. */
fun createViewModelFactory(activity: ComponentActivity): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = DiyPreviewViewModel(activity.applicationContext) as T
}
