package ext

import androidx.lifecycle.Observer

/** An observer that hands each value to the block. */
class ObserverAdapter<T>(private val block: (T) -> Unit) : Observer<T> {
    override fun onChanged(t: T) = block(t)
}
