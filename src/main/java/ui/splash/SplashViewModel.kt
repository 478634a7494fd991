package ui.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import event.Event

/** Splash state: a finished progress (splashFinished, handled once) completes the load. */
class SplashViewModel : ViewModel() {
    val splashFinished = MutableLiveData<Event<Boolean>>()
    val loadCompleted: LiveData<Boolean> =
        Transformations.map(splashFinished) { it.getContentIfNotHandled() == true }
}
