/*
 * Load phases: in progress, finished with data, or failed.
 */
package state

enum class LoadState { LOADING, SUCCESS, ERROR }
