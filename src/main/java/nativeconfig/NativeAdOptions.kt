/*
 * Describes one native-ad style: a layout and the ids of the views inside it.
 */
package nativeconfig

/** Layout and view ids of one native-ad style. */
class NativeAdOptions(val viewBinding: ViewIds) {
    /**
     * Only the layout and title ids are required; the others default to 0, which is Android's null
     * resource id and names no view.
     */
    class ViewIds(
        val layoutId: Int,
        val titleTextViewId: Int,
        val bodyTextViewId: Int = 0,
        val iconImageViewId: Int = 0,
        val mediaContentViewGroupId: Int = 0,
        val callToActionButtonId: Int = 0,
        val advertiserTextViewId: Int = 0,
        val optionsContentViewGroupId: Int = 0
    )
}
