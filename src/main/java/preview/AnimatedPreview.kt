package preview

/** A wallpaper preview view that can start its animation (same role as anim.AnimatedPreview). */
interface AnimatedPreview {
    fun start()
}
