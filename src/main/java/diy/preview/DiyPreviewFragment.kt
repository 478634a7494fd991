/*
 * Shows a live keyboard preview of the theme being edited, together with the one editor panel that
 * matches the view model's edit type. createBinding inflates the layout and looks up every
 * required child, throwing if any is missing. setupViews binds the editor panels to the current
 * theme values and routes user changes to the shared view model. setupObservers sends the view
 * model's LiveData updates to the preview keyboard and ends by calling updateLayoutVisibility.
 * That method runs again on every resume, posted to the keyboard view, so the visible panel and
 * its values are re-synced with the view model.
 */
package diy.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import banner.AdBannerProvider
import base.BaseViewBindingFragment
import com.ikeyboard.theme.galaxy.rainbow.R
import com.quaberia.diy.theme.preview.KeyboardViewLayout
import com.quaberia.diy.theme.preview.layout.DiyBgBlurLayout
import com.quaberia.diy.theme.preview.layout.DiyButtonAlphaLayout
import com.quaberia.diy.theme.preview.layout.DiyFontAlphaLayout
import com.quaberia.diy.theme.preview.layout.DiyFontColorLayout
import com.quaberia.diy.theme.preview.layout.DiySoundLayout
import com.quaberia.diy.theme.res.effect.ButtonEffectItem
import com.bralerix.model.CustomTheme2
import com.bralerix.plugin.ad.AdContainerView
import databinding.DiyPreviewBinding
import listener.DiyPreviewListener
import placement.AdPlacement
import provider.ActivityContextProvider
import util.gone
import util.showOnly
import viewmodel.DiyPreviewViewModel

class DiyPreviewFragment : BaseViewBindingFragment<ViewBinding>() {

    /**
     * Scoped to the hosting activity, so this fragment shares one DiyPreviewViewModel instance
     * with that activity; ActivityContextProvider.factory(this) supplies the factory used to
     * create it.
     */
    private val viewModel: DiyPreviewViewModel by activityViewModels {
        ActivityContextProvider.factory(this)
    }

    // Shared click listener for the keyboard control containers
    private val clickListener = View.OnClickListener { }

    /**
     * Throws if binding is null, and throws a ClassCastException if binding holds a different
     * binding type, so read it only while the view exists.
     */
    override val viewBinding: DiyPreviewBinding
        get() = binding!! as DiyPreviewBinding

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // machinery adds the returned root itself.
        val view = inflater.inflate(R.layout.fragment_diy_preview, container, false)
        // Each lookup searches the inflated tree by ID; a missing view fails at once with the
        // resource name in the message, rather than failing later as a null field.
        val adContainer = ViewBindings.findChildViewById<AdContainerView>(view, R.id.adContainer) ?: run {
            val missingId = view.resources.getResourceName(R.id.adContainer)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
        val diyAlphaLayout = ViewBindings.findChildViewById<DiyButtonAlphaLayout>(view, R.id.diyAlphaLayout) ?: run {
            val missingId = view.resources.getResourceName(R.id.diyAlphaLayout)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
        val diyBlurLayout = ViewBindings.findChildViewById<DiyBgBlurLayout>(view, R.id.diyBlurLayout) ?: run {
            val missingId = view.resources.getResourceName(R.id.diyBlurLayout)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
        val diyFontAlphaLayout = ViewBindings.findChildViewById<DiyFontAlphaLayout>(view, R.id.diyFontAlphaLayout) ?: run {
            val missingId = view.resources.getResourceName(R.id.diyFontAlphaLayout)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
        val diyFontLayout = ViewBindings.findChildViewById<DiyFontColorLayout>(view, R.id.diyFontLayout) ?: run {
            val missingId = view.resources.getResourceName(R.id.diyFontLayout)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
        val diySoundLayout = ViewBindings.findChildViewById<DiySoundLayout>(view, R.id.diySoundLayout) ?: run {
            val missingId = view.resources.getResourceName(R.id.diySoundLayout)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
        val flKbControl = ViewBindings.findChildViewById<FrameLayout>(view, R.id.flKbControl) ?: run {
            val missingId = view.resources.getResourceName(R.id.flKbControl)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
        val flKbControl2 = ViewBindings.findChildViewById<FrameLayout>(view, R.id.flKbControl2) ?: run {
            val missingId = view.resources.getResourceName(R.id.flKbControl2)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
        val ivClose = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivClose) ?: run {
            val missingId = view.resources.getResourceName(R.id.ivClose)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
        val kbLayout = ViewBindings.findChildViewById<KeyboardViewLayout>(view, R.id.kbLayout) ?: run {
            val missingId = view.resources.getResourceName(R.id.kbLayout)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
        // The arguments are positional and must follow DiyPreviewBinding's constructor order; the
        // root must be a ConstraintLayout or the cast throws.
        return DiyPreviewBinding(
            view as ConstraintLayout,
            adContainer,
            diyAlphaLayout,
            diyBlurLayout,
            diyFontAlphaLayout,
            diyFontLayout,
            diySoundLayout,
            flKbControl,
            flKbControl2,
            ivClose,
            kbLayout
        )
    }

    override fun setupViews() {
        val theme2 = viewModel.theme
        viewBinding.diyBlurLayout.apply {
            delegate = object : DiyBgBlurLayout.OnBgBlurLayoutDelegate {
                // Always returns the incoming blur unchanged. The view model is only told via
                // blurChange when layout_change() returns false and requestOverBlur() then also
                // returns false; if layout_change() returns true, requestOverBlur is not even
                // called.
                override fun onBlurChanged(blur: Int): Int {
                    if (viewModel.layout_change()) return blur
                    val overBlur = viewModel.requestOverBlur()
                    if (overBlur) {
                        return blur
                    }
                    viewModel.blurChange(blur.toFloat())
                    return blur
                }

                override fun onBlurStateChanged(
                    uiLayout: DiyBgBlurLayout?,
                    blur: CustomTheme2?
                ) {
                }
            }
            // Seeds the slider from the theme, then refreshState(false) updates the panel's state.
            setBlur(theme2.blur)
            refreshState(false)
        }
        // A null callback value is ignored; a non-null one only triggers layout_change(), and the
        // value itself is not passed on here. The same pattern holds for the two font bindings
        // below.
        viewBinding.diyAlphaLayout.bind(theme2.keyBorderOpacity) {
            it?.let { viewModel.layout_change() }
        }

        viewBinding.diyFontLayout.bind(theme2.textColor) {
            it?.let { viewModel.layout_change() }
        }

        viewBinding.diyFontAlphaLayout.bind(theme2.textAlpha) {
            it?.let { viewModel.layout_change() }
        }
    }

    override fun setupObservers() {
        val theme2 = viewModel.theme
        // Seeds the preview with the theme's current button effect before any buttonEffect update
        // arrives.
        viewBinding.kbLayout.setCurrentButtonEffect( theme2.getButtonEffect() )
        viewBinding.ivClose.setOnClickListener {
            (activity as? DiyPreviewListener)?.onHidePreview()
        }
        // diyFontAlphaLayout is included here, so it gets the same clickable container behaviour
        // as the two FrameLayouts.
        listOf<ViewGroup>(
            viewBinding.flKbControl, viewBinding.flKbControl2, viewBinding.diyFontAlphaLayout
        ).forEach {
            it.setOnClickListener(clickListener)
        }
        // Observers are tied to viewLifecycleOwner, so they stop when the fragment's view is
        // destroyed, even if the fragment itself lives on.
        viewModel.backgroundBitmap.observe(viewLifecycleOwner) {
            viewBinding.kbLayout.setKbBackground(it)
        }
        // Uses theme2 as captured when this method ran, while the other observers read
        // viewModel.theme afresh; the emitted value is ignored.
        viewModel.borderStyle.observe(viewLifecycleOwner) {
            viewBinding.kbLayout.setKeyBorderStyle(theme2)
            viewBinding.diyAlphaLayout.setAlphaValue(theme2.keyBorderOpacity)
        }
        // Both text color flags lead to the same redraw; only the fact that they changed matters,
        // not their values.
        viewModel.textColorFlag.observe(viewLifecycleOwner) {
            viewBinding.kbLayout.setKbTextColor(viewModel.theme)
        }
        viewModel.textColorFlag2.observe(viewLifecycleOwner) {
            viewBinding.kbLayout.setKbTextColor(viewModel.theme)
        }
        viewModel.keyBorderTheme.observe(viewLifecycleOwner) {
            viewBinding.kbLayout.setKeyBorderStyle(viewModel.theme)
        }
        viewModel.fontTheme.observe(viewLifecycleOwner) {
            viewBinding.kbLayout.setKbTextFont(viewModel.theme)
        }
        // The effect is read from the theme rather than from the emitted value.
        viewModel.buttonEffect.observe(viewLifecycleOwner) {
            val buttonEffect: ButtonEffectItem? = viewModel.theme.getButtonEffect()
            val kbLayout = viewBinding.kbLayout
            kbLayout.currentEffect = buttonEffect
            // Restart the effect preview unless the effect's type is 0
            if (buttonEffect?.type != 0) {
                // Checks the visibility of the inner binding's root, but sets the visibility of
                // kbLayout itself.
                if (kbLayout.binding.root.visibility != View.VISIBLE) {
                    kbLayout.visibility = View.VISIBLE
                }
                // Resets to frame 0 and clears pending messages so only one animation loop runs;
                // the first frame message then arrives after 200 ms.
                kbLayout.effectFrame = 0
                kbLayout.effectHandler.removeCallbacksAndMessages(null)
                kbLayout.effectHandler.sendEmptyMessageDelayed(0, 200L)
            }
        }
        updateLayoutVisibility()
    }

    /**
     * Maps editType to one panel: 1 shows the alpha panel, 2 the font color panel plus
     * flKbControl2, 3 none of these panels, 4 the sound panel, and any other value the blur panel.
     * flKbControl and diyFontAlphaLayout are never changed here.
     */
    fun updateLayoutVisibility() {
        // Runs on every call, including each posted call from onResume, so the banner is requested
        // again each time.
        AdBannerProvider.banner.show(viewBinding.adContainer, requireActivity())
        val withBinding = viewBinding
        val flag = viewModel.editType
        when (flag) {
            1 -> {
                withBinding.diyAlphaLayout.showOnly()
                withBinding.diyBlurLayout.gone()
                withBinding.diyFontLayout.gone()
                withBinding.diySoundLayout.gone()
                withBinding.flKbControl2.gone()
            }
            2 -> {
                withBinding.diyFontLayout.showOnly()
                withBinding.flKbControl2.showOnly()
                withBinding.diyBlurLayout.gone()
                withBinding.diyAlphaLayout.gone()
                withBinding.diySoundLayout.gone()
            }
            3 -> {
                withBinding.diyBlurLayout.gone()
                withBinding.diyAlphaLayout.gone()
                withBinding.diyFontLayout.gone()
                withBinding.diySoundLayout.gone()
                withBinding.flKbControl2.gone()
            }
            4 -> {
                withBinding.diySoundLayout.showOnly()
                withBinding.diyBlurLayout.gone()
                withBinding.diyAlphaLayout.gone()
                withBinding.diyFontLayout.gone()
                withBinding.flKbControl2.gone()
            }
            else -> {
                withBinding.diyBlurLayout.showOnly()
                withBinding.diyAlphaLayout.gone()
                withBinding.diyFontLayout.gone()
                withBinding.diySoundLayout.gone()
                withBinding.flKbControl2.gone()
            }
        }
        // After switching panels, the blur, alpha and border values are pushed again from the
        // theme, so a panel shown again reflects the current theme.
        val theme2 = viewModel.theme
        viewBinding.diyBlurLayout.setBlur(theme2.blur)
        viewBinding.diyAlphaLayout.setAlphaValue(theme2.keyBorderOpacity)
        viewBinding.kbLayout.setKeyBorderStyle(viewModel.theme)
    }

    override fun onResume() {
        super.onResume()
        // An ad load is requested on each resume, before the layout refresh.
        AdPlacement.loadAd(requireActivity())
        (binding as DiyPreviewBinding?)?.kbLayout?.post {
            updateLayoutVisibility()
        }
    }

    /**
     * These lifecycle overrides only call super and add no behaviour of their own.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }


    companion object {}
}
