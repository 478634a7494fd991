package network

import android.content.Context
import android.net.ConnectivityManager

/** Whether the page can load its data: true while the device is online. */
object Connectivity {
    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
