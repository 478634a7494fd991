package com.bralerix.data.model.keyboard

import com.bralerix.data.model.Item

/** The keyboard-preview row; null previews this app's own theme. */
class PreviewItem(val packageName: String? = null) : Item()
