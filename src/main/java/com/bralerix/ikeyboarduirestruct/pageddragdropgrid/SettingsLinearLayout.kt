package com.bralerix.ikeyboarduirestruct.pageddragdropgrid

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** Container of the keyboard's menu settings pages. */
class SettingsLinearLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
