package com.airbnb.lottie

import c9.d_2
import c9.i_2
import java.util.concurrent.Callable

/** Remote-config callable; case 1 stores the settings into the config. */
class m_2(private val config: d_2, private val settings: i_2, private val case: Int) : Callable<Void?> {
    override fun call(): Void? {
        if (case == 1) config.setConfigSettings(settings)
        return null
    }
}
