package com.quaberia.diy.theme.res.bg.model

import com.kika.kikaguide.moduleBussiness.Lock

/** One selectable DIY background: a local uri or a file on the content server. */
open class DiyBgSelectItem(
    val uri: String? = null,
    val downloadUrl: String? = null,
    val hasPreview: Boolean = true,
    val lock: Lock? = null,
    val hasCustomBackground: Boolean = false,
    val isCurrentTheme: Boolean = false
)

/** The background of the keyboard theme in use, offered first when the creator starts from it. */
class BackgroundCurrentThemeItem(name: String, key: String) : DiyBgSelectItem(isCurrentTheme = true)
