package diyads

import ad.PageType
import admanager.AdManager
import android.app.Activity
import android.view.ViewGroup

/** A full-screen placement of the DIY creator; a show asked before the ad is loaded waits for the next resume. */
abstract class DiyPageAd(override val oid: String) : PageType {
    private var pending = false

    override fun show(activity: Activity) {
        pending = !AdManager.show(activity, oid, rewarded)
    }

    fun showAdOnReady(activity: Activity) {
        if (pending && AdManager.isLoaded(oid)) show(activity) else load(activity)
    }
}

object DiyEnterAd : DiyPageAd("diy_enter")
object DiyExitAd : DiyPageAd("diy_exit")
object DiySaveAd : DiyPageAd("diy_save")
object DiyCompleteAd : DiyPageAd("diy_complete")
object DiyNativeAd : DiyPageAd("diy_native")
object DiyUnlockAd : DiyPageAd("diy_unlock") {
    override val rewarded get() = true
}

/** The creator's banner, shown in the container bound on each resume. */
object DiyBannerAd {
    private const val OID = "diy_banner"
    private var container: ViewGroup? = null

    fun bindContainer(container: ViewGroup, activity: Activity) {
        this.container = container
    }

    fun showAdOnReady(activity: Activity) {
        container?.takeIf { it.context === activity }?.let { AdManager.showBanner(it, OID) }
    }
}
