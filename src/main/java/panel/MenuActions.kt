package panel

import android.content.Context
import android.content.Intent
import com.bralerix.ui.main.MainActivity
import com.quaberia.diy.theme.create.CreateThemeActivity

/** Screens of the app that the keyboard's theme panel opens. */
object MenuActions {
    /** The app's theme list (main screen, first tab). */
    @JvmStatic
    fun openThemes(context: Context) =
        context.startActivity(Intent(context, MainActivity::class.java).putExtra("key_target", 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    /** The DIY theme maker. */
    @JvmStatic
    fun openDiy(context: Context) =
        context.startActivity(CreateThemeActivity.newIntent(context, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
