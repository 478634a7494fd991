package com.bralerix.ui.main

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentActivity
import app.ui.home.ActivateSuccessDialog
import helper.NetworkHelper

/** Activity-result callback of the main screen; case 15: back from keyboard setup, a ready keyboard is celebrated. */
class MainActivityResultCallback(private val owner: Any, private val case: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (case) {
            15 -> {
                val activity = owner as FragmentActivity
                if (!NetworkHelper.isSetupNeeded(activity)) {
                    ActivateSuccessDialog().showDialog(activity.supportFragmentManager, "activate_success")
                }
            }
        }
    }
}
