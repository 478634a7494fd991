/*
 * The three states of a load: in progress, done, or failed.
 */
package app.state

enum class LoadState { LOADING, SUCCESS, FAILED }
