/*
 * Pins or unpins one clipboard row when its top button is tapped, working directly on the owning
 * ClipboardPanel's items list, saving the changed item through the panel's repository and telling
 * the adapter which rows moved. Unpinning re-sorts the list and moves the row to wherever the sort
 * places it; pinning is refused once five items are pinned, and otherwise moves the row to the top
 * and scrolls there. The pin state is read from the item captured at bind time, while the item
 * changed is whatever the list holds at the captured position. Every click then dismisses the
 * current tip and reports a pin event.
 */
package app.menu;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import board.BoardManager;

import com.ikeyboard.theme.galaxy.rainbow.R;
import com.bralerix.event.app.EventReporter;
import com.bralerix.model.app.ClipBoardItem;

import java.util.ArrayList;
import java.util.Collections;

import tip.TipManager;

public final class TopClickListener implements View.OnClickListener {
    public final ClipboardPanel.ClipboardAdapter adapter;
    /**
     * Adapter position at bind time; valid only while the row is rebound after each move.
     */
    public final int position;
    public final ClipBoardItem item;

    public TopClickListener(ClipboardPanel.ClipboardAdapter adapter, ClipBoardItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final ClipboardPanel panel = adapter.getPanel();
        if (item.isTop()) {
            // Unpin the item and move it back to its sorted place.
            if (position >= 0) {
                ArrayList items = panel.items;
                if (items != null && position < items.size()) {
                    ClipBoardItem target = (ClipBoardItem) panel.items.get(position);
                    if (target != null && target.isValid() && panel.repository != null) {
                        // Timestamp and flag change before the sort, so the sort sees the new
                        // values.
                        target.setTimestamp(System.currentTimeMillis());
                        target.setTop(false);
                        Collections.sort(panel.items);
                        // Saved after the in-memory change so the repository holds the same state
                        // the list shows.
                        panel.repository.updateItem(target);
                        if (panel.adapter != null) {
                            if (panel.items.size() > 1) {
                                int newPosition = panel.items.indexOf(target);
                                if (newPosition >= 0) {
                                    // Example: an item unpinned at 5 that sorts to 2 gives move(5,
                                    // 2) and rebinds rows 2 to 5 (4 rows); one at 0 that sorts to
                                    // 3 gives move(0, 3) and rebinds rows 0 to 3, refreshing every
                                    // captured position in between.
                                    if (position > newPosition) {
                                        panel.adapter.notifyItemMoved(position, newPosition);
                                        panel.adapter.notifyItemRangeChanged(newPosition, position - newPosition + 1);
                                    } else if (position == newPosition) {
                                        panel.adapter.notifyItemRangeChanged(newPosition, 1);
                                    } else {
                                        panel.adapter.notifyItemMoved(position, newPosition);
                                        panel.adapter.notifyItemRangeChanged(position, newPosition - position + 1);
                                    }
                                }
                            } else {
                                // With a single row there is nothing to move, so the whole set is
                                // refreshed.
                                panel.adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } else {
            // At most five items can be pinned.
            boolean limited;
            ArrayList items = panel.items;
            if (items != null && !items.isEmpty()) {
                // Counts pinned entries, skipping nulls; at five or more a toast is shown and
                // nothing changes, and a null or empty list never counts as limited.
                int topCount = 0;
                for (ClipBoardItem clip : (ArrayList<ClipBoardItem>) panel.items) {
                    if (clip != null && clip.isTop()) {
                        topCount++;
                    }
                }
                limited = topCount >= 5;
            } else {
                limited = false;
            }
            if (limited) {
                BoardManager.showToast(R.string.clipboard_top_limited);
            } else if (position >= 0) {
                ArrayList currentItems = panel.items;
                if (currentItems != null && position < currentItems.size()) {
                    ClipBoardItem target = (ClipBoardItem) panel.items.get(position);
                    if (target != null && target.isValid() && panel.repository != null) {
                        target.setTimestamp(System.currentTimeMillis());
                        target.setTop(true);
                        // Removing and inserting at 0 moves the item to the top directly, without
                        // a sort.
                        panel.items.remove(position);
                        panel.items.add(0, target);
                        panel.repository.updateItem(target);
                        if (panel.adapter != null) {
                            if (panel.items.size() > 1) {
                                panel.adapter.notifyItemMoved(position, 0);
                                // Every row is rebound because each one that sat above the old
                                // position has shifted down by one and its listeners hold stale
                                // positions.
                                panel.adapter.notifyItemRangeChanged(0, panel.items.size());
                                LinearLayoutManager layoutManager = panel.layoutManager;
                                if (layoutManager != null) {
                                    // Scrolls to the top so the newly pinned row is in view.
                                    layoutManager.scrollToPositionWithOffset(0, 0);
                                }
                            } else {
                                panel.adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
        // Runs on every path, including a refused pin and an invalid item.
        TipManager.getInstance().dismissTip();
        EventReporter.trackEvent("copy_paste_tip", "pin", "click", null, null);
    }
}
