package com.google.gson.internal

import android.content.Context
import android.net.ConnectivityManager

object b_2 {
    /** Whether the device has an active network. */
    @JvmStatic
    fun O(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }
}
