package share

import android.content.Intent
import android.view.View
import app.menu.ClipboardPanel

/** Shares a clipboard entry's text through the system share sheet (mode 1: clipboard row). */
class ShareClickListener(
    adapter: ClipboardPanel.ClipboardAdapter,
    private val content: String,
    mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content)
        v.context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
