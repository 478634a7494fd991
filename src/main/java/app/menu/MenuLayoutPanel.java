/*
 * Lets the user switch the keyboard between normal, split, one-handed and floating layouts from a
 * menu board. The constructor themes the four options, hides split when BoardManager reports it
 * unsupported, and marks the current mode, testing one-hand, then split, then float, so the first
 * flag that is set wins. A click clears all four highlights, highlights the tapped option, changes
 * the matching settings and reloads or relayouts the keyboard. Handled clicks end in reset, which
 * drops the option views and closes the menu and layout boards, but the early-return branches skip
 * reset and leave the board open.
 */
package app.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import board.BoardManager;

import boardtype.BoardType;

import com.android.inputmethod.latin.LatinIME;
import com.ikeyboard.theme.galaxy.rainbow.R;
import com.bralerix.event.app.EventReporter;
import com.bralerix.ikeyboarduirestruct.pageddragdropgrid.SettingsLinearLayout;

import floating.FloatKeyboardManager;

import inputboard.InputBoard;

import layout.LayoutReloader;

import panel.KeyboardFloat;
import panel.MenuPanel;

import service.ServiceManager;
import service.ServiceType;

import settings.SettingService;

import state.KeyboardState;

import config.ThemeManager;

import util.DisplayUtils;

public final class MenuLayoutPanel extends MenuPanel implements View.OnClickListener {
    public Context context;
    /**
     * Taken from LatinIME.instance and passed to EventReporter with each tracked choice.
     */
    public LatinIME ime;

    public ViewGroup normalLayout;
    public ViewGroup splitLayout;
    public ViewGroup oneHandLayout;
    public ViewGroup floatLayout;

    public AppCompatTextView normalText;
    public AppCompatTextView splitText;
    public AppCompatTextView oneHandText;
    public AppCompatTextView floatText;

    public AppCompatImageView normalImage;
    public AppCompatImageView splitImage;
    public AppCompatImageView oneHandImage;
    public AppCompatImageView floatImage;
    /**
     * Theme colour shared by the four labels and, through tintIcon, the four icons.
     */
    public int color;
    /**
     * Read once; when false the split option is hidden and split mode is never shown as the
     * current mode.
     */
    public boolean splitAvailable;

    public MenuLayoutPanel(Context context, @NonNull View view) {
        super(view);
        this.context = context;
        ime = LatinIME.instance;
        final View layer = (SettingsLinearLayout) root;
        normalLayout = layer.findViewById(androidx.core.R.id.normal);
        splitLayout = layer.findViewById(R.id.split);
        oneHandLayout = layer.findViewById(R.id.one_hand);
        floatLayout = layer.findViewById(R.id.fl_float);

        normalText = layer.findViewById(R.id.normal_text);
        splitText = layer.findViewById(R.id.split_text);
        oneHandText = layer.findViewById(R.id.one_hand_text);
        floatText = layer.findViewById(R.id.float_text);

        normalImage = layer.findViewById(R.id.normal_img);
        splitImage = layer.findViewById(R.id.split_img);
        oneHandImage = layer.findViewById(R.id.one_hand_img);
        floatImage = layer.findViewById(R.id.float_img);

        normalLayout.setOnClickListener(this);
        splitLayout.setOnClickListener(this);
        oneHandLayout.setOnClickListener(this);
        floatLayout.setOnClickListener(this);
        splitAvailable = BoardManager.isSplitSupported();
        // Must be assigned before the tintIcon calls below, because tintIcon reads this field.
        color = ThemeManager.Holder.INSTANCE.getColor("colorSuggested", 0);
        normalText.setTextColor(color);
        splitText.setTextColor(color);
        oneHandText.setTextColor(color);
        floatText.setTextColor(color);
        tintIcon(normalImage, R.drawable.menu_layout_normal);
        tintIcon(splitImage, R.drawable.menu_layout_slip);
        tintIcon(oneHandImage, R.drawable.menu_layout_one_hand);
        tintIcon(floatImage, R.drawable.menu_layout_float);

        final SettingService iss = (SettingService) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        // All four start inactive so that only the option picked below ends up highlighted.
        normalLayout.setActivated(false);
        splitLayout.setActivated(false);
        oneHandLayout.setActivated(false);
        floatLayout.setActivated(false);

        // GONE rather than INVISIBLE, so the remaining options close up with no gap.
        if (!splitAvailable) {
            splitLayout.setVisibility(View.GONE);
        }
        // The selected marker gets a 35 dp margin on every side in landscape and 12 dp in
        // portrait.
        int margin = SettingService.isLandscape() ? DisplayUtils.dpToPx(context, 35f) : DisplayUtils.dpToPx(context, 12f);
        View selected;
        // Order sets precedence: with both one-hand and split flags set, one-hand is marked; split
        // counts only when supported; normal is the fallback when no flag is set.
        if (SettingService.isOneHandMode()) {
            oneHandLayout.setActivated(true);
            selected = layer.findViewById(R.id.one_hand_selected);
        } else if (splitAvailable && iss.isSplitMode()) {
            splitLayout.setActivated(true);
            selected = layer.findViewById(R.id.split_selected);
        } else if (KeyboardFloat.isFloating()) {
            floatLayout.setActivated(true);
            selected = layer.findViewById(R.id.float_selected);
        } else {
            normalLayout.setActivated(true);
            selected = layer.findViewById(R.id.normal_selected);
        }

        // The same margin is applied on all four sides, and setLayoutParams makes the new margins
        // take effect before the marker is shown.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) selected.getLayoutParams();
        layoutParams.setMargins(margin, margin, margin, margin);
        selected.setLayoutParams(layoutParams);
        selected.setVisibility(View.VISIBLE);
    }

    /**
     * After this runs, the null check in onClick makes any further click on this panel only call
     * reset again.
     */
    public void reset() {
        normalLayout = null;
        splitLayout = null;
        oneHandLayout = null;
        floatLayout = null;
        BoardManager.closeBoard(BoardType.BOARD_MENU);
        BoardManager.closeBoard(BoardType.BOARD_LAYOUT);
    }

    /**
     * MULTIPLY multiplies each pixel by color, so white areas of the icon take the theme colour
     * and transparent areas stay transparent; a missing image view or drawable leaves the view
     * unchanged.
     */
    public void tintIcon(AppCompatImageView image, int resId) {
        if (image == null) {
            return;
        }
        Resources res = context.getResources();
        Drawable drawable = ResourcesCompat.getDrawable(res, resId, null);
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            image.setImageDrawable(drawable);
        }
    }

    @Override
    public void onClick(@NonNull View view) {
        BoardType inputBoard = BoardType.BOARD_INPUT;
        if (context == null) {
            reset();
            return;
        }
        if (normalLayout == null || splitLayout == null || oneHandLayout == null || floatLayout == null) {
            reset();
            return;
        }
        // The tapped option is highlighted before any mode check, so even the branches that return
        // early leave it highlighted.
        normalLayout.setActivated(false);
        splitLayout.setActivated(false);
        oneHandLayout.setActivated(false);
        floatLayout.setActivated(false);

        // Read once before any change, so every branch below tests the one-hand state from before
        // the click.
        boolean isOneHand = SettingService.isOneHandMode();
        view.setActivated(true);
        final SettingService iss = (SettingService) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        switch (view.getId()) {
            case androidx.core.R.id.normal:
                EventReporter.track(ime, "keyboard_menu_layout", "normal", "item");
                // While floating, choosing normal only turns floating off and returns, leaving
                // split and one-hand settings untouched and the boards open.
                if (KeyboardState.isFloatMode()) {
                    FloatKeyboardManager.getInstance().setFloating(false);
                    return;
                } else {
                    // Leaving one-hand mode: the flag is cleared, the keyboard is reloaded, and
                    // the input board is shown and switched to its normal form.
                    if (isOneHand) {
                        SettingService.setOneHandMode(false);
                        LatinIME.instance.keyboardSwitcher.reloadKeyboard();
                        BoardManager.showBoard(inputBoard, null);
                        final InputBoard boardPanel = (InputBoard) BoardManager.getBoard(inputBoard);
                        if (boardPanel != null) {
                            boardPanel.showNormal();
                        }
                    }
                    // Leaving split mode needs both a layout reload and a relayout of the input
                    // view.
                    if (iss.isSplitMode()) {
                        iss.setSplitMode(false);
                        LayoutReloader.reload();
                        BoardManager.getInputViewController().relayout();
                    }
                }
                break;
            case R.id.split:
                // Already split: nothing changes, but the break still reaches reset, so the menu
                // closes.
                if (iss.isSplitMode()) {
                    break;
                }
                if (KeyboardFloat.isFloating()) {
                    FloatKeyboardManager.getInstance().setFloating(false);
                }
                if (isOneHand) {
                    // The flag is cleared before the reload, so the keyboard is rebuilt in its
                    // normal form.
                    SettingService.setOneHandMode(false);
                    LatinIME.instance.keyboardSwitcher.reloadKeyboard();
                    BoardManager.showBoard(inputBoard, null);
                    final InputBoard boardPanel = (InputBoard) BoardManager.getBoard(inputBoard);
                    if (boardPanel != null) {
                        boardPanel.showNormal();
                    }
                }
                // Split is switched on only after floating and one-hand are cleared, and the
                // choice is tracked only when a switch actually happens.
                iss.setSplitMode(true);
                LayoutReloader.reload();
                BoardManager.getInputViewController().relayout();
                EventReporter.track(ime, "keyboard_menu_layout", "split", "item");
                break;
            case R.id.one_hand:
                // Already one-handed: returns without reset, so the menu stays open.
                if (isOneHand) {
                    return;
                }
                EventReporter.track(ime, "keyboard_menu_layout", "one_hand", "item");
                if (KeyboardState.isFloatMode()) {
                    // The one-hand flag is set before floating is turned off, so the keyboard
                    // leaves floating already in one-hand mode; returns without reset.
                    SettingService.setOneHandMode(true);
                    FloatKeyboardManager.getInstance().setFloating(false);
                    return;
                } else {
                    // Split is cleared first so that the one-hand keyboard is rebuilt from a
                    // non-split layout.
                    if (iss.isSplitMode()) {
                        iss.setSplitMode(false);
                        LayoutReloader.reload();
                    }
                    SettingService.setOneHandMode(true);
                    LatinIME.instance.keyboardSwitcher.reloadKeyboard();
                    BoardManager.showBoard(inputBoard, null);
                    final InputBoard boardPanel = (InputBoard) BoardManager.getBoard(inputBoard);
                    if (boardPanel != null) {
                        boardPanel.showOneHand();
                    }
                }
                break;
            case R.id.fl_float:
                // Already floating: returns without reset.
                if (KeyboardFloat.isFloating()) {
                    return;
                }
                // Split and one-hand flags are both cleared before floating starts; the one-hand
                // flag here changes without a keyboard reload.
                if (iss.isSplitMode()) {
                    iss.setSplitMode(false);
                    LayoutReloader.reload();
                }
                if (isOneHand) {
                    SettingService.setOneHandMode(false);
                }
                FloatKeyboardManager.getInstance().setFloating(true);
                EventReporter.track(ime, "keyboard_menu_layout", "float", "item");
                break;
            default:
                break;
        }
        // Closes the menu and layout boards after every handled choice, including an unknown id.
        reset();
    }
}
