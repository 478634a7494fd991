package nativestyle

import com.ikeyboard.theme.galaxy.rainbow.R
import nativeconfig.NativeAdOptions

/** Native-ad layouts by style key; "200" is the default. */
object NativeAdStyles {
    val optionsByStyle: MutableMap<String, NativeAdOptions> = hashMapOf(
        "200" to NativeAdOptions(NativeAdOptions.ViewIds(R.layout.native_ad_item, R.id.adTitle))
    )
}
