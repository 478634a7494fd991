package com.applovin.exoplayer2

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Tasks
import d9.e_2

/** Continuation run after the defaults cache is written; its result is not used. */
object a0_2 {
    @JvmField
    val q = SuccessContinuation<e_2, Void?> { Tasks.forResult(null) }
}
