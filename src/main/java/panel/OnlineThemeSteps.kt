/*
 * Holds one workman Step that fetches the online keyboard theme list and parses it into Theme
 * objects.
 */
package panel

import com.android.inputmethod.latin.LatinIME
import com.kika.modulesystem.workman.Step
import content.ContentClient
import java.io.IOException
import org.json.JSONException
import theme.Theme

object OnlineThemeSteps {
    /** IO step: the online keyboard themes (keyboard/themes.json of the content server); none when offline. */
    @JvmField
    val fetchThemes = Step {
        // Without a running LatinIME instance there is no context, so the step returns an empty
        // list.
        val context = LatinIME.instance ?: return@Step emptyList<Theme>()
        try {
            val array = ContentClient.fetchJsonArray(context, "keyboard/themes.json")
            (0 until array.length()).map { Theme.fromJson(array.getJSONObject(it)) }
        } catch (e: IOException) {
            // Network and parse failures both end in an empty list, so a single malformed entry
            // discards the whole list.
            emptyList<Theme>()
        } catch (e: JSONException) {
            emptyList<Theme>()
        }
    }
}
