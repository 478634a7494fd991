/*
 * Keeps the keyboard's input view as a stack of boards inside one container. attach wires the
 * toolbar buttons and shows the key board. showBoard inflates a panel for a type and adds it on
 * top, and closeBoard removes a panel's view and its theme listener. All state sits in this
 * singleton (the IME, the container, and a board map and a view map keyed by type), so showBoard
 * does nothing until attach has run. detach clears everything. InputViewController restyles and
 * pads the whole input view for the theme and for float mode.
 */
package board

import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import app.menu.ClipboardPanel
import app.menu.MenuLayoutPanel
import app.menu.ThemeListPanel
import boardtype.BoardType
import com.android.inputmethod.latin.LatinIME
import com.ikeyboard.theme.galaxy.rainbow.R
import state.KeyboardState
import inputboard.InputBoard
import config.ThemeManager
import theme.ThemeChangeNotifier

/** The board stack of the input view: the key board below, at most one board of each type over it. */
object BoardManager {
    private var ime: LatinIME? = null
    private var container: ViewGroup? = null
    private var controller: InputViewController? = null
    /**
     * Board objects by type: the InputBoard, the menu's own View, or a panel object. A
     * LinkedHashMap keeps the order in which they were added.
     */
    private val boards = LinkedHashMap<BoardType, Any>()
    /**
     * The view each board added to the container, kept apart so closeBoard can remove it even when
     * the board object is a panel rather than a view.
     */
    private val views = HashMap<BoardType, View>()

    @JvmStatic
    fun attach(ime: LatinIME, inputView: View) {
        // Closes boards left from an earlier attach first, so views and theme listeners of a
        // previous input view don't linger.
        detach()
        this.ime = ime
        container = inputView.findViewById(R.id.board_container)
        controller = InputViewController(inputView)
        inputView.findViewById<View>(R.id.kb_toolbar_keyboard).setOnClickListener { showBoard(BoardType.BOARD_INPUT, null) }
        inputView.findViewById<View>(R.id.kb_toolbar_menu).setOnClickListener { showBoard(BoardType.BOARD_MENU, null) }
        // The theme button passes "toolbar" as its source, while the menu entries pass "menu"; the
        // theme list panel keeps that value.
        inputView.findViewById<View>(R.id.kb_toolbar_theme).setOnClickListener { showBoard(BoardType.BOARD_THEME, "toolbar") }
        showBoard(BoardType.BOARD_INPUT, null)
        ime.keyboardSwitcher.reloadKeyboard()
    }

    @JvmStatic
    fun detach() {
        // Runs before container is set to null, because closeBoard needs the container to remove
        // each view.
        BoardType.values().forEach { closeBoard(it) }
        ime = null
        container = null
        controller = null
    }

    /** Shows a board of [type]; the input board closes every panel. [source] names the opener. */
    @JvmStatic
    fun showBoard(type: BoardType, source: String?) {
        // Before attach or after detach these are null, and the call silently does nothing.
        val ime = ime ?: return
        val root = container ?: return
        if (type == BoardType.BOARD_INPUT) {
            // Every panel closes but the input board stays; an existing InputBoard is reused, so
            // repeated calls never add a second key view.
            BoardType.values().filter { it != type }.forEach { closeBoard(it) }
            if (boards[type] == null) {
                val input = InputBoard(ime)
                root.addView(input.view)
                boards[type] = input
                views[type] = input.view
            }
            return
        }
        // Closing this type first means reopening a panel replaces it with a fresh inflate instead
        // of stacking a second copy.
        closeBoard(type)
        val layout = when (type) {
            BoardType.BOARD_MENU -> R.layout.keyboard_menu
            BoardType.BOARD_LAYOUT -> R.layout.keyboard_menu_layout
            BoardType.BOARD_CLIPBOARD -> R.layout.keyboard_clipboard
            else -> R.layout.keyboard_theme_list
        }
        // Inflated against root for its layout params but not attached; addView below attaches it
        // once the board object exists.
        val view = LayoutInflater.from(ime).inflate(layout, root, false)
        view.setBackgroundColor(ThemeManager.Holder.INSTANCE.getColor("colorBackground", 0))
        val board: Any = when (type) {
            BoardType.BOARD_MENU -> bindMenu(view)
            BoardType.BOARD_LAYOUT -> MenuLayoutPanel(ime, view)
            BoardType.BOARD_CLIPBOARD -> ClipboardPanel(ime, view)
            else -> ThemeListPanel(ime, view, ime).also { it.source = source }
        }
        root.addView(view)
        boards[type] = board
        views[type] = view
    }

    private fun bindMenu(view: View): View {
        // Menu entries take the theme's colorSuggested text color, and each one opens its panel
        // type with source "menu".
        val color = ThemeManager.Holder.INSTANCE.getColor("colorSuggested", 0)
        mapOf(R.id.menu_clipboard to BoardType.BOARD_CLIPBOARD, R.id.menu_layout to BoardType.BOARD_LAYOUT,
            R.id.menu_theme to BoardType.BOARD_THEME).forEach { (id, type) ->
            view.findViewById<TextView>(id).apply { setTextColor(color); setOnClickListener { showBoard(type, "menu") } }
        }
        return view
    }

    @JvmStatic
    fun closeBoard(type: BoardType) {
        // The view is removed only if one was registered for the type, so closing a type that
        // isn't shown changes nothing.
        views.remove(type)?.let { container?.removeView(it) }
        // A closed theme list stops following the theme changes.
        (boards.remove(type) as? ThemeChangeNotifier.Listener)?.let { ThemeManager.Holder.INSTANCE.removeListener(it) }
    }

    @JvmStatic
    fun getBoard(type: BoardType): Any? = boards[type]

    @JvmStatic
    fun getInputViewController(): InputViewController? = controller

    @JvmStatic
    fun showToast(resId: Int) {
        // With no attached IME there is no context, and the toast is dropped.
        ime?.let { Toast.makeText(it, resId, Toast.LENGTH_SHORT).show() }
    }

    /** Split keys need room: landscape or a screen at least 600dp wide. */
    @JvmStatic
    fun isSplitSupported(): Boolean {
        val config = (ime ?: return false).resources.configuration
        // A portrait phone with smallestScreenWidthDp 411 gives false, and the same phone in
        // landscape gives true. With no IME attached the result is false.
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE || config.smallestScreenWidthDp >= 600
    }
}

/** Lays out the whole input view: theme background (a DIY theme's image), and narrower and inset while floating. */
class InputViewController(private val inputView: View) {
    /**
     * A theme background image takes precedence over colorBackground. In float mode, a 1080 px
     * wide screen gives 1080/8 = 135 px of padding left and right and 67 px at the bottom (integer
     * halving); otherwise all padding is 0.
     */
    fun relayout() {
        val image = ThemeManager.Holder.INSTANCE.getBackgroundImage()
        if (image != null) inputView.background = BitmapDrawable(inputView.resources, image)
        else inputView.setBackgroundColor(ThemeManager.Holder.INSTANCE.getColor("colorBackground", 0))
        val inset = if (KeyboardState.isFloatMode()) inputView.resources.displayMetrics.widthPixels / 8 else 0
        inputView.setPadding(inset, 0, inset, inset / 2)
        inputView.requestLayout()
    }
}
