package com.quaberia.diy.theme.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Finishes the DIY screens on the local broadcast "action_finish_diy_event". */
abstract class DiyFinishReceiver : BroadcastReceiver() {
    open fun onFinishEvent() {}

    override fun onReceive(context: Context?, intent: Intent?) {
        onFinishEvent()
    }
}
