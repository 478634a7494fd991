package app.menu;

import com.android.inputmethod.latin.LatinIME;

import java.util.ArrayList;

import themelist.ThemeCardAdapter;

/** The online row (store card and the themes of the content server); each tap is logged as "theme_recom". */
public final class OnlineThemeAdapter extends ThemeCardAdapter {
    private final ThemeListPanel panel;

    public OnlineThemeAdapter(ThemeListPanel panel, ArrayList items, LatinIME ime) {
        super(items, ime);
        this.panel = panel;
    }

    @Override
    protected void onCardClick(Object item) {
        ThemeListPanel.logClick(panel, "theme_recom");
    }
}
