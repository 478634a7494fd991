package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding

/** A sheet dialog: inflates its binding, then reads its arguments and binds its actions. */
abstract class BasePageFragment<VB : ViewBinding> : DialogFragment() {
    private var _binding: VB? = null
    val binding: VB get() = _binding!!

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB
    open fun applyArguments() {}
    open fun bindActions() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = inflateBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyArguments()
        bindActions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /** show(manager, tag) that does nothing once the manager has saved its state. */
    fun showDialog(manager: FragmentManager, tag: String) {
        if (manager.isStateSaved || manager.isDestroyed) return
        show(manager, tag)
    }
}
