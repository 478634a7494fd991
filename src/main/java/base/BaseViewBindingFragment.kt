package base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * Base of the app's view-binding fragments: onCreateView builds the binding through whichever
 * factory the subclass overrides; onViewCreated runs the view hooks, then the observer hooks.
 */
abstract class BaseViewBindingFragment<VB : ViewBinding> : Fragment() {

    var _binding: VB? = null
    open val binding: VB get() = _binding!!
    val realBinding: VB? get() = _binding
    open val viewBinding: VB get() = _binding!!
    val viewBindingOrNull: VB? get() = _binding

    private val handler = Handler(Looper.getMainLooper())

    /** Child page (tab type) asked for by the host; handed to scrollToTabType once the view exists. */
    open var pendingPage: Int = -1
        set(value) {
            field = value
            if (value >= 0 && _binding != null) consumePendingPage()
        }

    // Binding factories: a subclass overrides one of them.
    protected open fun createBinding(inflater: LayoutInflater, container: ViewGroup?): VB? = null
    protected open fun createViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB? = null
    protected open fun inflateBinding(inflater: LayoutInflater, parent: ViewGroup?): VB? = null
    protected open fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB? = null

    // View hooks, then observer hooks.
    protected open fun initViews() {}
    protected open fun initView() {}
    protected open fun setupViews() {}
    protected open fun setupRecyclerView() {}
    protected open fun initObservers() {}
    protected open fun setupObservers() {}
    protected open fun observeViewModel() {}
    protected open fun observeViewModels() {}
    protected open fun observeData() {}

    open fun onVisibilityChanged(visible: Boolean) {}
    open fun scrollToTabType(type: Int) {}

    fun runDelayed(r: Runnable, delayMillis: Long) {
        handler.postDelayed(r, delayMillis)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = createBinding(inflater, container) ?: createViewBinding(inflater, container)
            ?: inflateBinding(inflater, container) ?: getViewBinding(inflater, container)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(); initView(); setupViews(); setupRecyclerView()
        initObservers(); setupObservers(); observeViewModel(); observeViewModels(); observeData()
        if (pendingPage >= 0) consumePendingPage()
    }

    private fun consumePendingPage() {
        val page = pendingPage
        pendingPage = -1
        scrollToTabType(page)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        onVisibilityChanged(!hidden)
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) onVisibilityChanged(true)
    }

    override fun onPause() {
        super.onPause()
        if (!isHidden) onVisibilityChanged(false)
    }

    // Subclass code runs before super, so the binding is cleared after it.
    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
        _binding = null
    }
}
