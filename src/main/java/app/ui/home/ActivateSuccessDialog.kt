/*
 * A full-screen transparent dialog fragment that closes itself 2.5 seconds after its observers are
 * set up, or earlier when its root view is tapped.
 */
package app.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.base.BaseBindingFragment
import com.ikeyboard.theme.galaxy.rainbow.R
import com.ikeyboard.theme.galaxy.rainbow.databinding.DialogActivateSuccessBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ActivateSuccessDialog : BaseBindingFragment<DialogActivateSuccessBinding>() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogActivateSuccessBinding {
        return DialogActivateSuccessBinding.inflate(inflater, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FullscreenTransparentDialog)
    }

    override fun initObservers() {
        // 2.5 秒后自动关闭
        lifecycleScope.launch {
            delay(2500L)
            // lifecycleScope cancels this delay if the fragment is destroyed first. The state-loss
            // variant avoids the exception that dismiss() throws once state has been saved.
            dismissAllowingStateLoss()
        }
    }

    override fun initViews() {
        binding.vRoot.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
