package com.bralerix.plugin.keyboard

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The key area inside a keyboard preview. */
class KeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
