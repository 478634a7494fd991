/*
 * Three small screens built in code, without layout files: a language list that writes the picked
 * Locale into LanguageState, a settings screen that only shows its title, and a web viewer fed by
 * Intent extras.
 */
package com.bralerix.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import keyboard.LanguageState
import java.util.Locale

/** Picks the keyboard's input language (LanguageState.current) from the system's languages. */
class LanguageChooserActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.subtype_locale)
        // Empty tags are dropped and locales sharing a display name collapse to the first one. The
        // list is sorted by display name so that list positions match the adapter rows.
        val locales = resources.assets.locales.filter { it.isNotEmpty() }.map { Locale.forLanguageTag(it) }
            .distinctBy { it.displayName }.sortedBy { it.displayName }
        val list = ListView(this)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, locales.map { it.displayName })
        // Matching uses Locale equality against the filtered, sorted list, so the checked row is
        // the one whose position holds the current locale.
        list.setItemChecked(locales.indexOf(LanguageState.instance.current), true)
        list.setOnItemClickListener { _, _, position, _ ->
            LanguageState.instance.current = locales[position]
            finish()
        }
        setContentView(list)
    }
}

/** The keyboard preferences screen. */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_preferences)
        setContentView(TextView(this).apply { text = title })
    }
}

/** Shows the page of extra "url" under the title of extra "title". */
class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val webView = WebView(this)
        // With a WebViewClient set, links tapped in the page load inside this WebView instead of
        // being handed to another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }
}
