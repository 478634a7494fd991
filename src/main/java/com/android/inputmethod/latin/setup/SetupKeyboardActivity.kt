/*
 * Builds its layout in code: a text and one button whose meaning follows the current step. refresh
 * picks the step from NetworkHelper.isEnabled and isSelected. It runs on each resume, after the
 * user comes back from the settings screen, and on regaining window focus, which covers the picker
 * dialog closing. Once both checks pass, the bundle the activity was started with is handed back
 * with RESULT_OK and the activity closes.
 */
package com.android.inputmethod.latin.setup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ikeyboard.theme.galaxy.rainbow.R
import helper.NetworkHelper

/**
 * Setup wizard: step 1 enables this app's keyboard in the system input settings, step 2 picks
 * it as the current one; once both hold it returns RESULT_OK.
 */
class SetupKeyboardActivity : AppCompatActivity() {
    private lateinit var stepText: TextView
    private lateinit var actionButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stepText = TextView(this).apply { gravity = Gravity.CENTER; textSize = 18f }
        actionButton = Button(this).apply { id = R.id.setupAction }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(stepText)
            addView(actionButton)
        })
        actionButton.setOnClickListener {
            if (!NetworkHelper.isEnabled(this)) {
                // The enabled check runs again on each tap, so a tap made after the keyboard was
                // enabled elsewhere opens the picker even if the label still shows step 1.
                startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS))
            } else {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showInputMethodPicker()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) refresh()
    }

    private fun refresh() {
        when {
            !NetworkHelper.isEnabled(this) -> {
                stepText.setText(R.string.setup_step_enable)
                actionButton.setText(R.string.setup_action_enable)
            }
            !NetworkHelper.isSelected(this) -> {
                stepText.setText(R.string.setup_step_select)
                actionButton.setText(R.string.setup_action_select)
            }
            else -> {
                // Returns the same bundle that newIntent put in, or null when the activity was
                // started without one.
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_BUNDLE, intent.getBundleExtra(EXTRA_BUNDLE)))
                finish()
            }
        }
    }

    companion object {
        const val EXTRA_BUNDLE = "extra_bundle"

        fun newIntent(context: Context, bundle: Bundle): Intent =
            Intent(context, SetupKeyboardActivity::class.java).putExtra(EXTRA_BUNDLE, bundle)
    }
}
