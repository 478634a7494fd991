package app.remoteconfig

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.internal.ConfigContainer

/** Continuation run after the defaults cache is written; its result is not used. */
object VoidContinuation {
    @JvmField
    val INSTANCE = SuccessContinuation<ConfigContainer, Void?> { Tasks.forResult(null) }
}
