package logging

/** Ad debug-log switch and tag. */
object AdLog {
    var enabled = true
    var tag = "AdLog"
}
