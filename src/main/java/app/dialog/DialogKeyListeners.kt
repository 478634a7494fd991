package app.dialog

import android.content.DialogInterface
import android.view.KeyEvent

/** Back on the exit dialog answers "no": the dialog closes. */
class ExitKeyListener(private val fragment: ExitAppDialogFragment) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        if (event.action == KeyEvent.ACTION_UP) fragment.dismissAllowingStateLoss()
        return true
    }
}

/** Back on the redeem dialog, shown on leaving the main screen, leaves the app. */
class RedeemKeyListener(private val fragment: RedeemDialogFragment) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        if (event.action == KeyEvent.ACTION_UP) {
            fragment.dismissAllowingStateLoss()
            fragment.activity?.finish()
        }
        return true
    }
}
