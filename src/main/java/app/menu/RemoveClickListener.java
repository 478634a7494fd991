package app.menu;

import android.view.View;

import com.bralerix.model.app.ClipBoardItem;

/**
 * Removes the entry at the position captured when its row was bound, from the list and the
 * repository.
 */
public final class RemoveClickListener implements View.OnClickListener {
    public final ClipboardPanel.ClipboardAdapter adapter;
    public final int position;

    public RemoveClickListener(ClipboardPanel.ClipboardAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final ClipboardPanel panel = adapter.getPanel();
        if (panel.items == null || position < 0 || position >= panel.items.size()) {
            return;
        }
        ClipBoardItem item = (ClipBoardItem) panel.items.remove(position);
        panel.repository.removeItem(item);
        // Rows after the removed one shift up, so they are rebound to refresh their positions.
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, panel.items.size() - position);
        panel.updateEmptyState();
    }
}
