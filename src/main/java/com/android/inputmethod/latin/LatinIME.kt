package com.android.inputmethod.latin

import android.inputmethodservice.InputMethodService
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import board.BoardManager
import boardtype.BoardType
import clipboard.ClipboardRepository
import com.ikeyboard.theme.galaxy.rainbow.R
import event.KeyboardEvent
import inputboard.InputBoard
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import service.ServiceManager
import service.ServiceType
import settings.SettingService
import theme.Theme
import config.ThemeManager

/** The app's input method: hosts the boards (keys and menu panels) and pastes clipboard text. */
class LatinIME : InputMethodService() {
    @JvmField
    val keyboardSwitcher = KeyboardSwitcher()

    override fun onCreate() {
        setTheme(R.style.AppTheme)
        super.onCreate()
        instance = this
        ServiceManager.register(ServiceType.SERVICE_SETTING, SettingService(this))
        ThemeManager.Holder.INSTANCE.loadThemes(null)
        ClipboardRepository.getInstance().attach(this)
        EventBus.getDefault().register(this)
    }

    override fun onCreateInputView(): View {
        val view = LayoutInflater.from(this).inflate(R.layout.keyboard_input_view, null)
        BoardManager.attach(this, view)
        return view
    }

    /** A theme applied in the app while the keyboard was hidden is worn when it is shown again. */
    override fun onStartInputView(info: EditorInfo?, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        keyboardSwitcher.reloadKeyboard()
    }

    /** Code 17 commits the clipboard text that a panel row posted. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeyboardEvent(event: KeyboardEvent) {
        if (event.code == 17) currentInputConnection?.commitText(event.text, 1)
    }

    fun applyTheme(theme: Theme) {
        ThemeManager.Holder.INSTANCE.applyTheme(theme)
        keyboardSwitcher.reloadKeyboard()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        ClipboardRepository.getInstance().detach()
        BoardManager.detach()
        if (instance === this) instance = null
        super.onDestroy()
    }

    companion object {
        @JvmField
        var instance: LatinIME? = null
    }
}

/** Rebuilds the key board for the current theme, split and one-hand settings. */
class KeyboardSwitcher {
    fun reloadKeyboard() {
        (BoardManager.getBoard(BoardType.BOARD_INPUT) as? InputBoard)?.reload()
        BoardManager.getInputViewController()?.relayout()
    }
}
