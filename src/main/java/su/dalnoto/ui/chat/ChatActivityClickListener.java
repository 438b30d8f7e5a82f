/*
 * Routes a view click to one of two ChatActivity handlers, chosen by the mode fixed at
 * construction: mode 0 sends a message, and any other value opens the preview.
 */
package su.dalnoto.ui.chat;

import android.view.View;

public final class ChatActivityClickListener implements View.OnClickListener {
    public final ChatActivity activity;
    public final int mode;

    public ChatActivityClickListener(ChatActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ChatActivity.onSendMessageClick(activity, view);
                break;
            default:
                ChatActivity.onPreviewClick(activity, view);
                break;
        }
    }
}
