package com.bralerix.ui.tryout

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

/** Toolbar of the tryout page: back navigation and the name of the theme being tried. */
class TryoutToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Toolbar(context, attrs) {
    var themeName = ""
        private set

    fun setNavigationListener(listener: () -> Unit) {
        if (navigationIcon == null) setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel)
        setNavigationOnClickListener { listener() }
    }

    fun bindTheme(packageName: String) {
        themeName = packageName.substringAfterLast('.')
        title = themeName
    }
}
