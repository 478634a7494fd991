package app.menu;

import com.android.inputmethod.latin.LatinIME;

import java.util.ArrayList;

import themelist.ThemeCardAdapter;

/** The my-themes row (add card, local, asset and downloaded themes, more card); each tap is logged as "theme_mine". */
public final class MyThemeAdapter extends ThemeCardAdapter {
    private final ThemeListPanel panel;

    public MyThemeAdapter(ThemeListPanel panel, ArrayList items, LatinIME ime) {
        super(items, ime);
        this.panel = panel;
    }

    @Override
    protected void onCardClick(Object item) {
        ThemeListPanel.logClick(panel, "theme_mine");
    }
}
