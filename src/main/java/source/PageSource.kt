/*
 * Reads the "key_source" extra; null without intent or extra.
 */
package source

import android.content.Intent

object PageSource {
    fun fromIntent(intent: Intent?): String? = intent?.getStringExtra("key_source")
}
