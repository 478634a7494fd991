/*
 * Shows the clipboard history as a vertical list inside a keyboard menu panel. The constructor
 * copies the repository's items into a sorted local list, binds that list through the inner
 * adapter, and attaches a swipe helper so each row can slide aside to reveal its buttons. The
 * panel's items list is state shared with the row listeners: the adapter reads it on every bind,
 * and TopClickListener reorders it in place and then notifies the adapter. The empty label is
 * shown whenever that list is null or empty.
 */
package app.menu;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clipboard.ClipboardRepository;

import com.ikeyboard.theme.galaxy.rainbow.R;
import com.bralerix.model.app.ClipBoardItem;

import event.KeyboardEvent;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

import panel.KeyboardPanelActions;
import panel.MenuPanel;

import share.ShareClickListener;

import swipe.SwipeCallback;
import swipe.SwipeItemTouchHelper;
import swipe.SwipeScrollListener;

import config.ThemeManager;

import util.DisplayUtils;

public final class ClipboardPanel extends MenuPanel implements View.OnClickListener {
    /**
     * Used to inflate rows and read colours; onClick returns at once while it is null.
     */
    public Context context;

    /**
     * Singleton source of clipboard entries, read once in the constructor to fill items.
     */
    public ClipboardRepository repository;

    public LinearLayoutManager layoutManager;
    public ClipboardAdapter adapter;
    /**
     * Holds ClipBoardItem objects in the order given by Collections.sort, so pinned and unpinned
     * placement follows ClipBoardItem's natural ordering; TopClickListener moves entries within
     * this same list.
     */
    public ArrayList items;
    public AppCompatTextView emptyText;

    public ClipboardPanel(Context context, @NonNull View view) {
        super(view);
        this.context = context;
        this.repository = ClipboardRepository.getInstance();
        final View rootView = root;
        final RecyclerView clipboardList = rootView.findViewById(R.id.coverflow);
        emptyText = rootView.findViewById(R.id.tv_clipboard_empty);
        // The label takes the theme's colorSuggested entry so it matches the other menu text.
        int foColor = ThemeManager.Holder.INSTANCE.getColor("colorSuggested", 0);
        emptyText.setTextColor(foColor);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        clipboardList.setLayoutManager(layoutManager);
        adapter = new ClipboardAdapter();
        clipboardList.setAdapter(adapter);
        SwipeCallback callback = new SwipeCallback();
        SwipeItemTouchHelper touchHelper = new SwipeItemTouchHelper(callback);
        // Attach the swipe helper to the list, detaching it from any previous one first.
        RecyclerView attached = touchHelper.recyclerView;
        // If the helper already points at this list, the whole block is skipped and no listener or
        // decoration is registered a second time.
        if (attached != clipboardList) {
            // A helper bound to another list is first unregistered from it (decoration, touch
            // listener, child attach listener), its recover animations are cleared and its
            // velocity tracker is recycled.
            if (attached != null) {
                attached.removeItemDecoration(touchHelper);
                touchHelper.recyclerView.removeOnItemTouchListener(touchHelper.onItemTouchListener);
                touchHelper.recyclerView.removeOnChildAttachStateChangeListener(touchHelper);
                int size = touchHelper.recoverAnimations.size();
                while (--size >= 0) {
                    SwipeItemTouchHelper.RecoverAnimation animation =
                            touchHelper.recoverAnimations.get(0);
                    touchHelper.callback.clearView(animation.viewHolder);
                }
                touchHelper.recoverAnimations.clear();
                VelocityTracker velocityTracker = touchHelper.velocityTracker;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    touchHelper.velocityTracker = null;
                }
            }
            touchHelper.recyclerView = clipboardList;
            // Escape velocities and touch slop are read through the new list's resources and
            // context, so they match the display that list is drawn on.
            Resources resources = clipboardList.getResources();
            touchHelper.swipeEscapeVelocity = resources.getDimension(com.applovin.sdk.R.dimen.item_touch_helper_swipe_escape_velocity);
            touchHelper.maxSwipeEscapeVelocity = resources.getDimension(com.applovin.sdk.R.dimen.item_touch_helper_swipe_escape_max_velocity);
            touchHelper.slop = ViewConfiguration.get(touchHelper.recyclerView.getContext()).getScaledTouchSlop();
            touchHelper.recyclerView.addItemDecoration(touchHelper);
            touchHelper.recyclerView.addOnItemTouchListener(touchHelper.onItemTouchListener);
            touchHelper.recyclerView.addOnChildAttachStateChangeListener(touchHelper);
            touchHelper.recyclerView.addOnScrollListener(new SwipeScrollListener(touchHelper));
        }
        touchHelper.slideMode = 2;
        // A new ArrayList is built from the repository's items, so sorting and reordering here
        // change only this panel's list object; the item objects themselves are the repository's.
        items = new ArrayList<>(repository.getItems());
        Collections.sort(items);
        // The adapter was set while items was still null and reported a count of 0, so it must be
        // told the data changed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    /**
     * Makes the empty label VISIBLE when items is null or empty and GONE otherwise; does nothing
     * if the label view was not found.
     */
    public final void updateEmptyState() {
        if (emptyText == null) {
            return;
        }
        if (items == null || items.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(@NonNull View view) {
        if (context == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tv1) {
            final String content = (String) view.getTag();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            EventBus.getDefault().post(new KeyboardEvent(17, content));
        }
    }

    /**
     * Binds each position of the panel's items list to an inflated row; the count follows items
     * and is 0 while it is null.
     */
    public final class ClipboardAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
            // only so the row gets matching layout params.
            final View view = LayoutInflater.from(context).inflate(R.layout.setting_clipboard_item, parent, false);
            return new ClipboardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
            final ClipboardViewHolder holder = (ClipboardViewHolder) viewHolder;
            final ClipBoardItem item = (items == null || position >= items.size()) ? null : (ClipBoardItem) items.get(position);
            // Null content becomes an empty string, so the row shows blank text and the listeners
            // receive "".
            final String content = item.getContent() == null ? "" : item.getContent();
            holder.contentText.setText(content);
            holder.contentText.setOnClickListener(new ClipboardTextListener(this, content, 0));

            // Queued with post, so it runs on the text view's message queue after this bind
            // finishes rather than inside it.
            holder.contentText.post(new KeyboardPanelActions(holder, 22));

            // The position is captured at bind time and later used to index items, so rows whose
            // index shifts must be rebound, which TopClickListener does with
            // notifyItemRangeChanged.
            holder.topButton.setOnClickListener(new TopClickListener(this, item, position));
            holder.removeButton.setOnClickListener(new RemoveClickListener(this, position));
            holder.shareButton.setOnClickListener(new ShareClickListener(this, content, 1));

            // Both branches set every styled view because holders are recycled; without the else
            // branch a reused row would keep a pinned row's grey background, icon and separator.
            if (item.isTop()) {
                holder.topIcon.setVisibility(View.VISIBLE);
                holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.top_gray_background));
                holder.splitView.setVisibility(View.VISIBLE);
            } else {
                holder.topIcon.setVisibility(View.GONE);
                holder.itemLayout.setBackground(null);
                holder.splitView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        // Gives the item listeners access to the panel that owns this adapter.
        ClipboardPanel getPanel() {
            return ClipboardPanel.this;
        }
    }

    /**
     * Holds a row's views, looked up once; as a swipeable holder it reports the row layout as the
     * view that slides, the text as the content, and 144 dp passed through DisplayUtils.dpToPx as
     * the width left open for the action buttons.
     */
    public static final class ClipboardViewHolder extends RecyclerView.ViewHolder implements SwipeItemTouchHelper.SwipeableViewHolder {
        public final TextView contentText;
        public final View itemLayout;
        public View topButton, shareButton, removeButton, slideView, topIcon, splitView;

        public ClipboardViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_clipboard_item);
            contentText = itemView.findViewById(R.id.tv1);
            topButton = itemView.findViewById(R.id.button_top);
            shareButton = itemView.findViewById(R.id.button_share);
            removeButton = itemView.findViewById(R.id.button_remove);
            slideView = itemView.findViewById(R.id.slide);
            topIcon = itemView.findViewById(R.id.iv_clipboard_item_top);
            splitView = itemView.findViewById(R.id.view_button_split);
        }

        @Override
        public View getSlideView() {
            return itemLayout;
        }

        @Override
        public float getActionWidth() {
            return DisplayUtils.dpToPx(itemView.getContext(), 144f);
        }

        @Override
        public View getContentView() {
            return contentText;
        }
    }
}
