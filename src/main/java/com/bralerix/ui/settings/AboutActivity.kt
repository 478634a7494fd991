/*
 * Shows the app's name and versionName in one TextView under the About title. The name comes from
 * another module's string resource.
 */
package com.bralerix.ui.settings

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ikeyboard.theme.galaxy.rainbow.R

/** The About page: the app's name and version. */
class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_about)
        // Flags 0 request no extra package details; only versionName is read.
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        setContentView(TextView(this).apply {
            text = "${getString(com.kika.modulesystem.R.string.app_name)} $version"
        })
    }
}
