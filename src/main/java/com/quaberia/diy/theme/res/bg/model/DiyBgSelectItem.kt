package com.quaberia.diy.theme.res.bg.model

import com.kika.kikaguide.moduleBussiness.Lock
import config.ThemeManager

/** One selectable DIY background: a local uri or a file on the content server. */
open class DiyBgSelectItem(
    val uri: String? = null,
    val downloadUrl: String? = null,
    val hasPreview: Boolean = true,
    val lock: Lock? = null,
    val hasCustomBackground: Boolean = false,
    val isCurrentTheme: Boolean = false
)

/**
 * The background of the keyboard theme in use ([key]; [name] is "kbtheme_<title>"), offered first when the creator
 * starts from it: a DIY theme's image, else the theme's preview on the content server.
 */
class BackgroundCurrentThemeItem(val name: String, val key: String) : DiyBgSelectItem(
    uri = ThemeManager.Holder.instance.findBackground(key)?.path,
    downloadUrl = ThemeManager.Holder.instance.findTheme(key)?.preview,
    isCurrentTheme = true
)
