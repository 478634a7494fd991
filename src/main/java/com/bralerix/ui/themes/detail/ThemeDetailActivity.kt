package com.bralerix.ui.themes.detail

import android.content.Context
import android.content.Intent
import com.bralerix.model.app.Item
import com.bralerix.ui.themes.detail.style2.ThemeDetailStyle2Activity

/** The theme detail page; its screen is ThemeDetailStyle2Activity. */
object ThemeDetailActivity {
    fun newIntent(context: Context, item: Item, pubId: Int): Intent =
        Intent(context, ThemeDetailStyle2Activity::class.java).putExtra("key_item", item).putExtra("pub_id", pubId)

    /** The detail page of this app's own keyboard theme. */
    fun newIntent(context: Context): Intent = newIntent(context, Item().apply {
        key = context.packageName
        pkgName = context.packageName
    }, 0).putExtra("key_source", "keyboard")
}

/** Remembers the theme package picked for tryout. */
object ThemeDetailHelper {
    var savedPackage: String? = null
        private set

    fun savePackage(packageName: String) {
        savedPackage = packageName
    }
}
