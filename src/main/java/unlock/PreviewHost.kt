package unlock

import ads.AdBanner
import ads.PageType
import preview.PageHelper

/** The unlock sheet's view side, under the name the britenix popup uses. */
typealias PreviewCallback = preview.PreviewCallback

/**
 * Owner of the unlock sheet shown by the britenix popup. The sheet drives it through
 * preview.PreviewHost: its ad button shows [pageType]'s rewarded ad, its download button asks for
 * the unlock (a download once unlocked), its apply button opens the try-out.
 */
interface PreviewHost : preview.PreviewHost {
    val pageType: PageType
    val adHelper: AdBanner
    fun getTitleText(): String
    fun onGroupSelected(groupName: String)
    fun onUnlockClick()
    fun openTryout()

    override fun pageHelper(): PageHelper? = PageHelper(pageType.oid, this)
    override fun adBanner(): AdBanner? = adHelper
    override fun label(): CharSequence? = getTitleText()
    override fun pageType(): preview.PreviewHost.Opener? = preview.PreviewHost.Opener { openTryout() }
    override fun download() = onUnlockClick()
}
