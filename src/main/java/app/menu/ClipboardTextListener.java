package app.menu;

import android.view.View;

import event.KeyboardEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tap on a clipboard row's text (mode 0): posts the text as a keyboard event, which the keyboard
 * commits to the editor.
 */
public final class ClipboardTextListener implements View.OnClickListener {
    public final String content;

    public ClipboardTextListener(ClipboardPanel.ClipboardAdapter adapter, String content, int mode) {
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        if (content == null || content.isEmpty()) {
            return;
        }
        EventBus.getDefault().post(new KeyboardEvent(17, content));
    }
}
