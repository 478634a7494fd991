/*
 * Runs the keyboard's settings menu: SettingsViewModel supplies the item list, an observer copies
 * it into SettingsMenuAdapter, and a click handler dispatches on the item id to open system, app
 * or web screens and report an app_menu event. The dictionary, language and settings entries first
 * go through startKeyboardSetup, which opens SetupKeyboardActivity instead when NetworkHelper says
 * the keyboard still needs setting up. initViews attaches the adapter and registers the activity
 * with ActivityHost as its HostCallback. Through that callback, setConsentVisible can append a
 * user-consent entry with id 14 that opens the privacy options form.
 */
package com.bralerix.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.net.toUri
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import base.BindingActivity
import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import app.AppGlobals
import com.google.android.ump.UserMessagingPlatform
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.event.app.AppEventReporter
import com.bralerix.ui.LanguageChooserActivity
import com.bralerix.ui.SettingsActivity
import com.bralerix.ui.WebViewActivity
import config.KeyboardConfig
import databinding.ActivityAppSettingsBinding
import dictionary.UserDictionaryHelper
import entrance.EntranceManager
import extensions.launchSafely
import helper.NetworkHelper
import host.ActivityHost
import keyboard.LanguageState
import logger.SourceLogger
import menu.ConsentDismissListener
import ui.settings.SettingsItem
import ui.settings.SettingsMenuAdapter
import ui.settings.SettingsViewModel
import statusbar.StatusBarHelper
import util.drawableOf
import util.stringOf
import java.util.Locale

class AppSettingsActivity : BindingActivity<ActivityAppSettingsBinding>(), ActivityHost.HostCallback {


    /**
     * Obtained through viewModels(), so it is kept across configuration changes of this activity.
     */
    private val viewModel: SettingsViewModel by viewModels()
    private val adapter = SettingsMenuAdapter()
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started; its result is ignored and it only launches keyboard setup.
     */
    private val activityLauncher = registerForActivityResult (ActivityResultContracts.StartActivityForResult()) {

    }

    companion object {
        fun start(context: Context) {
            AppGlobals.startActivity(context, Intent(context, AppSettingsActivity::class.java))
        }
    }

    /**
     * Builds the consent item and always stores it in viewModel.consentItem, but appends it only
     * when the list is non-empty and its last entry is not already id 14, which keeps repeated
     * calls from adding duplicates: [1, 3, 5] becomes [1, 3, 5, 14], and a second call leaves it
     * unchanged. An empty list, or a value that is not a MutableList, gets nothing appended;
     * visible false does nothing.
     */
    override fun setConsentVisible(visible: Boolean) {
        if (visible) {
            @Suppress("UNCHECKED_CAST")
            val currentList = (viewModel.mutableItems.value as? MutableList<SettingsItem>) ?: ArrayList()
            val lastItem = if (currentList.isNotEmpty()) currentList.last() else null
            val item = SettingsItem(
                14,
                viewModel.drawableOf(R.drawable.menu_user_consent),
                viewModel.stringOf(R.string.text_user_consent)
            )
            viewModel.consentItem = item
            if (lastItem != null && lastItem.id != 14) {
                currentList.add(item)
                viewModel.mutableItems.value = currentList
            }
        }
    }

    override fun inflateBinding(): ActivityAppSettingsBinding {
        val view = layoutInflater.inflate(R.layout.activity_app_settings, null, false)
        // Id of the view checked last, reported when it is missing
        var missingId = R.id.recycler_list1
        // missingId names the view whose lookup failed, and the root must be a LinearLayout or the
        // cast below throws.
        val recyclerList = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recycler_list1)
        if (recyclerList != null) {
            missingId = R.id.tool_bar
            val toolBar = ViewBindings.findChildViewById<Toolbar>(view, R.id.tool_bar)
            if (toolBar != null) {
                return ActivityAppSettingsBinding(view as LinearLayout, recyclerList, toolBar)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun bindListeners() {
        // Each emission replaces the adapter's whole list and redraws every row; null emissions
        // are ignored.
        viewModel.items.observe(this) { updatedItems ->
            updatedItems?.let {
                adapter.items.clear()
                adapter.items.addAll(it)
                adapter.notifyDataSetChanged()
            }
        }

        // Menu item ids
        adapter.onItemClickListener = { item ->
            when (item.id) {
                // For ids 1, 3 and 5, a true result from startKeyboardSetup means setup was
                // launched instead, so the item's own screen and its event are skipped.
                1 -> {
                    if (!startKeyboardSetup()) {
                        UserDictionaryHelper.state
                        val intent = Intent()
                        intent.action = Settings.ACTION_USER_DICTIONARY_SETTINGS
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        AppEventReporter.report(this, "app_menu", "personal_dictionary", "item")
                    }
                }

                3 -> {
                    // The chooser also needs a current language; if there is none, the click does
                    // nothing.
                    if (!startKeyboardSetup() && LanguageState.instance.current != null) {
                        val intent = Intent()
                        intent.setClass(this@AppSettingsActivity, LanguageChooserActivity::class.java)
                        // These flags open the chooser in a new task, clearing any activities
                        // above an existing instance.
                        intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        )
                        startActivity(intent)
                        AppEventReporter.report(this, "app_menu", "language", "item")
                    }
                }

                5 -> {
                    if (!startKeyboardSetup()) {
                        // Opens settings only once KeyboardConfig has loaded, otherwise shows a
                        // toast; the event is reported in both cases.
                        if (KeyboardConfig.isLoaded()) {
                            startActivity(Intent(this, SettingsActivity::class.java))
                        } else {
                            showToast(R.string.setting_load_failed)
                        }
                        AppEventReporter.report(this, "app_menu", "settings", "item")
                    }
                }

                7 -> {
                    // The FAQ query mixes the resource locale's language with the default locale's
                    // country, which can differ: a French UI on a device defaulting to Canada
                    // gives lang=fr and country=CA; the country falls back to US if reading it
                    // throws.
                    val locale: Locale = resources.configuration.locale
                    var url: String = "https://api.assets.example/assets/getAssets?" +
                            "packageName=" + packageName +
                            "&lang=" + locale.language +
                            "&country=" + try {
                        Locale.getDefault().country
                    } catch (ignored: Exception) { "US" } +
                            "&version=0&phone=" + Build.MANUFACTURER +
                            "&type=faq"
                    val pageTitle = getString(R.string.title_faq)
                    // The page title and address are passed as the title and url extras.
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("title", pageTitle)
                    intent.putExtra("url", url)
                    startActivity(intent)
                    AppEventReporter.report(this, "app_menu", "help", "item")
                }

                9 -> {
                    startActivity(Intent(this@AppSettingsActivity, AboutActivity::class.java))
                    AppEventReporter.report(this, "app_menu", "about", "item")
                }

                6 -> {
                    val email = getString(R.string.email)
                    val subject = getString(R.string.title_feedback)
                    // Any failure starting the mail app, such as no app handling mailto, is
                    // swallowed, and the feedback event is reported regardless.
                    try {
                        val uri = "mailto:$email".toUri()
                        val intent = Intent(Intent.ACTION_SENDTO)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.data = uri
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                        intent.putExtra(Intent.EXTRA_TEXT, "")
                        startActivity(intent)
                    } catch (ignored: Exception) {
                    }
                    AppEventReporter.report(this, "app_menu", "feedback", "item")
                }

                11 -> {
                    try {
                        // The formatted share text is followed directly by the store link, with no
                        // separator added, and sent through a chooser titled with the about title.
                        val shareText = getString(
                            R.string.about_share_content,
                            getString(com.kika.modulesystem.R.string.app_name)
                        ) +
                                "https://play.google.com/store/apps/details?id=com.ikeyboard.theme.galaxy.rainbow"
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TEXT, shareText)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        this@AppSettingsActivity.startActivity(
                            Intent.createChooser(intent, this@AppSettingsActivity.resources.getString(R.string.title_about))
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    AppEventReporter.report(this, "app_menu", "share", "item")
                }

                14 -> {
                    // The consent entry shows the privacy options form and reports no app_menu
                    // event.
                    UserMessagingPlatform.showPrivacyOptionsForm(this, ConsentDismissListener)
                }
            }
        }
    }

    override fun initViews() {
        binding!!.recyclerList1.adapter = adapter
        binding!!.toolBar.setNavigationOnClickListener {
            finish()
        }
        ActivityHost.attach(this, 3)
    }

    /**
     * Returns true when setup is needed and SetupKeyboardActivity has been launched with a source
     * bundle from the current entrance, using empty strings when there is no entrance; otherwise
     * it returns false and launches nothing.
     */
    fun startKeyboardSetup(): Boolean {
        if (NetworkHelper.needsKeyboardSetup(this)) {
            val entrance = EntranceManager.Holder.instance.current
            val bundle = SourceLogger.buildBundle(
                "settings",
                entrance?.source ?: "",
                entrance?.sourceId ?: "",
                "0",
                "other"
            )
            val intent = Intent(this, SetupKeyboardActivity::class.java)
            intent.putExtra("extra_bundle", bundle)
            activityLauncher.launchSafely(intent)
            return true
        }
        return false
    }


    override fun applyStatusBar() {
        StatusBarHelper.applyDefault(this)
    }

    override fun getContentType(): Int {
        return 0
    }
}
