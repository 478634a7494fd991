/*
 * Key-button styles by id, with shared flat (0) and normal (1) instances, and the list item that
 * offers one with its thumbnail and lock.
 */
package com.quaberia.diy.theme.res.button.model

import com.kika.kikaguide.moduleBussiness.Lock

/** A key-button style; old-style buttons draw a translucent border. */
class ButtonInfo(val id: Int, val isOldStyle: Boolean = false) {
    companion object {
        private val FLAT = ButtonInfo(0)
        private val NORMAL = ButtonInfo(1)

        @JvmStatic fun getFlat() = FLAT
        @JvmStatic fun getNormal() = NORMAL
        /**
         * The default is the same shared normal instance, not a new one.
         */
        @JvmStatic fun getDefault(): ButtonInfo? = NORMAL
    }
}

class DiyButtonItem(val buttonInfo: ButtonInfo?, val thumbUrl: String? = null, val lock: Lock? = null)
