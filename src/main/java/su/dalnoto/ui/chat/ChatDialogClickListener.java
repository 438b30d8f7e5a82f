/*
 * Dialog button listener that forwards every click, with its dialog and button index, to
 * ChatActivity.dismissPreviewDialog.
 */
package su.dalnoto.ui.chat;

import android.content.DialogInterface;

public final class ChatDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ChatActivity.dismissPreviewDialog(dialog, which);
    }
}
