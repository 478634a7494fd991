/*
 * Opens the puzzle maker on its template gallery, a WallpaperCategoryFragment created with the
 * PUZZLE_WALLPAPER request key and the DIY tab name.
 */
package puzzle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.ikeyboard.theme.galaxy.rainbow.R
import maker.WallpaperCategoryFragment

/** Puzzle maker entry: the template gallery; a template opens the puzzle editor. */
class PuzzleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the gallery only on first creation: after a recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val gallery = WallpaperCategoryFragment()
            gallery.arguments = bundleOf("request_api_key" to "PUZZLE_WALLPAPER", "tab_name" to getString(R.string.diy))
            supportFragmentManager.beginTransaction().add(android.R.id.content, gallery).commit()
        }
    }

    companion object {
        /**
         * The caller's source travels as the key_source extra.
         */
        fun start(context: Context, source: String) {
            context.startActivity(Intent(context, PuzzleActivity::class.java).putExtra("key_source", source))
        }
    }
}
