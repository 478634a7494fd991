package app.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * Base of the app-exchange and activation dialogs: base.BaseBindingFragment under the hook names these
 * dialogs use (view hooks, then observer hooks).
 */
abstract class BaseBindingFragment<VB : ViewBinding> : base.BaseBindingFragment<VB>() {
    protected open fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB? = null

    protected open fun bindViews() {}
    protected open fun initViews() {}
    protected open fun initObservers() {}

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB? = getViewBinding(inflater, container)

    override fun setupContent() {
        bindViews(); initViews(); initObservers()
    }
}
