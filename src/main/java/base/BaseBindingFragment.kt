/*
 * A DialogFragment base that takes its binding from createBinding, falling back to inflateBinding,
 * and runs four setup hooks in a fixed order once the view exists. The binding lives only between
 * onCreateView and onDestroyView.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding

/** Base of the binding dialogs: content and listener hooks, or view then observer hooks. */
abstract class BaseBindingFragment<VB : ViewBinding> : DialogFragment() {

    var _binding: VB? = null
    val binding: VB get() = _binding!!
    /**
     * Null-safe access for code that may run after the view is gone, where binding would throw.
     */
    val realBinding: VB? get() = _binding

    protected open fun createBinding(inflater: LayoutInflater, container: ViewGroup?): VB? = null
    protected open fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB? = null

    protected open fun setupContent() {}
    protected open fun bindListeners() {}
    protected open fun setupViews() {}
    protected open fun observeViewModel() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // createBinding is tried first; if both hooks return null, the fragment has no view and
        // binding would throw.
        _binding = createBinding(inflater, container) ?: inflateBinding(inflater, container)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupContent(); bindListeners(); setupViews(); observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /** show(manager, tag) that does nothing once the manager has saved its state. */
    fun showDialog(manager: FragmentManager, tag: String) {
        // Also skipped for a destroyed manager; a commit after the state is saved throws
        // IllegalStateException.
        if (manager.isStateSaved || manager.isDestroyed) return
        show(manager, tag)
    }
}
