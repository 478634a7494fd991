package listener

/** Callbacks from the DIY keyboard preview to the creator. */
interface DiyPreviewListener {
    fun onPreviewLoaded()
    fun onHidePreview()
    fun onExit()
}
