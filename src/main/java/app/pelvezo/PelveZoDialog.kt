/*
 * Shows a dialog with a picture, a highlighted title and close, later and get buttons, configured
 * by fragment arguments. These are an AppContent under "data", an entry-type string and a
 * PelveZoType. The type is read in onCreate to pick the frameless style before the dialog exists,
 * and onCreateDialog uses it to block back for PelveZoStay. createBinding then builds the binding
 * by id lookup, and bindViews fills it, makes every button dismiss, and logs a show event with
 * params from buildTrackingParams.
 */
package app.pelvezo

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.analytics.AnalyticsTracker
import app.base.BaseBindingFragment
import app.click.setDebouncingClickListener
import app.databinding.PelveZoDialogFragmentBinding
import app.tracking.Tracking
import com.bumptech.glide.Glide
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.ui.dialog.pelvezo.AppContent
import com.bralerix.ui.dialog.pelvezo.PelveZoApply
import com.bralerix.ui.dialog.pelvezo.PelveZoStay
import com.bralerix.ui.dialog.pelvezo.PelveZoType

class PelveZoDialog : BaseBindingFragment<ViewBinding>() {
    /**
     * A missing argument, or one of another type, yields null.
     */
    private val contentLazy = lazy {
        arguments?.getParcelable<Parcelable>("data") as? AppContent
    }
    val content by contentLazy
    private val enterTypeLazy = lazy {
        // A missing argument becomes an empty string, which is still logged as enter_type.
        arguments?.getString(ENTER_TYPE) ?: ""
    }
    private val enterType by enterTypeLazy
    private val exchangeTypeLazy = lazy {
        arguments?.getParcelable<Parcelable>(APP_EXCHANGE_TYPE) as? PelveZoType
    }
    val exchangeType by exchangeTypeLazy
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is built for the frameless fullscreen style to
        // apply; other types keep the default style.
        if (exchangeType == PelveZoApply) {
            setStyle(STYLE_NO_FRAME, R.style.FullscreenTransparentDialog)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (exchangeType == PelveZoStay) {
            // Only the release of back is consumed, which keeps back from closing the dialog; the
            // press event returns false and goes on as usual.
            dialog.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    true
                } else {
                    false
                }
            }
        }
        return dialog
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        val view = inflater.inflate(R.layout.app_exchange_dialog_fragment, container, false)
        // Resolves to the id of the first required child that the layout lacks
        val missingId: Int = run {
            // cardView and contentLayout are only checked for presence; the binding does not hold
            // them.
            ViewBindings.findChildViewById<CardView>(view, R.id.cardView)
                ?: return@run R.id.cardView
            ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.contentLayout)
                ?: return@run R.id.contentLayout
            val ivClose = ViewBindings.findChildViewById<ImageView>(view, R.id.ivClose)
                ?: return@run R.id.ivClose
            val ivPicture = ViewBindings.findChildViewById<ImageView>(view, R.id.ivPicture)
                ?: return@run R.id.ivPicture
            val tvGet = ViewBindings.findChildViewById<TextView>(view, R.id.tvGet)
                ?: return@run R.id.tvGet
            val tvLater = ViewBindings.findChildViewById<TextView>(view, R.id.tvLater)
                ?: return@run R.id.tvLater
            val tvTitle1 = ViewBindings.findChildViewById<TextView>(view, R.id.tvTitle1)
                ?: return@run R.id.tvTitle1
            val tvTitle2 = ViewBindings.findChildViewById<TextView>(view, R.id.tvTitle2)
                ?: return@run R.id.tvTitle2
            // This returns from createBinding directly; reaching the code after run means a lookup
            // failed.
            return PelveZoDialogFragmentBinding(
                view as FrameLayout,
                ivClose,
                ivPicture,
                tvGet,
                tvLater,
                tvTitle1,
                tvTitle2
            )
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun bindViews() {
        // With no exchangeType the template is empty, so text is empty and no highlight can apply.
        val titleTemplate = when (exchangeType) {
            PelveZoStay -> getString(R.string.app_exchange_title_stay)
            PelveZoApply -> getString(R.string.app_exchange_title_1)
            else -> ""
        }
        // A null title fills a %s in the template with "null", while the search below looks for an
        // empty string.
        val text = String.format(titleTemplate, content?.title)
        // Take a template "Get %s now" and title "Abc": they give "Get Abc now", with start 4 and
        // end 7. A null title gives start 0 and end 0; a title absent from the text gives -1. The
        // second value is an end offset.
        val highlightTitlePosition = text.indexOf(content?.title ?: "")
        val highlightTitleLength = highlightTitlePosition + (content?.title?.length ?: 0)
        val spanString = SpannableString(text).apply {
            // runCatching absorbs a bad or null color and a -1 start. Because both spans share the
            // block, a failed color also drops the bold span.
            runCatching {
                setSpan(
                    ForegroundColorSpan(Color.parseColor(content?.color)),
                    highlightTitlePosition,
                    highlightTitleLength,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Bold runs from the title start to the end of the whole text, not just the title.
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    highlightTitlePosition,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        (binding!! as PelveZoDialogFragmentBinding).tvTitle1.text = spanString
        (binding!! as PelveZoDialogFragmentBinding).tvTitle2.isVisible =
            exchangeType == PelveZoApply
        Glide.with(this).load(content?.picUrl)
            .into((binding!! as PelveZoDialogFragmentBinding).ivPicture)

        (binding!! as PelveZoDialogFragmentBinding).ivClose.setDebouncingClickListener {
            dismissAllowingStateLoss()
        }
        (binding!! as PelveZoDialogFragmentBinding).tvLater.setDebouncingClickListener {
            dismissAllowingStateLoss()
        }
        (binding!! as PelveZoDialogFragmentBinding).tvGet.setDebouncingClickListener {
            // All three buttons only dismiss; dismissAllowingStateLoss still works after the state
            // has been saved.
            dismissAllowingStateLoss()
        }
        // Logged on each bindViews call.
        AnalyticsTracker.logEvent("app_exchange", "show", buildTrackingParams())
    }

    fun buildTrackingParams(): Tracking.AnalyticsEvent {
        return Tracking.AnalyticsEvent().apply {
            // enter_type is always added, even when empty; pop_title and package_name are added
            // only when present.
            add("enter_type", enterType)
            content?.title?.let {
                add("pop_title", it)
            }
            content?.packageName?.let {
                add("package_name", it)
            }
        }
    }

    companion object {
        const val ENTER_TYPE = "enter_type"
        const val APP_EXCHANGE_TYPE = "app_exchange_type"
    }
}
