/*
 * Builds the theme menu's three horizontal card rows: custom themes, the user's own themes, and
 * online themes. The constructor puts a store card in the online row, submits a WorkMan job that
 * runs OnlineThemeSteps.fetchThemes in IO mode and hands the result to OnlineThemesCallback in UI
 * mode, and fills the first two rows through reloadThemes. It then registers with ThemeManager, so
 * every themes-changed notification rebuilds those two rows. Each of them starts with an action
 * card, lists at most ten themes and ends with a more card once ten are listed.
 */
package app.menu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import panel.OnlineThemeSteps;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.ikeyboard.theme.galaxy.rainbow.R;
import com.kika.modulesystem.workman.WorkMan;
import com.kika.modulesystem.workman.WorkMode;
import com.bralerix.event.app.EventReporter;
import com.bralerix.menu.model.ActionItem;
import com.bralerix.menu.model.KeyboardThemeItem;

import download.DownloadedTheme;

import java.util.ArrayList;
import java.util.List;

import panel.CustomThemesMoreAction;
import panel.CustomizeCardAction;
import panel.KeyboardPanelActions;
import panel.MenuPanel;
import panel.MyThemesAddAction;
import panel.MyThemesMoreAction;
import panel.OnlineThemesCallback;

import theme.Theme;
import theme.ThemeChangeNotifier;
import config.ThemeManager;

import themelist.ThemeCardAdapter;

public final class ThemeListPanel extends MenuPanel implements ThemeChangeNotifier.Listener {
    public Context context;
    public LatinIME ime;

    /**
     * Mixes ActionItem and KeyboardThemeItem entries; the list object given to its adapter is
     * cleared and refilled, never replaced, so the adapter keeps the same list.
     */
    public final ArrayList customThemes = new ArrayList();
    public CustomThemeAdapter customAdapter;

    public final ArrayList myThemes = new ArrayList();
    public MyThemeAdapter myAdapter;

    public final ArrayList onlineThemes = new ArrayList();
    public OnlineThemeAdapter onlineAdapter;

    /**
     * Compared with "toolbar" and passed as the tracking source in logClick.
     */
    public String source;
    /**
     * Kept as a field so every rebuild of the my-themes row reuses the same add action.
     */
    public final MyThemesAddAction addAction;

    public ThemeListPanel(Context context, @NonNull View view, LatinIME ime) {
        super(view);
        this.context = context;
        this.ime = ime;

        final int foColor = ThemeManager.Holder.INSTANCE.getColor("colorSuggested", 0);
        final TextView customizedThemeTV = view.findViewById(R.id.customThemeTV);
        final TextView myThemeTV = view.findViewById(R.id.myThemeTV);
        final TextView onlineThemeTV = view.findViewById(R.id.onlineThemeTV);
        myThemeTV.setTextColor(foColor);
        customizedThemeTV.setTextColor(foColor);
        onlineThemeTV.setTextColor(foColor);


        addAction = new MyThemesAddAction(this, 21);
        final KeyboardPanelActions storeAction = new KeyboardPanelActions(this, 23);

        onlineThemes.add(new ActionItem(R.drawable.img_card_bg, false, R.drawable.ic_store, storeAction));

        setupRecycler(view.findViewById(R.id.customizedThemesRV), customAdapter = new CustomThemeAdapter(this, customThemes, this.ime));
        setupRecycler(view.findViewById(R.id.myThemesRV), myAdapter = new MyThemeAdapter(this, myThemes, this.ime));
        setupRecycler(view.findViewById(R.id.onlineThemesRV), onlineAdapter = new OnlineThemeAdapter(this, onlineThemes, this.ime));

        // The constructor does not wait for this job; the fetch runs in IO mode and the callback,
        // tagged 18, runs in UI mode.
        WorkMan.getInstance().obtain(Void.class)
                .next(WorkMode.IO(), OnlineThemeSteps.fetchThemes)
                .submit(WorkMode.UI(), new OnlineThemesCallback(this, 18));

        // Fills the rows from what ThemeManager holds now; the listener is added before
        // loadThemes, so a change that loading reports reaches this panel and refills them.
        reloadThemes();
        ThemeManager.Holder.INSTANCE.addListener(this);
        ThemeManager.Holder.INSTANCE.loadThemes(null);
    }

    /**
     * Left-to-right horizontal list (reverse layout is false), with the shared scroll listener
     * attached to each row.
     */
    public void setupRecycler(RecyclerView rv, ThemeCardAdapter adapter) {
        rv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new ThemeListScrollListener());
    }

    /**
     * Custom row: 12 custom themes give the customize card, 10 theme cards and a more card (12
     * entries), while 3 give 4 entries with no more card; exactly ten also gets the more card,
     * since the test is count >= 10. The my-themes row shares one count across local, asset and
     * downloaded themes in that order: 6 local, 3 asset and 5 downloaded yield 6, 3 and 1 cards,
     * then a more card.
     */
    public void reloadThemes() {
        final ArrayList custom = ThemeManager.Holder.INSTANCE.customThemes;
        int count = 0;
        customThemes.clear();
        customThemes.add(new ActionItem(R.color.accent_color, true, R.drawable.ic_customize, new CustomizeCardAction(this, 26)));
        for (Theme theme : (ArrayList<Theme>) custom) {
            if (count < 10) {
                final KeyboardThemeItem item = new KeyboardThemeItem(theme);
                customThemes.add(item);
                count++;
            }
        }
        if (count >= 10) {
            customThemes.add(new ActionItem(R.drawable.img_card_bg, false, R.drawable.ic_kb_menu_more, new CustomThemesMoreAction(this, 24)));
        }
        // The adapter is told the whole row changed, because entries were removed and re-added
        // rather than edited.
        customAdapter.notifyDataSetChanged();

        final ArrayList localThemes = ThemeManager.Holder.INSTANCE.localThemes;
        final ArrayList assets = ThemeManager.Holder.INSTANCE.assetThemes;
        final List<DownloadedTheme> downloaded = ThemeManager.Holder.INSTANCE.getDownloadedThemes();
        count = 0;
        myThemes.clear();
        myThemes.add(new ActionItem(R.drawable.img_card_bg, false, R.drawable.ic_kb_menu_add, addAction));
        for (Theme theme : (ArrayList<Theme>) localThemes) {
            if (count < 10) {
                final KeyboardThemeItem item = new KeyboardThemeItem(theme);
                myThemes.add(item);
                count++;
            }
        }
        for (Theme theme : (ArrayList<Theme>) assets) {
            if (count < 10) {
                final KeyboardThemeItem item = new KeyboardThemeItem(theme);
                myThemes.add(item);
                count++;
            }
        }
        for (Theme theme : downloaded) {
            if (count < 10) {
                final KeyboardThemeItem item = new KeyboardThemeItem(theme);
                myThemes.add(item);
                count++;
            }
        }
        if (count >= 10) {
            myThemes.add(new ActionItem(R.drawable.img_card_bg, false, R.drawable.ic_kb_menu_more, new MyThemesMoreAction(this, 22)));
        }
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onThemesChanged() {
        reloadThemes();
    }

    /**
     * Clicks on theme_recom are not reported when the source is "toolbar"; every other click is
     * reported as a click action under the panel's source.
     */
    public static void logClick(ThemeListPanel panel, String item) {
        if ("toolbar".equals(panel.source) && "theme_recom".equals(item)) {
            return;
        }
        EventReporter.trackAction(panel.source, item, "click", null);
    }
}
