package app.menu;

import com.android.inputmethod.latin.LatinIME;

import java.util.ArrayList;

import themelist.ThemeCardAdapter;

/** The custom-theme row (customize card, custom themes, more card); each tap is logged as "theme_custom". */
public final class CustomThemeAdapter extends ThemeCardAdapter {
    private final ThemeListPanel panel;

    public CustomThemeAdapter(ThemeListPanel panel, ArrayList items, LatinIME ime) {
        super(items, ime);
        this.panel = panel;
    }

    @Override
    protected void onCardClick(Object item) {
        ThemeListPanel.logClick(panel, "theme_custom");
    }
}
