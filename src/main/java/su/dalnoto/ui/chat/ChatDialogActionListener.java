/*
 * Dialog button listener that branches on a fixed mode. Mode 0 forwards the click to
 * ChatActivity's clear-channel confirmation handler, and any other mode passes it to
 * Helper.onDialogClick.
 */
package su.dalnoto.ui.chat;

import android.content.Context;
import android.content.DialogInterface;

import su.dalnoto.utils.Helper;

public final class ChatDialogActionListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final int mode;

    public ChatDialogActionListener(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // Mode 0 requires the stored context to be a ChatActivity; any other context makes
                // this cast throw ClassCastException.
                ChatActivity.onClearChannelConfirmed((ChatActivity)context, dialog, which);
                break;
            default:
                Helper.onDialogClick(context, dialog, which);
                break;
        }
    }
}
