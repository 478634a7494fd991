package anim

/** A wallpaper content view whose animation or playback can be started and stopped. */
interface AnimatedPreview {
    fun start()
    fun stop()
}
