package com.quaberia.diy.theme.res.font.model

import android.content.Context
import android.graphics.Typeface
import java.io.File

/** A font file: its preview image and file on the content server and, once downloaded, its local path. */
class DiyFont(val url: String?, val fileUrl: String? = null, var path: String? = null)

class DiyFontInfo(val name: String, val font: DiyFont? = null) {
    fun createTypeface(context: Context): Typeface? {
        val path = font?.path
        if (path != null && File(path).exists()) return Typeface.createFromFile(path)
        return Typeface.create(name, Typeface.NORMAL)
    }
}

class DiyFontInfoItem(val info: DiyFontInfo, var isSelect: Boolean = false, var isLoading: Boolean = false)
