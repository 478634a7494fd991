package com.bralerix.widget

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView

/** A card of the layouts; nothing sets a ratio on it, so it measures as a plain one. */
class RatioCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr)
