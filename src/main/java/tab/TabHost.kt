/*
 * Declares one query that returns the current tab as an integer.
 */
package tab

interface TabHost {
    fun getCurrentTab(): Int
}
