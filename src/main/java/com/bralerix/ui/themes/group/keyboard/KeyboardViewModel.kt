package com.bralerix.ui.themes.group.keyboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralerix.data.model.common.ViewState
import com.bralerix.data.model.pack.KeyboardDetail

/** The keyboard part of a theme pack as the unlock panel shows it (mirrors PackKeyboardViewModel's status). */
class KeyboardViewModel : ViewModel() {
    val mutableUnlockState = MutableLiveData<Int?>()
    val unlockState: LiveData<Int?> = mutableUnlockState
    val mutableThemeDetail = MutableLiveData<ViewState<KeyboardDetail>>()
    val themeDetail: LiveData<ViewState<KeyboardDetail>> = mutableThemeDetail

    /** True while an unlock is under way. */
    fun hasLockedItems() = mutableUnlockState.value == 2
}
