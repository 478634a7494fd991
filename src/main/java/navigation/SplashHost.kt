package navigation

/** The activity that hosts the splash: leaves it for the main screen, or routes the launch payload. */
interface SplashHost {
    fun openMain()
    fun openWithData(data: String)
}
