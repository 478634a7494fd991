package ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import apphost.ActivityHost
import com.bralerix.ui.main.MainActivity
import navigation.SplashHost

/** The launcher: shows the splash, then the main screen. */
class SplashActivity : AppCompatActivity(), SplashHost, ActivityHost.HostCallback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SplashFragment()).commit()
        }
    }

    override fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    /** The launch payload ("data" and the extras that came with it) goes on to the main screen, which routes it. */
    override fun openWithData(data: String) {
        startActivity(Intent(this, MainActivity::class.java).putExtras(intent))
    }
}
