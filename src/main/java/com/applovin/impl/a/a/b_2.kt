package com.applovin.impl.a.a

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.home.KeyboardHomeViewModel

/** Callback of the home pages; case 13: reload the pages of the home keyboard tab. */
class b_2(private val owner: Any, private val case: Int) : () -> Unit {
    override fun invoke() {
        when (case) {
            13 -> ViewModelProvider(owner as Fragment).get(KeyboardHomeViewModel::class.java).loadPages()
        }
    }
}
