package com.bralerix.tortaren

import admanager.AdManager
import kotlinx.coroutines.delay
import placement.PurchaseManager

/** Waits while the unlock ad loads, then shows it; returns false when the load stops without an ad. */
suspend fun purchaseCoroutine(activity: DiyThemeSaveActivity): Boolean {
    while (!PurchaseManager.isAdReady()) {
        if (AdManager.find(PurchaseManager.placementId)?.isLoading() != true) return false
        delay(100)
    }
    if (activity.isFinishing) return false
    return PurchaseManager.showAd(activity)
}
