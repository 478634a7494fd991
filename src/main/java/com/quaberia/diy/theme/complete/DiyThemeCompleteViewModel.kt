/*
 * Unlocks the theme's locked parts one at a time through the rewarded unlock ad, then saves the
 * theme. loadUnlockItems builds unlockItems from the type codes 0..4 missing from the free list.
 * saveTheme marks the first item not yet unlocked as loading and shows or loads the ad; with none
 * left, it saves completeTheme through SaveViewModel between progress 0 and 100. collectSaveEvents
 * closes the loop: a rewarded unlockResult calls saveTheme again, and an unrewarded one shows the
 * save error. completeTheme must be set before the final call, or only errorEvent is posted.
 */
package com.quaberia.diy.theme.complete

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import admanager.AdManager
import diycomplete.SaveViewModel
import com.bralerix.model.CustomTheme2
import com.quaberia.diy.theme.complete.model.DiyCompleteTheme
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import themeapply.ThemeState
import diycomplete.Event
import diycomplete.AppViewModelFactory

/** A locked part of the theme (type code as in DiyCompleteTheme.unlockedTypes). */
class UnlockItem(val type: Int, var hasUnlocked: Boolean = false, var hasLoading: Boolean = false)

/**
 * The DIY complete page: lists the theme's locked parts, unlocks them one by one with the rewarded
 * ad (diyads.AdManager2), then saves the theme.
 */
class DiyThemeCompleteViewModel : ViewModel() {
    /**
     * Set true by saveTheme once an unlock ad is requested.
     */
    var isPendingProcessingClose = false
    var completeTheme: DiyCompleteTheme? = null
    val unlockItems = MutableLiveData<List<UnlockItem>>()
    /**
     * Unlocked type codes as strings in insertion order; the set drops duplicates, and saveTheme
     * hands it to SaveViewModel.save.
     */
    val unlockIds: MutableSet<String> = linkedSetOf()
    var unlockAd: UnlockItem? = null
    var unlockSource = 0
    val isShowUnlockToast = MutableLiveData<Event<Boolean>>()
    val unlockResult = MutableLiveData<Event<Pair<Int, Boolean>>>()
    val isInShowingProgress = MutableLiveData<Boolean>()
    val unlockStarted = MutableLiveData<Event<Boolean>>()
    val errorEvent = MutableLiveData<Event<Boolean>>()
    val progressEvent = MutableLiveData<Int>()
    val dialogEvent = MutableLiveData<Event<Boolean>>()
    val saveEvent = MutableLiveData<Event<ThemeState>>()

    fun loadUnlockItems(context: Context, theme: CustomTheme2, diyTheme: DiyCompleteTheme) {
        // A null list gives no free parts, so all five are locked; with "0,2" the items are 1, 3
        // and 4.
        val free = diyTheme.unlockedTypes?.split(",").orEmpty()
        // A part is already unlocked when SettingsStore.unlockedIds holds its type code as a
        // string.
        val items = (0..4).filter { it.toString() !in free }
            .map { UnlockItem(it, hasUnlocked = it.toString() in diycomplete.SettingsStore.unlockedIds) }
        items.filter { it.hasUnlocked }.forEach { unlockIds.add(it.type.toString()) }
        unlockItems.value = items
    }

    /**
     * An empty list counts as all unlocked.
     */
    fun unlocked() = unlockItems.value.orEmpty().all { it.hasUnlocked }

    /**
     * Clears the loading flag, forgets the pending item and hides the dialog.
     */
    fun cancelPendingUnlock() {
        unlockAd?.hasLoading = false
        unlockAd = null
        dialogEvent.value = Event(false)
    }

    /** Asks the unlock ad for the next locked part; with none left, saves the theme. */
    fun saveTheme(activity: DiyThemeCompleteActivity): Job = viewModelScope.launch {
        // Items keep type order, so the lowest locked type is asked for first.
        val next = unlockItems.value.orEmpty().firstOrNull { !it.hasUnlocked }
        if (next != null) {
            unlockAd = next
            next.hasLoading = true
            isPendingProcessingClose = true
            dialogEvent.value = Event(true)
            if (AdManager.isLoaded(diyads.AdManager2.OID)) diyads.AdManager2.showAd(activity) else diyads.AdManager2.loadAd(activity)
            // The save stops here and goes on only when an unlockResult arrives.
            return@launch
        }
        val theme = completeTheme
        if (theme == null) {
            errorEvent.value = Event(true)
            return@launch
        }
        progressEvent.value = 0
        // Scoped to the activity, so each call gets the same SaveViewModel.
        val saver = ViewModelProvider(activity, AppViewModelFactory.create(activity))[SaveViewModel::class.java]
        val state = saver.save(theme, unlockIds)
        progressEvent.value = 100
        // A null state from the saver is reported as an error.
        if (state == null) errorEvent.value = Event(true) else saveEvent.value = Event(state)
    }
}

/** After each unlock ad: a rewarded one goes on with the save, an unrewarded one stops it. */
fun DiyThemeCompleteActivity.collectSaveEvents() {
    val viewModel = ViewModelProvider(this)[DiyThemeCompleteViewModel::class.java]
    viewModel.unlockResult.observe(this) { event ->
        val (_, rewarded) = event.getContentIfNotHandled() ?: return@observe
        // When rewarded, saveTheme asks for the next item still not unlocked, or saves when none
        // is left.
        if (rewarded) viewModel.saveTheme(this) else showSaveError()
    }
}
