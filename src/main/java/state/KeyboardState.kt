package state

/** Run-time state of the keyboard window. */
object KeyboardState {
    @JvmStatic
    var floatMode = false

    @JvmStatic
    fun isFloatMode() = floatMode
}
