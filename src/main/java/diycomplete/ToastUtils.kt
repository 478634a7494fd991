/*
 * Shows a short toast of a string resource.
 */
package diycomplete

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun showToast(context: Context, resId: Int) = Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}
