package device

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

object DeviceUtils {
    /** Country of the SIM, else of the network, else of the locale. */
    fun getCountry(context: Context): String? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return listOf(tm?.simCountryIso, tm?.networkCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrEmpty() }
    }
}
