package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding

/** Base of the app-exchange and activation dialogs: view hooks, then observer hooks. */
abstract class BaseBindingFragment<VB : ViewBinding> : DialogFragment() {

    var _binding: VB? = null
    val binding: VB get() = _binding!!

    protected open fun createBinding(inflater: LayoutInflater, container: ViewGroup?): VB? = null
    protected open fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB? = null

    protected open fun bindViews() {}
    protected open fun initViews() {}
    protected open fun initObservers() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = createBinding(inflater, container) ?: getViewBinding(inflater, container)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(); initViews(); initObservers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun showDialog(manager: FragmentManager, tag: String) {
        if (manager.isStateSaved || manager.isDestroyed) return
        show(manager, tag)
    }
}
