package com.quaberia.diy.theme.res.effect

import com.kika.kikaguide.moduleBussiness.Lock

/** A key-press effect; type 0 is none, others are drawn as an expanding ring of [frames] frames. */
class ButtonEffectItem(val type: Int, val lock: Lock? = null, val frames: Int = 6)
