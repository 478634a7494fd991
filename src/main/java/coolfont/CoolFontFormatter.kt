package coolfont

import android.content.Context
import android.preference.PreferenceManager
import java.io.File

/** A cool font: its sample text and the 26 glyphs that stand for a..z (and A..Z). */
class CoolFontResource(val preText: String, mapping: String) {
    val glyphs: List<String> = mapping.codePoints().toArray().map { String(Character.toChars(it)) }
}

/** Writes a text in a cool font, letter by letter; other characters stay as they are. */
class CoolFontFormatter private constructor() {
    fun format(text: String, res: CoolFontResource): CharSequence {
        val out = StringBuilder()
        for (c in text) {
            val i = c.lowercaseChar() - 'a'
            out.append(if (i in 0..25 && i < res.glyphs.size) res.glyphs[i] else c.toString())
        }
        return out
    }

    /** The applied cool font's glyph file and its glyphs, read once rather than on every key. */
    private var applied: Pair<File, CoolFontResource>? = null

    /** Writes typed text in the applied cool font (preference "cool_font", its glyphs in files/coolfont/<key>). */
    fun formatApplied(context: Context, text: String): CharSequence {
        val key = PreferenceManager.getDefaultSharedPreferences(context).getString("cool_font", null) ?: return text
        val file = CoolFontViewModel.fontFile(context, key)
        val font = applied?.takeIf { it.first == file }?.second
            ?: CoolFontResource("", file.takeIf { it.isFile }?.readText() ?: return text).also { applied = file to it }
        return format(text, font)
    }

    companion object {
        private val instance = CoolFontFormatter()
        @JvmStatic
        fun getInstance() = instance
    }
}
