package base

import android.os.Bundle
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/**
 * Base of the app's activities: builds the binding through whichever factory the subclass
 * overrides, sets it as content, then runs the setup hooks in the order the subclasses rely on.
 */
abstract class BindingActivity<VB : ViewBinding> : AppCompatActivity() {

    var _binding: VB? = null
    val binding: VB get() = _binding!!
    val realBinding: VB? get() = _binding
    var isActivityDestroyed = false
        private set

    // Binding factories: a subclass overrides one of them.
    protected open fun inflateBinding(): VB? = null
    protected open fun createBinding(): VB? = null
    protected open fun inflateViewBinding(): VB? = null
    protected open fun getViewBinding(): VB? = null

    // Window and status-bar hooks.
    protected open fun initWindow() {}
    protected open fun setupWindow() {}
    protected open fun setupStatusBar() {}
    protected open fun applyStatusBar() {}
    protected open fun initStatusBar() {}
    protected open fun applyWindowStyle() {}
    protected open fun applyStatusBarStyle() {}
    protected open fun onTrialPrompt() {}

    // Setup hooks, run in this order after setContentView.
    protected open fun parseIntent() {}
    protected open fun bindListeners() {}
    protected open fun initViews() {}
    protected open fun setupContent() {}
    protected open fun bindTabs() {}
    protected open fun setupActivateButton() {}
    protected open fun initData() {}
    protected open fun loadSoundData() {}
    protected open fun loadThemeData() {}
    protected open fun observeData() {}
    protected open fun observeViewModel() {}
    protected open fun bindObservers() {}
    protected open fun setupObservers() {}
    protected open fun initObserves() {}

    open fun getPageName(): String = javaClass.simpleName
    open fun getTitleText(): String = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow(); setupWindow(); setupStatusBar(); applyStatusBar(); initStatusBar()
        applyWindowStyle(); applyStatusBarStyle(); onTrialPrompt()
        _binding = inflateBinding() ?: createBinding() ?: inflateViewBinding() ?: getViewBinding()
            ?: throw IllegalStateException("${javaClass.name} builds no binding")
        setContentView(binding.root)
        parseIntent(); bindListeners(); initViews(); setupContent(); bindTabs(); setupActivateButton()
        initData(); loadSoundData(); loadThemeData()
        observeData(); observeViewModel(); bindObservers(); setupObservers(); initObserves()
    }

    fun showToast(@StringRes resId: Int) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    }

    fun showErrorToast(@StringRes resId: Int) = showToast(resId)

    // The binding is kept after onDestroy: some subclasses use it after super.onDestroy().
    override fun onDestroy() {
        isActivityDestroyed = true
        super.onDestroy()
    }
}
