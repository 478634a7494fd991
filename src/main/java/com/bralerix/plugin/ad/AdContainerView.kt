package com.bralerix.plugin.ad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The view that holds banner and native ads. */
class AdContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
