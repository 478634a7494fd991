/*
 * Base fragment that creates its view binding in onCreateView, then in onViewCreated calls
 * setupListeners before observeViewModels, so subclasses wire their views before observing data.
 */
package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/** Inflates the binding, then runs setupListeners and observeViewModels once the view exists. */
abstract class BaseViewBindingFragment<VB : ViewBinding> : Fragment() {
    private var _binding: VB? = null
    /**
     * Throws a NullPointerException when read before onCreateView has set the backing field.
     */
    val binding: VB get() = _binding!!

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB
    open fun setupListeners() {}
    open fun observeViewModels() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = getViewBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        observeViewModels()
    }
}
