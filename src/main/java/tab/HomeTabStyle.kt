package tab

object HomeTabStyle {
    /** Text sizes in sp of the home category tabs: selected, unselected. */
    val tabTextSizes = floatArrayOf(18f, 14f)
}
