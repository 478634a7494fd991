/*
 * Reports whether the device currently has a connected active network.
 */
package network

import android.content.Context
import android.net.ConnectivityManager

object NetworkState {
    /** Whether the device has an active network. */
    @JvmStatic
    fun isConnected(context: Context): Boolean {
        // If no ConnectivityManager is returned, the answer is false.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }
}
