package com.applovin.exoplayer2

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.internal.ConfigContainer

/** Continuation run after the defaults cache is written; its result is not used. */
object a0_2 {
    @JvmField
    val q = SuccessContinuation<ConfigContainer, Void?> { Tasks.forResult(null) }
}
