package com.bralerix.sound.ui

import android.os.Bundle
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity

/** A text field that brings up the keyboard, to try the key sound just applied. */
class KeyboardSoundTryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        setContentView(EditText(this).apply { hint = "Type to try the sound"; requestFocus() })
    }
}
