/*
 * Runs the app's main screen: four tab fragments share one container, alongside a tab bar, an
 * "activate keyboard" bar with an attention animation, and a privacy consent dialog.
 * inflateBinding builds the view binding by hand. bindTabs wires the tab views, forces tab 0 and
 * then applies the launch intent. onNewIntent and onResume apply later intents: a target tab and
 * child page, a push that opens a theme detail, or a forwarded IntentPack. selectTab swaps
 * fragments through showFragment and reports a tab event. Intent extras are removed once consumed,
 * so the same request is not applied twice.
 */
package com.bralerix.ui.main

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings

import base.BindingActivity

import remoteconfig.RemoteConfig
import app.ui.home.BaseKeyboardFragment
import app.ui.home.HomeKeyboardFragment
import app.ui.home.KeyboardHomeFragment

import databinding.MainActivityBinding

import com.android.inputmethod.latin.setup.SetupKeyboardActivity
import app.AppGlobals
import com.ikeyboard.theme.galaxy.rainbow.R
import com.bralerix.model.app.Item
import com.bralerix.plugin.manager.App
import com.bralerix.ui.dialog.pelvezo.PelveZoStay
import com.bralerix.ui.themes.detail.ThemeDetailActivity
import com.bralerix.ui.weiget.CenterTextLayout
import com.bralerix.utils.IntentPack

import common.ExtraPayload
import common.StatusBarHelper

import ui.ViewUtils

import privacy.PrivacyAgreeListener
import privacy.PrivacyDialogHolder
import privacy.PrivacyDismissListener
import privacy.PrivacyKeyListener
import privacy.PrivacyLinkSpan
import privacy.PrivacyNoListener

import maker.HomeWallpaperFragment

import app.dialog.RedeemDialogFragment

import app.pelvezo.PelveZoManager

import sticker.StickerStoreFragment

import shareit.ShareItFragment

import tab.ActivateAnimatorListener
import tab.TabHost

import track.HomeListEntryType
import track.TrackUtils

import analytics.Analytics
import host.ActivityHost
import state.AppStateChecker
import theme.ThemeUtils
import record.ThemeRecordManager
import network.NetworkHelper
import source.SourceLogger
import ext.BundleUtils
import ext.ClickUtils
import device.DeviceUtils

import kotlinx.coroutines.launch

class MainActivity : BindingActivity<MainActivityBinding>(), ActivityHost.HostCallback,
    TabHost {

    /**
     * Index of the selected tab. handleIntent reads it right after selectTab to choose the
     * fragment that gets the child page, and getCurrentTab exposes it.
     */
    private var currentTab = 0
    /**
     * Maps each tab index to its tab-bar view and is filled in bindTabs. selectTab marks only the
     * view whose key equals the requested tab as selected, so an index outside 0–3 leaves none
     * selected.
     */
    private val tabViews: ArrayMap<Int, CenterTextLayout> = ArrayMap(4)

    /**
     * The running activate-icon sequence, or null when none runs. onResume builds a new one only
     * while this is null, and resetActivateAnimation sets it back to null.
     */
    private var activateAnimator: AnimatorSet? = null

    /**
     * Decided once, when the activity is constructed, from the remote config value read in
     * createHomeFragment.
     */
    private val homeTabFragment: BaseKeyboardFragment<*> = createHomeFragment()
    private val wallpaperTabFragment: HomeWallpaperFragment = HomeWallpaperFragment().apply {
        arguments = Bundle()
    }
    private val stickerTabFragment: StickerStoreFragment = StickerStoreFragment().apply {
        arguments = Bundle().apply {
            putString("key_source", "")
        }
    }
    private val shareItTabFragment: ShareItFragment = ShareItFragment().apply {
        arguments = Bundle()
    }

    /**
     * A single listener instance is attached to every tab view in bindTabs.
     */
    private val tabClickListener = MainTabClickListener(this, 12)
    /**
     * Registered in a field initializer so that registration happens before the activity starts,
     * which the Activity Result API requires.
     */
    private val intentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityResultCallback(this, 15))
    /**
     * Re-runs AppStateChecker.check whenever the checker reports a change, unless the activity is
     * finishing. It is added in setupActivateButton and removed in onDestroy.
     */
    private val activityCallback = object : AppStateChecker.Callback {
        override fun onChanged() {
            if (isFinishing) return
            AppStateChecker.check(this@MainActivity)
        }
    }

    /**
     * Gives HomeKeyboardFragment only when the config string is exactly "2"; any other value,
     * including an empty one, gives KeyboardHomeFragment. onResume shows the activate bar only for
     * the HomeKeyboardFragment case.
     */
    private fun createHomeFragment(): BaseKeyboardFragment<*> {
        return if (RemoteConfig.getString("home_list_type") == "2") {
            HomeKeyboardFragment().apply { arguments = Bundle() }
        } else {
            KeyboardHomeFragment().apply { arguments = Bundle() }
        }
    }

    companion object {
        /**
         * The two extras written here are read, and then removed, by handleIntent.
         */
        fun newIntent(context: Context, target: Int, childTab: Int): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("key_target", target)
            intent.putExtra("key_child_tab", childTab)
            return intent
        }

        // Opens the sticker store tab (index 2) on the given child tab
        @JvmStatic
        fun createIntent(context: Context, childTab: Int): Intent {
            return newIntent(context, 2, childTab)
        }
    }

    /**
     * Binds the layout by hand. missingId always holds the ID currently being looked up, and the
     * first lookup that returns null leaves the run block early. Execution then falls through to
     * the exception, which names that ID. For example, if only wallpaperIV is absent, every
     * earlier lookup succeeds and the message names R.id.wallpaperIV.
     */
    override fun inflateBinding(): MainActivityBinding {
        val view = layoutInflater.inflate(R.layout.main_activity, null, false)
        var missingId = R.id.fragmentContent
        run {
            val fragmentContent =
                ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@run
            missingId = R.id.ivActivateIcon
            val ivActivateIcon =
                ViewBindings.findChildViewById<AppCompatImageView>(view, missingId) ?: return@run
            missingId = R.id.keyboardPreviewIV
            val keyboardPreviewIV =
                ViewBindings.findChildViewById<CenterTextLayout>(view, missingId) ?: return@run
            missingId = R.id.llActivate
            val llActivate =
                ViewBindings.findChildViewById<LinearLayoutCompat>(view, missingId) ?: return@run
            missingId = R.id.mainTabBackground
            val mainTabBackground =
                ViewBindings.findChildViewById<View>(view, missingId) ?: return@run
            missingId = R.id.myAppIV
            val myAppIV =
                ViewBindings.findChildViewById<CenterTextLayout>(view, missingId) ?: return@run
            missingId = R.id.themeIV
            val themeIV =
                ViewBindings.findChildViewById<CenterTextLayout>(view, missingId) ?: return@run
            missingId = R.id.tvActivateTitle
            val tvActivateTitle =
                ViewBindings.findChildViewById<AppCompatTextView>(view, missingId) ?: return@run
            missingId = R.id.wallpaperIV
            val wallpaperIV =
                ViewBindings.findChildViewById<CenterTextLayout>(view, missingId) ?: return@run
            // The root view is cast to FrameLayout, so the layout's root must be one.
            return MainActivityBinding(
                view as FrameLayout,
                fragmentContent,
                ivActivateIcon,
                keyboardPreviewIV,
                llActivate,
                mainTabBackground,
                myAppIV,
                themeIV,
                tvActivateTitle,
                wallpaperIV
            )
        }
        // Reached only when one of the lookups above failed.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Tab indices are fixed here: 0 keyboard preview, 1 wallpaper, 2 theme, 3 my app. Forcing tab
     * 0 runs the fragment transaction even though currentTab already starts at 0. The launch
     * intent can then move to another tab.
     */
    override fun bindTabs() {
        with(binding) {
            tabViews[0] = keyboardPreviewIV
            tabViews[1] = wallpaperIV
            tabViews[2] = themeIV
            tabViews[3] = myAppIV
        }
        for ((key, value) in tabViews) {
            value.setOnClickListener(tabClickListener)
        }
        selectTab(0, true)
        handleIntent(intent)
    }

    /**
     * Loads theme and record state and registers the host and the state callback. It then reports
     * the main page as shown. A tap on the activate bar opens keyboard setup only while the
     * network is available; otherwise the tap does nothing.
     */
    override fun setupActivateButton() {
        ThemeUtils.Holder.update(null)
        ThemeRecordManager.getInstance().load()
        ActivityHost.register(this, 2)
        AppStateChecker.addCallback(activityCallback)
        Analytics.reportEventWithExtras(
            this,
            "main_page",
            "show",
            TrackUtils.createExtras(applicationContext)
        )
        ClickUtils.setClickListener(binding.llActivate) {
            if (NetworkHelper.isAvailable(this)) {
                val bundle = SourceLogger.createBundle("keyboard", "float_bar")
                val intent = SetupKeyboardActivity.newIntent(this, bundle)
                ViewUtils.launch(intentLauncher, intent)
            }
        }
    }

    /**
     * Three independent parts: a target tab with a child page, the home list entry type, and a
     * push request for a theme detail page.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        if (intent.hasExtra("key_target")) {
            val tab = intent.getIntExtra("key_target", 0)
            // Each extra is removed once read, so a later pass over the same intent does not
            // switch tabs again.
            intent.removeExtra("key_target")
            selectTab(tab, false)
            val childTab = intent.getIntExtra("key_child_tab", -1)
            intent.removeExtra("key_child_tab")
            // After selectTab, currentTab equals tab, so this picks the fragment just shown. Any
            // index other than 1–3 maps to the home fragment.
            val fragment = when (currentTab) {
                1 -> wallpaperTabFragment
                2 -> stickerTabFragment
                3 -> shareItTabFragment
                else -> homeTabFragment
            }
            // childTab is -1 when the extra is absent; the fragment receives it as its pending
            // page.
            fragment.pendingPage = childTab
            if (tab == 0) {
                // MORE_APPS only matters for tab 0, and the extra is dropped there whether or not
                // it was present.
                if (intent.hasExtra("MORE_APPS")) {
                    homeTabFragment.scrollToFirstPage()
                }
                intent.removeExtra("MORE_APPS")
            }
        }
        // The entry type is put on the activity's current intent, which is where showFragment
        // reads it and then removes it.
        val entryType =
            BundleUtils.getSerializable(intent, "extra_home_list_entry_type", HomeListEntryType::class.java)
        if (entryType != null) {
            this.intent?.putExtra("extra_home_list_entry_type", entryType)
        }

        // A push needs both extras. Only open_page 5 opens a theme detail for theme_key with that
        // pub_id; other values do nothing.
        if (intent.hasExtra("pub_id") && intent.hasExtra("open_page")) {
            val openPage = intent.getIntExtra("open_page", -1)
            if (openPage == 5) {
                val key = intent.getStringExtra("theme_key")
                val pub = intent.getIntExtra("pub_id", 0)
                val item = Item().apply {
                    this.key = key
                }
                val detailIntent = ThemeDetailActivity.newIntent(this@MainActivity, item, pub)
                detailIntent.putExtra("page_name", "push")
                startActivity(detailIntent)
            }
        }
    }

    /**
     * The transaction and the analytics event run only when forced or when the tab actually
     * changes. The selected state of the tab views is refreshed on every call.
     */
    fun selectTab(tab: Int, forceSelect: Boolean) {
        if (forceSelect || currentTab != tab) {
            currentTab = tab
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            when (tab) {
                1 -> showFragment(
                    ft,
                    wallpaperTabFragment,
                    "WallpaperFragment",
                    homeTabFragment,
                    shareItTabFragment,
                    stickerTabFragment
                )

                2 -> showFragment(
                    ft,
                    stickerTabFragment,
                    "StickerStoreFragment",
                    homeTabFragment,
                    wallpaperTabFragment,
                    shareItTabFragment
                )

                3 -> showFragment(
                    ft,
                    shareItTabFragment,
                    "MyFragment",
                    homeTabFragment,
                    wallpaperTabFragment,
                    stickerTabFragment
                )

                else -> showFragment(
                    ft,
                    homeTabFragment,
                    "KeyboardHomeFragment",
                    wallpaperTabFragment,
                    stickerTabFragment,
                    shareItTabFragment
                )
            }
            // Commits even after state has been saved instead of throwing; onSaveInstanceState
            // here saves nothing anyway.
            ft.commitAllowingStateLoss()
            val extras = TrackUtils.createExtras(applicationContext)
            extras.put(
                "tab",
                when (tab) {
                    1 -> "wallpaper"
                    2 -> "customize+"
                    3 -> "my download"
                    4 -> "shareit"
                    else -> "keyboard"
                }
            )
            Analytics.reportEventWithExtras(
                applicationContext,
                "main_page", "tab_show", extras
            )
        }
        for ((key, value) in tabViews) {
            value.isSelected = key == tab
        }
    }

    /**
     * Hands the pending entry type to the target fragment, hides every other fragment that is
     * added, then shows the target, adding it first if needed.
     */
    private fun showFragment(
        transaction: FragmentTransaction,
        target: Fragment,
        tag: String,
        vararg others: Fragment
    ) {
        val currentIntent = intent
        if (currentIntent != null) {
            // 处理参数
            val entryType =
                currentIntent.getSerializableExtra("extra_home_list_entry_type") as? HomeListEntryType
            // Removed after reading, so only the next target receives it. On later switches
            // entryType is null and overwrites the target's previous value with null.
            currentIntent.removeExtra("extra_home_list_entry_type")
            if (target.arguments == null) {
                target.arguments = Bundle()
            }
            target.arguments?.putSerializable("extra_home_list_entry_type", entryType)
        }

        // Fragments that were never added are skipped.
        others.forEach {
            if (it.isAdded) {
                transaction.hide(it)
            }
        }
        if (target.isAdded) {
            transaction.show(target)
        } else {
            // Each fragment is added to fragmentContent only the first time it is shown. After
            // that it is only shown or hidden, so the same instances stay alive.
            transaction.add(R.id.fragmentContent, target, tag).show(target)
        }
    }

    override fun finish() {
        super.finish()
        // Cleared after the activity finishes.
        PelveZoManager.dialogShown = false
    }

    override fun showPrivacyDialog(flag: Boolean) {
        if (isFinishing) return
        // The holder keeps the last dialog, so a second call while it is showing returns here
        // without building another.
        val shownDialog = PrivacyDialogHolder.dialog
        if (shownDialog != null && shownDialog.isShowing) return
        val isShow = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("can_show_privacy", true)
        if (!isShow) return
        // Agreement is copied into Analytics.privacyAgreed before the check, so the flag is
        // updated even when no dialog follows.
        Analytics.privacyAgreed =
            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isAgree", false)
        if (Analytics.privacyAgreed) return
        val contentView =
            LayoutInflater.from(this).inflate(R.layout.dialog_privacy_new, null)
        val tvContent = contentView.findViewById<TextView>(R.id.tv_content)
        val appName = getString(com.kika.modulesystem.R.string.app_name)
        val privacyPolicyContent = String.format(getString(R.string.privacy_policy_content), appName)
        val spannableString = SpannableString(privacyPolicyContent)
        val privacyPolicyStr = getString(R.string.privacy_policy)
        // The link and colour spans cover the first occurrence of the policy link text inside the
        // formatted content.
        val startIndex = privacyPolicyContent.indexOf(privacyPolicyStr)
        val endIndex = privacyPolicyContent.indexOf(privacyPolicyStr) + privacyPolicyStr.length
        spannableString.setSpan(PrivacyLinkSpan(this), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#1B9AE7")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvContent.text = spannableString
        tvContent.setMovementMethod(LinkMovementMethod.getInstance())
        val btnAgree = contentView.findViewById<TextView>(R.id.btn_agree)
        val btnNo = contentView.findViewById<TextView>(R.id.btn_no)
        val context = App.getContext()
        // Defaults to the EU variant, and stays so when the debug-tag check below leaves the block
        // early.
        var isEUCountry = true
        // run lets return@run skip the country lookup.
        run {
            // With the "privacy" log tag enabled, any enabled listed tag forces the EU variant
            if (Log.isLoggable("privacy", Log.DEBUG)) {
                for (tag in PrivacyDialogHolder.euCountries) {
                    if (Log.isLoggable(tag, Log.DEBUG)) {
                        return@run
                    }
                }
            }
            // Otherwise the EU variant applies only when the device country matches a listed
            // entry, ignoring case.
            val country = DeviceUtils.getCountry(context)
            isEUCountry = PrivacyDialogHolder.euCountries.any { it.equals(country, ignoreCase = true) }
        }
        // The EU variant hides the decline button. The agree and key listeners are also told which
        // variant is shown.
        btnNo.visibility = if (isEUCountry) View.GONE else View.VISIBLE
        btnAgree.setOnClickListener(PrivacyAgreeListener(isEUCountry, this))
        btnNo.setOnClickListener(PrivacyNoListener(this))
        val dialog =
            Dialog(
                this,
                R.style.MyDialog
            )
        // The dialog cannot be cancelled by outside touches or back; key presses go to
        // PrivacyKeyListener instead.
        dialog.setCancelable(false)
        // Stored before showing so that later calls detect it.
        PrivacyDialogHolder.dialog = dialog
        dialog.setContentView(contentView)
        dialog.setOnKeyListener(PrivacyKeyListener(isEUCountry, this))
        dialog.setOnDismissListener(PrivacyDismissListener())
        // Dim amount 0.5 is half-dark.
        dialog.window?.setDimAmount(0.5f) // 背景黑暗度
        if (isEUCountry) {
            Analytics.reportEvent(this, "eu_privacy_pop", "pop_show")
        } else {
            Analytics.reportEvent(this, "privacy_pop", "pop_show")
        }
        dialog.show()
    }

    /**
     * Cancels the sequence and restores scale 1 and rotation 0, so an animation stopped midway
     * does not leave the icon enlarged or tilted. Clearing activateAnimator lets onResume start it
     * again.
     */
    private fun resetActivateAnimation() {
        activateAnimator?.cancel()
        activateAnimator = null
        binding.ivActivateIcon.clearAnimation()
        binding.ivActivateIcon.scaleX = 1f
        binding.ivActivateIcon.scaleY = 1f
        binding.ivActivateIcon.rotation = 0f
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the addCallback in setupActivateButton.
        AppStateChecker.removeCallback(activityCallback)
        resetActivateAnimation()
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so onResume and showFragment read the new extras.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Stops the animation while in the background; the next onResume replays it because the
        // field is now null.
        resetActivateAnimation()
    }

    /**
     * Applies a forwarded IntentPack at most once, since the extra is removed after a successful
     * read.
     */
    override fun onResume() {
        super.onResume()
        if (intent.hasExtra("key_intent")) {
            val pack = BundleUtils.getParcelable(intent, "key_intent", IntentPack::class.java)
            if (pack != null) {
                intent.removeExtra("key_intent")

                val className = pack.className
                // A class name containing "MainActivity" (case-sensitive) only switches tabs using
                // its key_target extra; -1 or a missing value does nothing.
                if (className != null && className.contains("MainActivity", false)) {
                    val targetTab = pack.extras?.getInt("key_target", -1) ?: -1
                    if (targetTab != -1) selectTab(targetTab, false)
                } else {
                    // Any other pack starts that class in this app's package, with its extras and
                    // the splash flag, in a new task that clears activities above it.
                    val intent = Intent()
                    pack.className?.let { intent.component = ComponentName(this, it) }
                    pack.extras?.let {
                        // Sets the class loader the extras use when their parcelable values are
                        // unpacked.
                        it.classLoader = ExtraPayload::class.java.classLoader
                        intent.putExtras(it)
                    }
                    intent.putExtra("has_show_splash_ad", AppGlobals.splashAdShown)
                    AppGlobals.splashAdShown = false
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }
            }
        }
        // Cleared on every resume, so the splash flag is passed on at most once.
        AppGlobals.splashAdShown = false
        AppStateChecker.check(this)

        // The activate bar is shown only for the HomeKeyboardFragment home and only with network;
        // in every other case it is hidden and the animation reset.
        if (homeTabFragment is HomeKeyboardFragment && NetworkHelper.isAvailable(this)) {
            binding.tvActivateTitle.text = getString(
                R.string.activate_title,
                getString(com.kika.modulesystem.R.string.app_name)
            )
            ViewUtils.show(binding.llActivate)

            // Plays sequentially: a 250 ms grow to 1.2×, a 30 ms pause, a 200 ms shake, a 580 ms
            // pause and a 250 ms shrink, 1310 ms in total. The shake's seven rotation values split
            // its 200 ms into six steps of about 33 ms each.
            if (activateAnimator == null) {
                // 1. 变大动画
                val scaleUp = AnimatorSet().apply {
                    play(ObjectAnimator.ofFloat(binding.ivActivateIcon, "scaleX", 1f, 1.2f).apply {
                        duration = 250L
                    }).with(ObjectAnimator.ofFloat(binding.ivActivateIcon, "scaleY", 1f, 1.2f).apply {
                        duration = 250L
                    })
                }

                // 2. 震动（旋转）动画
                val shake = ObjectAnimator.ofFloat(
                    binding.ivActivateIcon,
                    "rotation",
                    0f,
                    -13f,
                    0f,
                    13f,
                    0f,
                    -13f,
                    0f
                ).apply {
                    duration = 200L
                    startDelay = 30L
                }

                // 3. 变小动画
                val scaleDown = AnimatorSet().apply {
                    startDelay = 580L
                    play(ObjectAnimator.ofFloat(binding.ivActivateIcon, "scaleX", 1.2f, 1f).apply {
                        duration = 250L
                    }).with(ObjectAnimator.ofFloat(binding.ivActivateIcon, "scaleY", 1.2f, 1f).apply {
                        duration = 250L
                    })
                }

                // 4. 组合动画
                val sequence = AnimatorSet().apply {
                    addListener(ActivateAnimatorListener(this@MainActivity))
                    playSequentially(scaleUp, shake, scaleDown)
                    // The interpolator set on the AnimatorSet applies to all of its child
                    // animations.
                    interpolator = LinearInterpolator()
                }
                sequence.start()
                activateAnimator = sequence
            }
        } else {
            ViewUtils.hide(binding.llActivate)
            resetActivateAnimation()
        }
    }

    override fun getLayoutType(): Int {
        return 0
    }

    override fun getCurrentTab(): Int {
        return currentTab
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        //do not save
    }

    override fun onTrialPrompt() {
        StatusBarHelper.setup(this)
    }

    /**
     * super is never called. Back instead shows an exit dialog loaded in a coroutine tied to this
     * activity's lifecycle, or the redeem dialog when none loads.
     */
    override fun onBackPressed() {
        lifecycleScope.launch {
            val dialog = PelveZoManager.loadDialog(this@MainActivity, PelveZoStay.EXIT, "app_exit")
            if (dialog == null) {
                RedeemDialogFragment().showDialog(supportFragmentManager, "redeem")
            } else {
                dialog.showDialog(supportFragmentManager, "pelveZo")
            }
        }
    }
}
